package com.vivo.aisdk;

/**
 * Receives every SDK result: the status (200 ok, 300 bad input, 301 not certified, 302 no network,
 * 400 SDK error, 402 timeout, 403 service too old, 500 server error), the request code, and on
 * success the payload.
 */
public interface AISdkApiCallback {
    void onAiResult(int result, int code, Object... obj);
}
