package com.misaren.explorer.net;

/**
 * A reply whose code is not a success. The message is the server's msg, shown to the user as is.
 */
public class ApiCodeException extends RuntimeException {

    private final int code;

    public ApiCodeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
