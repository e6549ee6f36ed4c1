/*
 * Callbacks for a scan request: start, the created OkHttp Call, and the result.
 */
package com.vivo.scanner.scanqr;

import okhttp3.Call;

public interface ScanCallback2 {
    void onStart();
    <T> void onData(T result);
    void onRequestCreated(Call request);
}
