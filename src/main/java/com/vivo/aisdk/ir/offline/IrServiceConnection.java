/*
 * Binds to the remote image-recognition service and routes OCR, picture, question, model and
 * classification requests to it over the IIRRequest binder. dispatch checks the service version
 * and the first parameter. It then either sends at once through sendRequest, when the binder is
 * attached and connected, or parks the request in the base class's pending queue while binding is
 * still possible. Requests that expect a reply get a serial from registerRequest, which
 * IrConnectionListener uses to find them when the JSON answer arrives. The binder field is set on
 * connect and cleared on disconnect and release, with the listener attached and detached around
 * it.
 */
package com.vivo.aisdk.ir.offline;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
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
import com.vivo.aisdk.support.ParamUtils;

final class IrServiceConnection extends BaseServiceConnection<Request2> implements RequestDispatcher {
    /**
     * Package-visible so IrConnectionListener can decode replies with it.
     */
    JsonCompatibilityHelper jsonHelper;
    private IIRRequest remoteRequest;
    /**
     * One listener per connection, reused for attach, detach and every callback request, so detach
     * removes the same object that was attached.
     */
    private IIRResponse responseListener;

    IrServiceConnection() {
        super();
        this.jsonHelper = new JsonCompatibilityHelper();
        this.responseListener = new IrConnectionListener(this);
    }

