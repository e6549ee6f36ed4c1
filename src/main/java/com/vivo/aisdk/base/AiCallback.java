package com.vivo.aisdk.base;

/** A ResultCallback whose implementers receive the result as onResult. */
public interface AiCallback<T> extends ResultCallback<T> {
    @Override
    void onResult(T result);
}
