/*
 * Forwards the online analysis reply to PictureAnalysisRequest.onAnalysisResult as code 200 with
 * the result; on error it sets the owner's timedOut flag and passes the code with null.
 */
package com.vivo.aisdk.ir.docscan;

import com.vivo.aisdk.base.ResultCallback;

final class AnalysisCallback implements ResultCallback<Object> {
    final PictureAnalysisRequest owner;

    AnalysisCallback(PictureAnalysisRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object result) {
        owner.onAnalysisResult(200, result);
    }

    @Override
    public void onError(int code) {

        owner.timedOut = true;

        owner.onAnalysisResult(code, null);
    }
}
