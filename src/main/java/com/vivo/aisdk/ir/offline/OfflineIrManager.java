/*
 * Process-wide entry point for offline image recognition, forwarding each API call to one of two
 * service connections. OCR, picture, question, model and classification calls go to
 * IrServiceConnection, while product search and item or list viewing go to PltServiceConnection.
 * Every call first runs ensureInit, which lazily creates and initialises both connections. The
 * connection's integer result then goes to parseErrorCode, which turns it into a request error, a
 * PendingException or a plain return. release tears both connections down and clears the
 * initialised flag, so a later call builds fresh ones.
 */
package com.vivo.aisdk.ir.offline;

import com.vivo.aisdk.base.request.Request2;
import com.vivo.aisdk.compatibility.IPCJsonConstants;
import com.vivo.aisdk.env.ContextHolder;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.IllegalUseException;
import com.vivo.aisdk.exception.PendingException;
import com.vivo.aisdk.ir.analysis.IrPendingApi;
import com.vivo.aisdk.support.Logger;

public class OfflineIrManager implements IrPendingApi
{
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile OfflineIrManager instance;
    private IrServiceConnection connection;
    private PltServiceConnection pltConnection;
    /**
     * Set by init before the connections are created and cleared by release; every read and write
     * shown happens under the instance lock.
     */
    private volatile boolean initialized;
    
    public static OfflineIrManager getInstance() {
        if (OfflineIrManager.instance == null) {
            synchronized (OfflineIrManager.class) {
                if (OfflineIrManager.instance == null) {
                    OfflineIrManager.instance = new OfflineIrManager();
                }
            }
        }
        return OfflineIrManager.instance;
    }
    
    public final synchronized void init() {
        if (this.initialized) {
            return;
        }
        // Marked first; both connections target the same service package, each with its own
        // action.
        this.initialized = true;
        Logger.info("OfflineIR", "init offline ir");
        this.connection = new IrServiceConnection();
        this.pltConnection = new PltServiceConnection();
        this.connection.init(ContextHolder.getContext(), "com.vivo.aiservice", "vivo.intent.action.AI_IR_SERVICE");
        this.pltConnection.init(ContextHolder.getContext(), "com.vivo.aiservice", "vivo.intent.action.AI_PLT_SERVICE");
    }
    
    public final void bindService() {
        Logger.info("OfflineIR", "offline ir start bindService");
        // Binding may be the first call made, so ensureInit creates the connections if needed.
        this.ensureInit();
        this.connection.bindService();
        this.pltConnection.bindService();
    }
    
    public final void unbindService() {
        Logger.info("OfflineIR", "offline ir start unbindService");
        // Only the flag check is locked; if init never ran there are no connections and the call
        // does nothing.
        synchronized (this) {
            if (!this.initialized) {
                return;
            }
        }
        this.connection.unbindService();
        this.pltConnection.unbindService();
    }
    
    @Override
    public final void ocr(final Request2 request) throws PendingException {
        Logger.info("OfflineIR", "offline start ocr");
        this.ensureInit();
        // Dispatch codes are interpreted the same way for every API method.
        parseErrorCode(request, this.connection.dispatch(request, "ocr"));
    }
    
    @Override
    public final void picAnalysis(final Request2 request) throws PendingException {
        Logger.info("OfflineIR", "offline start picAnalysis");
        this.ensureInit();
        parseErrorCode(request, this.connection.dispatch(request, "picAnalysis"));
    }
    
    @Override
    public final void questionAnalysis(final Request2 request) throws PendingException {
        Logger.info("OfflineIR", "offline start question");
        this.ensureInit();
        parseErrorCode(request, this.connection.dispatch(request, "question"));
    }
    
    public final synchronized void release() {
        Logger.info("OfflineIR", "offline ir release");
        if (!this.initialized) {
            return;
        }
        if (this.connection != null) {
            // Fields are nulled and the flag cleared, so the next API call goes through init again
            // and creates new connections.
            this.connection.release();
            this.connection = null;
        }
        if (this.pltConnection != null) {
            this.pltConnection.release();
            this.pltConnection = null;
        }
        this.initialized = false;
    }
    
    private synchronized void ensureInit() {
        if (this.initialized) {
            return;
        }
        if (!this.initialized) {
            this.init();
        }
    }
    
    @Override
    public final void searchSimilarProducts(final Request2 request) throws PendingException {
        Logger.info("OfflineIR", "offline start searchSimilarProducts");
        this.ensureInit();
        // Product-related calls go to the second connection, which has its own version and
        // parameter rules.
        parseErrorCode(request, this.pltConnection.dispatch(request, "searchSimilarProducts"));
    }
    
    @Override
    public final void viewItemDetails(final Request2 request) throws PendingException {
        Logger.info("OfflineIR", "offline start viewItemDetails");
        this.ensureInit();
        parseErrorCode(request, this.pltConnection.dispatch(request, "viewItemDetails"));
    }
    
    @Override
    public final void viewSearchList(final Request2 request) throws PendingException {
        Logger.info("OfflineIR", "offline start viewSearchList");
        this.ensureInit();
        parseErrorCode(request, this.pltConnection.dispatch(request, "viewSearchList"));
    }
    
    @Override
    public final void mdl(final Request2 request) throws PendingException {
        Logger.info("OfflineIR", "offline start mdl");
        this.ensureInit();
        parseErrorCode(request, this.connection.dispatch(request, "mdl"));
    }
    
    @Override
    public final void loadMdl(final Request2 request) throws PendingException {
        Logger.info("OfflineIR", "offline start loadMdl");
        this.ensureInit();
        parseErrorCode(request, this.connection.dispatch(request, "loadMdl"));
    }
    
    @Override
    public final void clearMdl(final Request2 request) throws PendingException {
        Logger.info("OfflineIR", "offline start clearMdl");
        this.ensureInit();
        parseErrorCode(request, this.connection.dispatch(request, "clearMdl"));
    }
    
    @Override
    public final void imageClassify(final Request2 request) throws PendingException {
        Logger.info("OfflineIR", "offline start imageClassify");
        this.ensureInit();
        parseErrorCode(request, this.connection.dispatch(request, "imageClassify"));
    }
    
    /**
     * Maps dispatch codes as follows. -6 becomes error 403 on the request, and -2 throws
     * IllegalUseException. Any other negative value, and 0, throws AISdkInnerException, which the
     * catch turns into error 400. 2 throws PendingException. 1000 or any other positive value,
     * such as 3 for a cancelled request, returns with no callback.
     */
    private static void parseErrorCode(final Request2 request, final int code) throws PendingException {
        if (code == -6) {
            request.onError(403);
            return;
        }
        try {
            Logger.debug("parseErrorCode code = " + code);
            if (code < 0) {
                if (code == -2) {
                    throw new IllegalUseException(IPCJsonConstants.IpcCallCode2Message(code));
                }
                throw new AISdkInnerException(IPCJsonConstants.IpcCallCode2Message(code));
            }
            else {
                // At this point code <= 0 only matches 0.
                if (code <= 0) {
                    throw new AISdkInnerException("service not handle ir request");
                }
                if (code == 2) {
                    throw new PendingException();
                }
                if (code == 1000) {
                    return;
                }
            }
        }
        catch (AISdkInnerException ex2) {
            // An AISdkInnerException thrown above is reported to the request as error 400 instead
            // of reaching the caller.
            request.onError(400);
        }
    }
}
