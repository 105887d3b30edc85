package com.misaren.explorer.event;

/**
 * Carries the auth code returned by WeChat sign-in.
 */
public class WXLoginEvent {
    private String code;

    public WXLoginEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
