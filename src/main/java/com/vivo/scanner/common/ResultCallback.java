/*
 * Reports either a result, whose type is chosen per call, through onResult, or a text message
 * through onMessage.
 */
package com.vivo.scanner.common;

public interface ResultCallback {
    public <T> void onResult(T t);

    public void onMessage(String str);
}
