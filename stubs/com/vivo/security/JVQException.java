/*
 * Stand-in for the vendor security SDK's JVQException (the SDK is not served by any registry): an
 * exception with the SDK's error code in its message.
 */
package com.vivo.security;

public class JVQException extends Exception {
    public JVQException(String message, int errorCode) {
        super(message + " (error " + errorCode + ")");
    }

    public JVQException(Throwable cause, int errorCode) {
        super("error " + errorCode, cause);
    }
}
