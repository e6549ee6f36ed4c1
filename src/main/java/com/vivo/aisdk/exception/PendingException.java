package com.vivo.aisdk.exception;

/** Unchecked: the request was queued until the service is ready; its result comes later. */
public class PendingException extends RuntimeException {
    public PendingException() {
        super("request pending");
    }
}
