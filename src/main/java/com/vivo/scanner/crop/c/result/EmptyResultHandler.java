/*
 * Ignores every crop event and result while always reporting itself as running, a handler that
 * does nothing.
 */
package com.vivo.scanner.crop.c.result;

import com.vivo.scanner.crop.callback.CropCallback;

public class EmptyResultHandler implements CropCallback {
    @Override
    public void onEventWithData(int eventCode, Object... data) {
    }

    @Override
    public void onEvent(int what, int eventCode) {
    }

    @Override
    public boolean isRunning() {
        return true;
    }
}
