/*
 * Binds to the remote product-lookup service and sends product search and item or list viewing
 * requests over the same IIRRequest binder interface as the image-recognition connection. dispatch
 * accepts four function ids and requires service version 2000 or newer and a String first
 * parameter. It then sends at once when connected, or queues the request in the base class while
 * binding is possible. searchSimilarProducts registers a serial and waits for
 * PltConnectionListener, while the viewing calls are one-way. The binder field follows connect,
 * disconnect and release, with the shared listener attached and detached around it.
 */
package com.vivo.aisdk.ir.offline;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.aiengine.remote.ir.IIRRequest;
import com.vivo.aiengine.remote.ir.IIRResponse;
import com.vivo.aisdk.AISdk;
import com.vivo.aisdk.base.request.Request2;
import com.vivo.aisdk.compatibility.JsonCompatibilityHelper;
import com.vivo.aisdk.service.BaseServiceConnection;
import com.vivo.aisdk.service.PendingRequest;
import com.vivo.aisdk.service.RequestDispatcher;
import com.vivo.aisdk.support.Logger;

final class PltServiceConnection extends BaseServiceConnection<Request2> implements RequestDispatcher {
    JsonCompatibilityHelper jsonHelper;
    private IIRRequest remoteRequest;
    private IIRResponse responseListener;

    PltServiceConnection() {
        super();
        this.jsonHelper = new JsonCompatibilityHelper();
        // The single listener instance is reused for attach, detach and callbacks.
        this.responseListener = new PltConnectionListener(this);
    }

    @Override
    public final int dispatch(final Object request, final String funcId) {
        return this.dispatch((Request2) request, funcId);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        super.onServiceDisconnected(componentName);
        // Cleared so dispatch queues instead of sending until a new binder arrives.
        this.remoteRequest = null;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        if (binder == null) {
            return;
        }
        this.remoteRequest = IIRRequest.Stub.asInterface(binder);
        try {
            // Attach failures are only printed; the base connection callback still runs.
            this.remoteRequest.attach(this.responseListener);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
        super.onServiceConnected(componentName, binder);
    }

    @Override
    protected final void onRelease() throws RemoteException {
        if (this.remoteRequest != null) {
            // A RemoteException from detach escapes before the field is cleared and before the
            // base release runs.
            this.remoteRequest.detach(this.responseListener);
        }
        this.remoteRequest = null;
        super.onRelease();
    }

    public final int dispatch(final Request2 request, final String funcId) {
        boolean supported = false;
        switch (funcId) {
            case "searchSimilarProducts":
            case "viewItemDetails":
            case "viewSearchList":
            case "viewSearchListNLPV2":
                supported = true;
                break;
        }
        // Any other id, including every image-recognition id, returns -1 before the version check.
        if (!supported) {
            return -1;
        }
        // the remote service is too old for these requests
        if (AISdk.getInstance().getServiceVersion() < 2000) {
            // -6 becomes error 403 in OfflineIrManager; the threshold here is fixed at 2000
            // whatever ParamUtils reports.
            return -6;
        }
        final PendingRequest<Request2> pending = new PendingRequest<>(this, request, funcId);
        if (request != null) {
            boolean valid = false;
            switch (funcId) {
                case "searchSimilarProducts":
                case "viewItemDetails":
                case "viewSearchList":
                case "viewSearchListNLPV2":
                    final Object[] params = request.getParams();
                    // Only the type is checked here, so an empty String passes dispatch and is
                    // rejected with -1 in sendRequest.
                    if (params != null && params.length > 0 && params[0] != null && params[0] instanceof String) {
                        valid = true;
                        break;
                    }
                    valid = false;
                    break;
            }
            if (valid) {
                // Sends only when attached and connected; a cancelled request returns 3 without
                // IPC, and otherwise the request is queued (2) or refused (-2), as in
                // IrServiceConnection.
                if (this.remoteRequest != null && this.connected.get()) {
                    if (request.isCancelled()) {
                        return 3;
                    }
                    return this.sendRequest(request, funcId);
                } else {
                    // not connected yet: queue the request until the service is ready
                    if (bindHelper.canBind()) {
                        pendingQueue.add(request, pending);
                        return 2;
                    }
                    return -2;
                }
            }
        }
        return -1;
    }

    private int sendRequest(final Request2 request, final String funcId) {
        String path = null;
        final Object[] params = request.getParams();
        if (params != null && params.length > 0 && params[0] != null && params[0] instanceof String) {
            path = (String) params[0];
        }
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        // viewItemDetails, viewSearchList and viewSearchListNLPV2 are one-way and return 1000;
        // searchSimilarProducts stays two-way.
        boolean oneWay = false;
        switch (funcId) {
            case "viewItemDetails":
            case "viewSearchList":
            case "viewSearchListNLPV2":
                oneWay = true;
                break;
        }
        if (oneWay) {
            try {
                this.remoteRequest.oneWayRequest(path, funcId);
                return 1000;
            } catch (Exception ex) {
                Logger.error("ipc error! " + ex);
                return -3;
            }
        } else {
            // Registered before the call so PltConnectionListener can match the reply even if it
            // arrives before callbackRequest returns.
            final int serial = this.registerRequest(request);
            Logger.debug("serial = " + serial);
            try {
                // The remote return value is passed back as the dispatch code.
                return this.remoteRequest.callbackRequest(path, funcId, this.responseListener, serial);
            } catch (Exception ex2) {
                Logger.error("ipc error! " + ex2);
                // IPC failures map to -3, which OfflineIrManager reports as error 400.
                return -3;
            }
        }
    }

    @Override
    public final String getPackageName() {
        return "com.vivo.aiservice";
    }

    @Override
    public final String getAction() {
        return "vivo.intent.action.AI_PLT_SERVICE";
    }

    @Override
    protected final String getTag() {
        return "PltConnection";
    }
}
