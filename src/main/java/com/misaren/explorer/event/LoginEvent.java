/*
 * Carries the signed-in user's details, reachable both directly and through the getter and setter.
 */
package com.misaren.explorer.event;

import com.misaren.explorer.data.bean.user.UserInfoDetail;

public class LoginEvent {
    //登录后的信息
    public UserInfoDetail userInfo;

    public LoginEvent(UserInfoDetail userInfo){
        this.userInfo = userInfo;
    }

    public UserInfoDetail getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoDetail userInfo) {
        this.userInfo = userInfo;
    }
}
