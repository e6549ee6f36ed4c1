package com.vivo.aisdk.exception;

/** Unchecked: thrown inside the SDK and turned into a status code before it reaches a caller. */
public class ServerErrorException extends RuntimeException {
    public ServerErrorException(String message) {
        super(message);
    }
}
