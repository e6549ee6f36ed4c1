/*
 * Declares model-related calls and image classification over a Request2, combining AnalysisChannel
 * and RecognitionStage; each may throw PendingException.
 */
package com.vivo.aisdk.ir.analysis;

import com.vivo.aisdk.base.request.Request2;
import com.vivo.aisdk.exception.PendingException;

public interface IrPendingApi extends AnalysisChannel,RecognitionStage {

    void mdl(Request2 req) throws PendingException;

    void loadMdl(Request2 req) throws PendingException;

    void clearMdl(Request2 req) throws PendingException;

    void imageClassify(Request2 req) throws PendingException;
}
