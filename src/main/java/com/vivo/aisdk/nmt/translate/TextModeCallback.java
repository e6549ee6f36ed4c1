/*
 * Forwards engine results for a text-mode request to its response handler and engine error codes
 * to its error reporting.
 */
package com.vivo.aisdk.nmt.translate;

import com.vivo.aisdk.base.ResultCallback;

final class TextModeCallback implements ResultCallback<Object> {
    final TextModeRequest owner;

    TextModeCallback(TextModeRequest owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(Object data) {
        owner.onResponse(data);
    }

    @Override
    public final void onError(int errorCode) {
        owner.notifyError(errorCode);
    }
}
