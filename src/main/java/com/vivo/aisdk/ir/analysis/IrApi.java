/*
 * Declares the online image-recognition calls that IrApiImpl serves, on top of those inherited
 * from AnalysisChannel. Each takes a Request2 that carries its inputs by position, and three of
 * them may throw UnsupportedEncodingException.
 */
package com.vivo.aisdk.ir.analysis;

import com.vivo.aisdk.base.request.Request2;

import java.io.UnsupportedEncodingException;

public interface IrApi extends AnalysisChannel {

    void ocrRecommend(Request2 req);

    void ocrRecommendVnlp2(Request2 req);

    void loadConfig(Request2 req);

    void getAdRes(Request2 req);

    void searchImage(Request2 req);

    void iotAnalysis(Request2 req) throws UnsupportedEncodingException;

    void contactsCardAnalysis(Request2 req) throws UnsupportedEncodingException;

    void questionCal(Request2 req) throws UnsupportedEncodingException;

    void garbageRecognition(Request2 req);

    void smartPet(Request2 req);
}
