package com.vivo.aisdk.exception;

/** Unchecked: thrown inside the SDK and turned into a status code before it reaches a caller. */
public class AISdkInnerException extends RuntimeException {
    public AISdkInnerException(String message) {
        super(message);
    }
}
