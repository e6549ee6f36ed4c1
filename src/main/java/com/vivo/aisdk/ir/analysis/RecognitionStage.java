package com.vivo.aisdk.ir.analysis;

import com.vivo.aisdk.base.request.Request2;
import com.vivo.aisdk.exception.PendingException;

/**
 * Start, resume and abort steps for a Request2. Any of them may throw PendingException.
 */
public interface RecognitionStage {

    void resumeRequest(Request2 request) throws PendingException;

    void abortRequest(Request2 request) throws PendingException;

    void startRequest(Request2 request) throws PendingException;
}
