/*
 * Stand-in for the Alipay camera scan service's error report: its kind and message.
 */
package com.alipay.mobile.bqcscanservice;

public class BQCScanError {
    public enum ErrorType {
        CameraOpenError, CameraPreviewError
    }

    public final ErrorType type;
    public final String msg;

    public BQCScanError(ErrorType type, String msg) {
        this.type = type;
        this.msg = msg;
    }
}
