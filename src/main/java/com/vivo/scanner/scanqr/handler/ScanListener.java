/*
 * Callback for the end of result handling: finish is true when the result was handed on and false
 * when it was cancelled or failed.
 */
package com.vivo.scanner.scanqr.handler;

public interface ScanListener {
    void onScanFinished(boolean finish);
}
