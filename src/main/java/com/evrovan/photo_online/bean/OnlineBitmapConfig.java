/*
 * A plain public-field holder for one bitmap and its fromLan, toLan, width, height, fromLoc and
 * onlyNeedText settings.
 */
package com.evrovan.photo_online.bean;

import android.graphics.Bitmap;

public class OnlineBitmapConfig {

    public Bitmap bitmap;

    public String fromLan;

    public String toLan;

    public int width;

    public int height;

    public String fromLoc;

    public boolean onlyNeedText;
}
