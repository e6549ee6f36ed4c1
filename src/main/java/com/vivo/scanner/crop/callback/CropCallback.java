/*
 * Receives crop events with data or with a bare code, and reports whether work is running.
 */
package com.vivo.scanner.crop.callback;

public interface CropCallback {
    void onEventWithData(int mode, Object... args);

    void onEvent(int result, int code);

    boolean isRunning();
}