    @Override
    public final int dispatch(final Object request, final String funcId) {
        // Entry point from the dispatcher interface; an argument that is not a Request2 throws
        // ClassCastException here.
        return this.dispatch((Request2) request, funcId);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        super.onServiceDisconnected(componentName);
        // Cleared after the base handling, so dispatch queues instead of sending until a new
        // binder arrives.
        this.remoteRequest = null;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // A null binder leaves the fields unchanged and skips the base callback.
        if (binder == null) {
            return;
        }
        this.remoteRequest = IIRRequest.Stub.asInterface(binder);
        try {
            // The listener is attached before the base class hears of the connection; a
            // RemoteException here is only printed and the connection still proceeds.
            this.remoteRequest.attach(this.responseListener);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
        super.onServiceConnected(componentName, binder);
    }

    @Override
    protected final void onRelease() throws RemoteException {
        // Detach runs only if a binder was attached; a RemoteException from it escapes before the
        // field is cleared and before the base release runs.
        if (this.remoteRequest != null) {
            this.remoteRequest.detach(this.responseListener);
        }
        this.remoteRequest = null;
        super.onRelease();
    }

    public final int dispatch(final Request2 request, final String funcId) {
        // The minimum service version is 1000 when ParamUtils reports low versions supported and
        // 2000 otherwise. For example, a service at 1500 is accepted only in the first case. A
        // rejected call returns -6, which OfflineIrManager turns into error 403.
        switch (funcId) {
            case "ocr":
            case "picAnalysis":
            case "mdl":
            case "question":
            case "loadMdl":
            case "clearMdl":
            case "imageClassify":
                // the remote service is too old for these requests
                if (AISdk.getInstance().getServiceVersion() < (ParamUtils.isLowVersionSupported() ? 1000 : 2000)) {
                    return -6;
                }
                final PendingRequest<Request2> pending = new PendingRequest<>(this, request, funcId);
                if (request != null) {
                    // loadMdl and clearMdl need no parameters; the other five need params[0] to be
                    // a ParcelFileDescriptor or a non-empty String, the two input forms
                    // sendRequest can pass on.
                    boolean valid = false;
                    switch (funcId) {
                        case "loadMdl":
                        case "clearMdl":
                            valid = true;
                            break;
                        case "ocr":
                        case "question":
                        case "mdl":
                        case "imageClassify":
                        case "picAnalysis":
                            final Object[] params = request.getParams();
                            if (params != null && params.length > 0 && params[0] != null && (params[0] instanceof ParcelFileDescriptor || (params[0] instanceof String && !TextUtils.isEmpty((String) params[0])))) {
                                valid = true;
                                break;
                            }
                            valid = false;
                            break;
                    }
                    if (valid) {
                        // Sends only when the binder is attached and the base class reports
                        // connected; a cancelled request returns 3 without any IPC.
                        if (this.remoteRequest != null && this.connected.get()) {
                            if (request.isCancelled()) {
                                return 3;
                            }
                            return this.sendRequest(request, funcId);
                        }
                        else {
                            // not connected yet: queue the request until the service is ready
                            if (bindHelper.canBind()) {
                                pendingQueue.add(request, pending);
                                // 2 tells OfflineIrManager the request is queued and becomes a
                                // PendingException; when canBind refuses, -2 is returned instead
                                // and raised there as IllegalUseException.
                                return 2;
                            }
                            return -2;
                        }
                    }
                }
                // Reached for a null request or a failed parameter check.
                return -1;
            default:
                return -1;
        }
    }

    private int sendRequest(final Request2 request, final String funcId) {
        // loadMdl and clearMdl go one way, with no serial and no reply; the five analysis
        // functions register a serial and wait for IrConnectionListener.
        boolean oneWay = false;
        switch (funcId) {
            case "loadMdl":
            case "clearMdl":
                oneWay = true;
                break;
            case "ocr":
            case "question":
            case "mdl":
            case "imageClassify":
            case "picAnalysis":
                oneWay = false;
                break;
        }
        if (oneWay) {
            try {
                String path = null;
                final Object[] params = request.getParams();
                // For one-way calls only a String first parameter is forwarded; otherwise the path
                // stays null.
                if (params != null && params.length > 0 && params[0] != null && params[0] instanceof String) {
                    path = (String) params[0];
                }
                this.remoteRequest.oneWayRequest(path, funcId);
                // 1000 is the code OfflineIrManager accepts as done without waiting.
                return 1000;
            }
            catch (Exception ex) {
                Logger.error("ipc error! " + ex);
                return -3;
            }
        }
        else {
            try {
                ParcelFileDescriptor parcelFileDescriptor = null;
                String path = null;
                final Object[] params = request.getParams();
                if (params != null && params.length > 0 && params[0] != null) {
                    if (params[0] instanceof ParcelFileDescriptor) {
                        parcelFileDescriptor = (ParcelFileDescriptor) params[0];
                    }
                    if (params[0] instanceof String) {
                        path = (String) params[0];
                    }
                }
                // With neither input form present, no IPC happens and -1 is returned.
                if (parcelFileDescriptor == null && path == null) {
                    return -1;
                }
                // The serial is registered before the call, so a reply can be matched even if it
                // arrives before the call returns.
                final int serial = this.registerRequest(request);
                Logger.debug("serial = " + serial);
                int remoteDiffType = -1;
                switch (funcId) {
                    case "ocr":
                        remoteDiffType = 1;
                        break;
                    case "question":
                        remoteDiffType = 2;
                        break;
                    case "mdl":
                        remoteDiffType = 4;
                        break;
                    case "imageClassify":
                        remoteDiffType = 3;
                        break;
                    case "picAnalysis":
                        remoteDiffType = 0;
                        break;
                }
                // All five mapped functions take the same branch, where a descriptor wins over a
                // path; default returns 0 for any other funcId.
                switch (remoteDiffType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 0:
                        if (parcelFileDescriptor != null) {
                            int first = 0;
                            int second = 0;
                            // params[1] and params[2] are read as Integers only when at least
                            // three parameters exist, otherwise both are 0; a non-Integer there
                            // throws and is reported as -3 by the catch below.
                            if (params.length > 2) {
                                first = (Integer) params[1];
                                second = (Integer) params[2];
                            }
                            return this.remoteRequest.fdCallback(parcelFileDescriptor, first, second, funcId, this.responseListener, serial);
                        }
                        // The remote return value becomes the dispatch result that
                        // OfflineIrManager interprets.
                        return this.remoteRequest.callbackRequest(path, funcId, this.responseListener, serial);
                    default:
                        return 0;
                }
            }
            catch (Exception ex2) {
                // Any failure during the call, including RemoteException and ClassCastException,
                // maps to -3.
                Logger.error("ipc error! " + ex2);
                return -3;
            }
        }
    }

    @Override
    public final String getPackageName() {
        // Same package and action that OfflineIrManager.init passes to init.
        return "com.vivo.aiservice";
    }

    @Override
    public final String getAction() {
        return "vivo.intent.action.AI_IR_SERVICE";
    }

    @Override
    protected final String getTag() {
        return "IRConnection";
    }
}
