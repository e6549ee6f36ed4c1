/*
 * Receives the AI service's callbacks for one NmtServiceConnection: JSON results are matched to
 * their pending request by serial, decoded through the connection's helper and routed to onSuccess
 * or onError, and the ready signal is passed back to the connection.
 */
package com.vivo.aisdk.nmt.impl;

import com.vivo.aiengine.remote.nmt.INmtResponse;
import com.vivo.aisdk.base.request.Request2;
import com.vivo.aisdk.support.Logger;

import org.json.JSONObject;

final class NmtResponseListener extends INmtResponse.Stub {

    final NmtServiceConnection connection;

    NmtResponseListener(NmtServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void onJsonResult(String result, int serial) {
        Request2 request = connection.getRequest(serial);
        Logger.verbose("onJsonResult " + result + ", serial = " + serial + ", listener = " + request);
        if (request != null) {
            Object json = null;
            try {
                Logger.verbose("onJsonResult doDecode");
                json = connection.jsonHelper.doDecode(result);

                if (json == null) {
                    request.onError(400);
                    return;
                }
                // A decoded result with a nonzero "errorCode" is reported with that code; a
                // missing errorCode reads as 0 and counts as success.
                JSONObject jsonObject = new JSONObject((String) json);
                final int errorCode = jsonObject.optInt("errorCode");
                if (errorCode != 0) {
                    request.onError(errorCode);
                    return;
                }

            } catch (Exception e) {
                // An exception thrown after doDecode has set json, such as while parsing it, is
                // only logged, and the request still gets onSuccess with the decoded value.
                Logger.warn("onJsonResult decode error " + e);
                e.printStackTrace();
            }
            Logger.verbose("connection onJsonResult " + json);
            if (json == null) {
                Logger.debug("offline response result is null");
                request.onError(400);
                return;
            }
            Logger.verbose("onSuccess " + json);
            request.onSuccess(json);
        }
    }

    @Override
    public final void onServiceReady() {
        connection.notifyServiceReady();
    }
}
