/*
 * A Runnable that, when run, reports result 300 with code 218 to the callback it was given.
 */
package com.vivo.aisdk.ir;

import com.vivo.aisdk.AISdkApiCallback;

final class ErrorCallbackRunner implements Runnable {

    final IRFrame frame;
    final AISdkApiCallback callback;

    ErrorCallbackRunner(final IRFrame frame, final AISdkApiCallback callback) {
        this.frame = frame;
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.onAiResult(300, 218);
    }
}
