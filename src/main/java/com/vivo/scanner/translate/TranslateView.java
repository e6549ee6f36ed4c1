/*
 * Callbacks through which the presenter shows a frame's translation result or an error text.
 */
package com.vivo.scanner.translate;

import com.evrovan.cameratest.GraphicResult;

public interface TranslateView {
    void showResult(GraphicResult result);
    void showError(String msg);
}
