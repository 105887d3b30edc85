/*
 * Turns a failed ResponseWrapper into an ApiCodeException carrying its code and message, so a
 * caller can stop a request chain with one call.
 */
package com.misaren.explorer.utils.app;

import com.misaren.explorer.net.ApiCodeException;
import com.misaren.explorer.net.ResponseWrapper;

public class ExceptionUtils {

    /**
     * Throws ApiCodeException(code, msg) unless the wrapper's code is ResponseWrapper.SUCCESS (0).
     */
    public static void throwApiCodeException(ResponseWrapper wrapper) {
        if (wrapper.getCode() != ResponseWrapper.SUCCESS) {
            throw new ApiCodeException(wrapper.getCode(), wrapper.getMsg());
        }
    }
}
