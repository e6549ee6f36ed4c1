/*
 * Receives callbacks for the product-lookup connection. Each JSON reply is matched to its request
 * by the serial registered in PltServiceConnection.sendRequest. The reply is decoded with that
 * connection's JSON helper and delivered as a result or as error 400, and the ready signal is
 * forwarded to the connection.
 */
package com.vivo.aisdk.ir.offline;

import com.vivo.aiengine.remote.ir.IIRResponse;
import com.vivo.aisdk.base.request.Request2;
import com.vivo.aisdk.support.Logger;

final class PltConnectionListener extends IIRResponse.Stub
{
    final PltServiceConnection connection;
    
    PltConnectionListener(final PltServiceConnection connection) {
        this.connection = connection;
    }
    
    @Override
    public final void onJsonResult(final String json, final int serial) {
        final Request2 request = this.connection.getRequest(serial);
        Logger.debug("onJsonResult " + json + ", serial = " + serial + ", listener = " + request);
        // No cancellation check is made here; any request found by its serial gets the decoded
        // result or the error.
        if (request != null) {
            Object decoded = null;
            try {
                Logger.debug("onJsonResult doDecode");
                decoded = this.connection.jsonHelper.doDecode(json);
            }
            catch (Exception ex) {
                Logger.error("onJsonResult decode error " + ex);
                ex.printStackTrace();
            }
            // Null covers both a decode that threw and a decoder that returned null.
            if (decoded == null) {
                Logger.info("offline response result is null");
                request.onError(400);
            }
            else {
                request.onResult(decoded);
            }
        }
        Logger.debug("connection onJsonResult");
    }
    
    @Override
    public final void onServiceReady() {
        this.connection.notifyServiceReady();
    }
}
