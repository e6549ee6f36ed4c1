package com.vivo.aisdk.base;

/**
 * Outcome of one step of a request. The result arrives as onResult or onSuccess (the same call
 * under two names: an implementer writes one, the other leads to it) and a failure as onError or
 * onFail (which leads to onError).
 */
public interface ResultCallback<T> {

    default void onResult(T result) {
        onSuccess(result);
    }

    default void onSuccess(T result) {
        onResult(result);
    }

    void onError(int errorCode);

    default void onFail(int errorCode) {
        onError(errorCode);
    }
}
