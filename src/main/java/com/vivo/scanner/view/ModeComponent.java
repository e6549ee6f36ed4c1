/*
 * Contract for one scan mode: its ids, lifecycle calls, touch and loading state, and status
 * queries.
 */
package com.vivo.scanner.view;

public interface ModeComponent {
    int getModelId();

    int getPreviewMode();

    void release();

    void reset();

    void start();

    void setTouchLocked(boolean touchLocked);

    void setLoading(boolean loading);

    boolean isReady();

    boolean isActive();

    int getStatus();

    long getTimestamp();
}
