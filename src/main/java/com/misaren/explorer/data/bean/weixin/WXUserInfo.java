package com.misaren.explorer.data.bean.weixin;

/**
 * 微信用户信息 (sns/userinfo, not wrapped). No code reads its members, so none are declared.
 */
public class WXUserInfo {
}
