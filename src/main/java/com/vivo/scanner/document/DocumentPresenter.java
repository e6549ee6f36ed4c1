/*
 * Screen-facing document operations; their outcomes come back through the view, not as return
 * values.
 */
package com.vivo.scanner.document;

import android.graphics.Bitmap;

public interface DocumentPresenter {

    void binarize(Bitmap bitmap);

    void enhanceAuto(Bitmap bitmap);

    void saveImage(Bitmap bitmap, boolean showImagePath);

    void recognize(Bitmap bitmap);

    void cancelTasks();

    void bindService();

    void unbindService();
}
