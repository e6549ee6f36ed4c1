/*
 * Passes the network result or error code back to its ImageAnalysisRequest, but drops either once
 * the request's isActive() returns false.
 */
package com.vivo.aisdk.ir.docscan;

import com.vivo.aisdk.base.ResultCallback;

final class ImageAnalysisCallback implements ResultCallback<Object> {
    final ImageAnalysisRequest owner;

    ImageAnalysisCallback(ImageAnalysisRequest owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(Object result) {

        if (!owner.isActive()) {
            return;
        }
        owner.handleSuccess(result);
    }

    @Override
    public final void onError(int errorCode) {
        if (!owner.isActive()) {
            return;
        }
        owner.notifyError(errorCode);
    }
}
