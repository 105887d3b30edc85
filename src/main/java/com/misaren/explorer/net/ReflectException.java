/*
 * Defines an unchecked exception that carries a message, a cause, both or neither; because it
 * extends RuntimeException, methods that throw it need not declare it.
 */
package com.misaren.explorer.net;

public class ReflectException extends RuntimeException {

    private static final long serialVersionUID = -6213149635297151442L;

    public ReflectException(String message) {
        super(message);
    }

    public ReflectException(String message, Throwable cause) {
        super(message, cause);
    }

    public ReflectException() {
        super();
    }

    public ReflectException(Throwable cause) {
        super(cause);
    }
}
