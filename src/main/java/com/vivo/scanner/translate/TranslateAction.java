/*
 * Contract for a translation backend: init, language switching and frame handling report back
 * through a ResultCallback, while release, bindService and unbindService manage resources and the
 * service binding.
 */
package com.vivo.scanner.translate;

import android.graphics.Bitmap;

import com.evrovan.cameratest.OverlayView;
import com.vivo.scanner.common.ResultCallback;

public interface TranslateAction {


    /**
     * 初始化
     * @param callback 回调
     */
    void init(int translateType, ResultCallback callback);

    /**
     * 切换语种
     */
    void setTranslateType(int translateType, ResultCallback callback);

    /**
     * 翻译
     * @param bitmap 原始图片
     */
    void handleBitmap(Bitmap bitmap, OverlayView overlayView, ResultCallback callback);

    /**
     * 释放资源
     */
    void release();

    /**
     * 绑定service
     */
    void bindService();

    /**
     * 解绑定service
     */
    void unbindService();
}
