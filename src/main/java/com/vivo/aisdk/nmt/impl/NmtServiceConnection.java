/*
 * Binds to the AI service's translation interface and carries NMT calls over it. sendRequest
 * checks the function name, the service version and the parameters, then sends at once when bound,
 * or queues the request in the inherited pending queue while binding is possible. Two-way calls
 * register the request under a serial that NmtResponseListener later uses to find it; one-way
 * calls get no serial and no callback. onServiceConnected attaches the listener and onRelease
 * detaches it, so the same nmtResponse instance serves both.
 */
package com.vivo.aisdk.nmt.impl;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.RemoteException;

import com.vivo.aiengine.remote.nmt.INmtRequest;
import com.vivo.aiengine.remote.nmt.INmtResponse;
import com.vivo.aisdk.AISdk;
import com.vivo.aisdk.base.request.Request2;
import com.vivo.aisdk.compatibility.JsonCompatibilityHelper;
import com.vivo.aisdk.service.BaseServiceConnection;
import com.vivo.aisdk.service.PendingRequest;
import com.vivo.aisdk.service.RequestDispatcher;
import com.vivo.aisdk.support.Logger;

final class NmtServiceConnection extends BaseServiceConnection<Request2> implements RequestDispatcher {
    private INmtRequest nmtRequest;
    private INmtResponse nmtResponse = new NmtResponseListener(this);
    /**
     * Read by NmtResponseListener to decode each JSON result.
     */
    JsonCompatibilityHelper jsonHelper = new JsonCompatibilityHelper();

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        super.onServiceDisconnected(name);
        nmtRequest = null;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // A null binder returns before super.onServiceConnected is called, and nmtRequest is left
        // as it was.
        if (service == null) {
            return;
        }
        nmtRequest = INmtRequest.Stub.asInterface(service);
        try {
            // A failed attach is only logged and connection setup continues.
            nmtRequest.attach(nmtResponse);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        super.onServiceConnected(name, service);
    }

    @Override
    protected final void onRelease() throws RemoteException {
        if (nmtRequest != null) {
            nmtRequest.detach(nmtResponse);
        }
        nmtRequest = null;
        super.onRelease();
    }

    @Override
    public final int dispatch(Object request, String funcId) {
        return sendRequest((Request2) request, funcId);
    }

    /**
     * Checks the parameters of the given function and sends the request to the service,
     * or queues it while the service is still binding.
     *
     * @param request 请求
     * @param funcId  请求句柄
     * @return a negative code on failure
     */
    public final int sendRequest(Request2 request, String funcId) {
        // Unknown function names give -1 before any version or parameter check.
        switch (funcId) {
            case "translate":
            case "queryAvailableLanguage":
            case "switchTranslateType":
            case "releaseModel":
                break;
            default:
                return -1;
        }

        int serviceVersion = AISdk.getInstance().getServiceVersion();
        // Services below version 2001 give -6, which OfflineNmt reports as error 403.
        if (serviceVersion < 2001) {
            return -6;
        }

        PendingRequest<Request2> task = new PendingRequest<>(this, request, funcId);
        boolean check = false;
        if (request != null) {
            Object[] params = request.getParams();
            switch (funcId) {
                // translate needs a String text and an Integer direction, for example {"hello",
                // 3}; extra elements are ignored.
                case "translate":
                    check = (params != null && params.length > 1)
                            && params[0] != null && params[1] != null
                            && params[0] instanceof String
                            && (params[1] instanceof Integer);
                    break;
                case "queryAvailableLanguage":
                case "releaseModel":
                    check = true;
                    break;
                case "switchTranslateType":
                    check = (params != null && params.length > 0)
                            && params[0] != null && (params[0] instanceof Integer);
                    break;
                default:
                    break;
            }
            if (check) {
                // Return codes: 3 means cancelled, 2 means queued until bound, -2 means neither
                // connected nor bindable. A null request or failed parameter check gives -1.
                if (nmtRequest != null && connected.get()) {
                    if (request.isCancelled()) {
                        return 3;
                    }
                    return dispatchToService(request, funcId);
                } else {
                    if (bindHelper.canBind()) {
                        // the request waits until the service is bound
                        pendingQueue.add(request, task);
                        return 2;
                    }
                    return -2;
                }
            }
        }
        return -1;
    }

    private int dispatchToService(final Request2 request, String funcId) {

        // One-way calls: an Integer first parameter is sent as its decimal string, for example 2
        // becomes "2", otherwise null is sent; success returns 1000 with no serial registered.
        switch (funcId) {
            case "releaseModel":
            case "switchTranslateType":
                try {
                    Object[] params = request.getParams();
                    String jsonParams = null;
                    if (params != null && params.length > 0) {
                        if ((params[0] != null && params[0] instanceof Integer)) {
                            jsonParams = String.valueOf(params[0]);
                        }
                    }
                    nmtRequest.oneWayRequest(jsonParams, funcId);
                } catch (Exception e) {
                    Logger.error("NmtConnection", "ipc error! " + e);
                    return -3;
                }
                return 1000;
            default:
                break;
        }

        try {
            // Registered before the call so the listener can look up the request by this serial
            // when the result arrives.
            int serial = registerRequest(request);
            Logger.debug("NmtConnection", "serial = " + serial);
            // queryAvailableLanguage keeps these defaults, so it sends the text "Unknown ERROR"
            // with direction 0.
            String param = "Unknown ERROR";
            int direction = 0;
            switch (funcId) {
                case "translate":
                    Object[] params = request.getParams();
                    if (params != null && params.length > 1) {
                        param = (String) params[0];
                        direction = (Integer) params[1];
                    }
                    break;
                default:
                    break;
            }
            // The service's return value is passed back unchanged; any exception, including a
            // RemoteException, gives -3.
            return nmtRequest.callbackRequest(param, direction, funcId, nmtResponse, serial);
        } catch (Exception e) {
            Logger.error("NmtConnection", "ipc error! " + e);
            return -3;
        }
    }

    @Override
    public final String getPackageName() {
        return "com.vivo.aiservice";
    }

    @Override
    public final String getAction() {
        return "vivo.intent.action.AI_NMT_SERVICE";
    }

    @Override
    protected final String getTag() {
        return "NmtConnection";
    }

}
