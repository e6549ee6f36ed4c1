/*
 * Builds the public handler as an OnlineGraphicManager bound to the given context and translate
 * callback; init must still run before handleGraphic.
 */
package com.evrovan.cameratest;

import android.content.Context;

public class GraphicManagerFactory {
    public static final String TAG = "GraphicManagerFactory";
    /**
     * 获取图像处理接口
     * @param context 上下文环境
     * @param callback 翻译回调
     */
    public static IGraphicHandler getGraphicManager(Context context, IMultiTranslate callback) {
        return new OnlineGraphicManager(callback)
            .setContext(context);
    }
}
