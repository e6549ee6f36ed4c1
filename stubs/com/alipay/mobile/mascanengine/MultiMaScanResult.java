/*
 * Stand-in for the Alipay scan engine's result of one camera frame: the codes found in it.
 */
package com.alipay.mobile.mascanengine;

public class MultiMaScanResult {
    public MaScanResult[] maScanResults;

    public MultiMaScanResult(MaScanResult[] maScanResults) {
        this.maScanResults = maScanResults;
    }
}
