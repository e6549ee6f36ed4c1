/*
 * A callback that ignores every result, code and extra argument.
 */
package com.vivo.aisdk.ir;

import com.vivo.aisdk.AISdkApiCallback;

final class NoOpCallback implements AISdkApiCallback {

    @Override
    public final void onAiResult(int result, int code, Object... obj) {
    }
}
