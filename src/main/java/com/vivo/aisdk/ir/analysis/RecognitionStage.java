package com.vivo.aisdk.ir.analysis;

import com.vivo.aisdk.base.request.Request2;
import com.vivo.aisdk.exception.PendingException;

/**
 * The product steps of a Request2: search similar products, then view an item or the list. Any
 * of them may throw PendingException.
 */
public interface RecognitionStage {

    void viewItemDetails(Request2 request) throws PendingException;

    void viewSearchList(Request2 request) throws PendingException;

    void searchSimilarProducts(Request2 request) throws PendingException;
}
