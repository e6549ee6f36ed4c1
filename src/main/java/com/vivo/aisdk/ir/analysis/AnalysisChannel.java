package com.vivo.aisdk.ir.analysis;

import com.vivo.aisdk.base.request.Request2;
import com.vivo.aisdk.exception.PendingException;

/**
 * The image analyses both channels offer, online (IrApiImpl) and on the device (OfflineIrManager):
 * param 0 of the request is the image file.
 */
public interface AnalysisChannel {

    void ocr(Request2 request) throws PendingException;

    void picAnalysis(Request2 request) throws PendingException;

    void questionAnalysis(Request2 request) throws PendingException;
}
