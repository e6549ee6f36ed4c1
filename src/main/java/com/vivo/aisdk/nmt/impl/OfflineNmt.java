/*
 * Lazily creates one NmtServiceConnection for offline translation, binds it on first use and turns
 * the code from sendRequest into a callback error, a thrown exception or a plain return. release
 * unbinds and drops the connection so the next execute binds anew.
 */
package com.vivo.aisdk.nmt.impl;

import com.vivo.aisdk.base.request.Request2;
import com.vivo.aisdk.env.ContextHolder;
import com.vivo.aisdk.compatibility.IPCJsonConstants;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.IllegalUseException;
import com.vivo.aisdk.exception.PendingException;
import com.vivo.aisdk.nmt.lifecycle.TaskHandle;
import com.vivo.aisdk.support.Logger;

public class OfflineNmt implements TaskHandle {

    private static volatile OfflineNmt instance;
    private NmtServiceConnection connection;
    /**
     * True from the start of binding until release; it does not mean the service is connected.
     */
    private volatile boolean ready = false;

    private OfflineNmt() {
    }

    public static OfflineNmt getInstance() {
        if (instance == null) {
            synchronized (OfflineNmt.class) {
                if (instance == null) {
                    instance = new OfflineNmt();
                }
            }
        }
        return instance;
    }

    private synchronized void initConnection() {
        if (ready) {
            return;
        }
        if (ready) {
            return;
        }
        // Set before binding, so a request arriving while the bind is in progress reuses this
        // connection and may be queued.
        ready = true;
        connection = new NmtServiceConnection();
        connection.init(ContextHolder.getContext(), "com.vivo.aiservice", "vivo.intent.action.AI_NMT_SERVICE");
        connection.bindService();
    }

    @Override
    public final void execute(final Request2 request) throws PendingException {
        Logger.debug("OfflineNmt", "offlineNmt start translate");
        final NmtServiceConnection conn;
        // Reading the connection under the same lock as ensureConnected keeps a concurrent release
        // from nulling it between the two steps.
        synchronized (this) {
            ensureConnected();
            conn = connection;
        }
        int code = conn.sendRequest(request, "translate");

        if (code == -6) {
            request.onError(403);
            return;
        }

        try {
            Logger.verbose("parseErrorCode code = " + code);
            // -2 becomes IllegalUseException and other negatives become AISdkInnerException, which
            // the catch turns into onError(400); 2 means queued and throws PendingException to the
            // caller; 0 is treated as an inner error; 1000 and any other positive code end the
            // method with no callback here.
            if (code < 0) {
                if (code == -2) {
                    throw new IllegalUseException(IPCJsonConstants.IpcCallCode2Message(code));
                } else {
                    throw new AISdkInnerException(IPCJsonConstants.IpcCallCode2Message(code));
                }
            } else if (code > 0) {
                if (code == 2) {
                    throw new PendingException();
                } else if (code == 1000) {
                    return;
                }
            } else {
                throw new AISdkInnerException("service not handle ir request");
            }
        } catch (AISdkInnerException e) {
            request.onError(400);
        }

    }

    public synchronized final void release() {
        if (!ready) {
            return;
        }

        ready = false;
        if (connection != null) {
            connection.release();
            connection = null;
        }
    }

    private synchronized void ensureConnected() {
        if (!ready) {
            initConnection();
        }
    }

}
