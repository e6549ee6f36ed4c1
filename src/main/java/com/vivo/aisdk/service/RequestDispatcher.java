package com.vivo.aisdk.service;

/** Sends a request to a bound service under a function id; returns the service's answer code. */
public interface RequestDispatcher {
    int dispatch(Object request, String funcId);
}
