/*
 * Receives the remote service's callbacks for the image-recognition connection. Each JSON reply is
 * matched back to its request through the serial that IrServiceConnection registered when sending.
 * The reply is then decoded with that connection's JSON helper and delivered either as a result or
 * as error 400. The ready signal is forwarded to the connection.
 */
package com.vivo.aisdk.ir.offline;

import com.vivo.aiengine.remote.ir.IIRResponse;
import com.vivo.aisdk.base.request.Request2;
import com.vivo.aisdk.support.Logger;

final class IrConnectionListener extends IIRResponse.Stub
{
    final IrServiceConnection connection;
    
    IrConnectionListener(final IrServiceConnection connection) {
        this.connection = connection;
    }
    
    @Override
    public final void onJsonResult(final String json, final int serial) {
        // The serial is the one that registerRequest produced in IrServiceConnection.sendRequest;
        // when the lookup yields null the reply is dropped and only logged.
        final Request2 request = this.connection.getRequest(serial);
        Logger.debug("onJsonResult " + json + ", serial = " + serial + ", listener = " + request);
        if (request != null) {
            // A cancelled request gets neither a result nor an error.
            if (request.isCancelled()) {
                return;
            }
            Object decoded = null;
            try {
                Logger.debug("onJsonResult doDecode");
                decoded = this.connection.jsonHelper.doDecode(json);
            }
            catch (Exception ex) {
                Logger.error("onJsonResult decode error " + ex);
                ex.printStackTrace();
            }
            // Null covers both a decode that threw and a decoder that returned null; both are
            // reported as error 400.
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
