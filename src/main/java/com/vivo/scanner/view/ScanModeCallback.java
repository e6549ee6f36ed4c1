package com.vivo.scanner.view;

/** The capture screen as the scan frame widget sees it: an action begins and ends. */
public interface ScanModeCallback {
    void beginAction();

    void endAction();
}
