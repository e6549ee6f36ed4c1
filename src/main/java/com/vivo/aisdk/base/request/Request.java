package com.vivo.aisdk.base.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.aisdk.AISdk;
import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.support.ConvertUtils;
import com.vivo.aisdk.support.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.UUID;

/**
 * One SDK call. start() arms its timeout on the caller's handler and runs its work (onExecute,
 * which leads to execute and doRequest) on the SDK's worker thread. Exactly one outcome reaches
 * the callback, on the caller's handler: a result (200) or an error status. A request ends
 * (finish) with its outcome or when cancelled; then onFinish/onFinished run and its listener is
 * told (posted to the caller's handler).
 */
public abstract class Request {

    /** Told when a request has finished, so that its owner stops tracking it. */
    public interface RequestListener {
        void onRequestFinished(Request request);
    }

    private static final int MSG_TIMEOUT = 1;

    // read by the requests and their helpers (callbacks, tasks); the request code stands under
    // the names the requests read it by
    public final int requestType;
    public final int serviceId;
    public final int type;
    public final String tag;
    public final String logTag;
    public final String TAG;
    public final AISdkApiCallback apiCallback;
    public final AISdkApiCallback listener;
    /** This request's handler on the caller's thread (results, the timeout). */
    public final Handler handler;
    public final Handler callbackHandler;
    /** This request's handler on the SDK's worker thread. */
    public final Handler workHandler;
    public final Map<String, String> params;
    public final long timeout;
    public String requestId = UUID.randomUUID().toString();
    public int priority;

    private volatile boolean started;
    private volatile boolean cancelled;
    private volatile boolean finished;
    private volatile boolean timedOut;
    private volatile RequestListener requestListener;

    protected Request(AiRequestBuilder builder) {
        requestType = builder.type;
        serviceId = builder.type;
        type = builder.type;
        tag = "AISdk-" + ConvertUtils.typeToString(builder.type);
        logTag = tag;
        TAG = tag;
        apiCallback = builder.callback;
        listener = builder.callback;
        handler = new Handler(builder.handler != null ? builder.handler.getLooper() : Looper.getMainLooper());
        callbackHandler = handler;
        workHandler = new Handler(AISdk.getInstance().getWorkLooper());
        params = builder.params;
        timeout = builder.timeout > 0 ? builder.timeout : builder.getTimeout();
    }

    public final int getCode() {
        return requestType;
    }

    public final AISdkApiCallback getCallback() {
        return apiCallback;
    }

    public final void setListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public final String getRequestId() {
        return requestId;
    }

    public final void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public final long getTimeout() {
        return timeout;
    }

    /** Neither finished nor cancelled. */
    public final boolean isValid() {
        return !cancelled && !finished;
    }

    public final boolean isActive() {
        return isValid();
    }

    public final boolean isTimeout() {
        return timedOut;
    }

    public final void start() {
        if (started || !isValid()) {
            return;
        }
        started = true;
        if (timeout > 0) {
            Message message = Message.obtain(handler, this::fireTimeout);
            message.what = MSG_TIMEOUT;
            handler.sendMessageDelayed(message, timeout);
        }
        workHandler.post(this::run);
    }

    private void run() {
        if (!isValid()) {
            return;
        }
        try {
            onExecute();
        } catch (RuntimeException e) {
            Logger.error(tag, "request error", e);
            notifyError(400);
        }
    }

    private void fireTimeout() {
        if (!isValid()) {
            return;
        }
        timedOut = true;
        onTimeout();
    }

    /** Cancels the request: nothing more reaches its callback. */
    public final void cancel() {
        if (!isValid()) {
            return;
        }
        cancelled = true;
        onCancel();
        onStop();
        finish();
    }

    public final void finish() {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
        }
        handler.removeMessages(MSG_TIMEOUT);
        try {
            onFinish();
            onFinished();
        } catch (RuntimeException e) {
            Logger.error(tag, "finish error", e);
        }
        // told later, on the caller's thread: an owner may be walking its list, cancelling
        RequestListener l = requestListener;
        if (l != null) {
            handler.post(() -> l.onRequestFinished(this));
        }
    }

    public final void notifyResult(String result) {
        deliver(200, result);
    }

    public final void deliverJson(String json) {
        notifyResult(json);
    }

    public final void deliverString(String text) {
        notifyResult(text);
    }

    public final void notifyError(int errorCode) {
        deliver(errorCode, null);
    }

    public final void reportError(int errorCode) {
        notifyError(errorCode);
    }

    private void deliver(final int status, final Object payload) {
        if (!isValid()) {
            return;
        }
        if (Looper.myLooper() == handler.getLooper()) {
            dispatch(status, payload);
        } else {
            handler.post(() -> dispatch(status, payload));
        }
    }

    private void dispatch(int status, Object payload) {
        if (!isValid()) {
            return;
        }
        Logger.debug(tag, "result " + status);
        if (apiCallback != null) {
            if (payload == null) {
                apiCallback.onAiResult(status, requestType);
            } else {
                apiCallback.onAiResult(status, requestType, payload);
            }
        }
        finish();
    }

    /** The request's work, on the worker thread; leads to execute(). */
    protected void onExecute() {
        try {
            execute();
        } catch (UnsupportedEncodingException e) {
            Logger.error(tag, "encode error", e);
            notifyError(400);
        }
    }

    /** Leads to doRequest(). */
    protected void execute() throws UnsupportedEncodingException {
        doRequest();
    }

    protected void doRequest() {
    }

    /** The timeout passed without an outcome: stops the request and reports 402. */
    protected void onTimeout() {
        onStop();
        notifyError(402);
    }

    /** The request stops without a result (cancelled, or timed out when onTimeout is not overridden). */
    protected void onStop() {
    }

    protected void onCancel() {
    }

    protected void onFinish() {
    }

    protected void onFinished() {
    }
}
