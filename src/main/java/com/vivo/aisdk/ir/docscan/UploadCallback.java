/*
 * Runs after an image upload started by DocumentScanRequest ends; success and failure alike
 * release the request's temporary file and memory file through cleanup, since handleResult left
 * that to this callback.
 */
package com.vivo.aisdk.ir.docscan;

import com.vivo.aisdk.base.AiCallback;
import com.vivo.aisdk.support.Logger;

final class UploadCallback implements AiCallback {
    final DocumentScanRequest owner;

    UploadCallback(DocumentScanRequest request) {
        owner = request;
    }

    @Override
    public final void onResult(Object result) {
        Logger.debug("upload success");
        owner.cleanup();
    }

    @Override
    public final void onError(int errorCode) {
        StringBuilder message = new StringBuilder();
        message.append("error ").append(errorCode);
        Logger.debug(message.toString());
        owner.cleanup();
    }
}
