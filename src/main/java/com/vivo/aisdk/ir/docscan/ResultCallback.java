/*
 * Receives the dispatcher's answer for image requests and passes it to the owning
 * DocumentScanRequest. Cleanup or upload runs before delivery, so the upload id can be added to
 * the response.
 */
package com.vivo.aisdk.ir.docscan;

import com.vivo.aisdk.base.AiCallback;

final class ResultCallback implements AiCallback<Object> {
    final DocumentScanRequest owner;

    ResultCallback(DocumentScanRequest request) {
        this.owner = request;
    }

    @Override
    public final void onResult(Object result) {
        this.owner.handleResult(result);
        this.owner.deliverResult(result);
    }

    @Override
    public final void onError(int errorCode) {
        this.owner.handleResult(null);

        // Document classification never reports an error to the caller: a failure is delivered as
        // {"isDocument":"no"}.
        if (this.owner.requestType == 211) {
            String docResult = this.owner.buildDocumentResult(null);
            this.owner.notifyResult(docResult);
        } else {
            this.owner.notifyError(errorCode);
        }
    }
}
