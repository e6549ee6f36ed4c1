/*
 * Forwards the offline product search reply to PictureAnalysisRequest.onOcrResult, as code 200
 * with the result or the error code with null.
 */
package com.vivo.aisdk.ir.docscan;

import com.vivo.aisdk.base.ResultCallback;

final class OcrCallback implements ResultCallback<Object> {
    final PictureAnalysisRequest owner;

    OcrCallback(PictureAnalysisRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object result) {
        owner.onOcrResult(200, result);
    }

    @Override
    public void onError(int code) {
        owner.onOcrResult(code, null);
    }
}
