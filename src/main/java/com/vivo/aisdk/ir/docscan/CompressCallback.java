/*
 * Routes the service's reply for an ImageCompressRequest: results go to handleResult and error
 * codes to reportError, but only while the request is still valid, so replies to an invalid
 * request are dropped.
 */
package com.vivo.aisdk.ir.docscan;

import com.vivo.aisdk.base.ResultCallback;

final class CompressCallback implements ResultCallback<Object> {

    final ImageCompressRequest request;

    CompressCallback(ImageCompressRequest request) {
        this.request = request;
    }

    @Override
    public final void onResult(Object result) {
        if (!request.isValid()) {
            return;
        }
        request.handleResult(result);
    }

    @Override
    public final void onError(int resultCode) {
        if (!request.isValid()) {
            return;
        }
        request.reportError(resultCode);
    }

}
