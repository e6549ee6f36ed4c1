/*
 * Reports to a caller whether an upgrade query found an update.
 */
package com.vivo.scanner.network;

public interface UpdateCallback {
    public void onUpdateResult(boolean needUpdate);
}
