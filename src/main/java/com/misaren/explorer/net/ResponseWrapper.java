package com.misaren.explorer.net;

/**
 * Envelope of every reply from the app's own server:
 * {"code": 0, "msg": "...", "data": ...}. code {@link #SUCCESS} (0) means success, any other
 * code is a failure and msg is the readable reason (checked by ExceptionUtils).
 */
public class ResponseWrapper<T> {

    /** The only success code. */
    public static final int SUCCESS = 0;

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
