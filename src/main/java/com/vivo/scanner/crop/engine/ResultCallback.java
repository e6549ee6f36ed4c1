/*
 * Receives a recognizer's outcome: result code, request code and payload arguments.
 */
package com.vivo.scanner.crop.engine;

public interface ResultCallback {
    void onResult(int resultCode, int requestCode, Object... args);
}
