/*
 * Lets result handlers drive the crop screen: show its result panel and reach its views, loader,
 * translate panel, source flag and mode through one interface.
 */
package com.vivo.scanner.crop;

import android.util.Size;
import android.widget.ImageView;

import com.vivo.scanner.crop.base.CropImageSource;
import com.vivo.scanner.widget.RegionSelector;

public interface CropHost {

    void showResultPanel(boolean show);

    CropTranslatePanel getTranslateHelper();

    ImageView getSourceImage();

    CropImageSource getCropper();

    RegionSelector getCropView();

    ImageView getInnerImage();

    Size getViewSize();

    boolean isFromCamera();

    int getMode();
}
