package com.misaren.explorer.data.bean.app;

/**
 * 会员用户的IP信息 (GET ip). No code reads its members, so none are declared.
 */
public class IP {
}
