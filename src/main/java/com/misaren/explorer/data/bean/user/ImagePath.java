/*
 * Holds one avatar string in a plain bean with a getter and a setter.
 */
package com.misaren.explorer.data.bean.user;

/**
 * 上传头像结果 (user/update_avatar).
 */
public class ImagePath {

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
