package com.vivo.aisdk.exception;

/** Unchecked: thrown inside the SDK and turned into a status code before it reaches a caller. */
public class IllegalUseException extends RuntimeException {
    public IllegalUseException(String message) {
        super(message);
    }
}
