package com.misaren.explorer.data.bean.weixin;

/**
 * 微信access_token (sns/oauth2/access_token, not wrapped). No code reads its members, so none are declared.
 */
public class WxTokenInfo {
}
