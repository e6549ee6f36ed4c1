/*
 * Stand-in for the Tencent photo SDK's RendererUtils, its GL renderer (not rebuilt): the background
 * is cleared through GLES20; the view transforms and texture drawing do nothing.
 */
package com.tencent.view;

import android.graphics.Color;
import android.graphics.RectF;
import android.opengl.GLES20;

/**
 * Only renderBackground issues GL calls, so only it needs a current GL context on the calling
 * thread.
 */
public class RendererUtils {

    public static class RenderContext {
    }

    public static RenderContext createProgram() {
        return new RenderContext();
    }

    public static void setRenderToFit(RenderContext context, int width, int height, int viewWidth, int viewHeight) {
    }

    public static void setRenderToRotate(RenderContext context, int width, int height, int viewWidth, int viewHeight,
                                         float rotation) {
    }

    public static void setRenderToFlip(RenderContext context, int width, int height, int viewWidth, int viewHeight,
                                       float flipX, float flipY) {
    }

    public static void setRenderToScale(RenderContext context, RectF rect) {
    }

    public static void renderBackground(int color) {
        GLES20.glClearColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f,
                Color.alpha(color) / 255f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public static void renderTexture(RenderContext context, int texture, int viewWidth, int viewHeight) {
    }

    public static void renderTexture(RenderContext context, int texture, int viewWidth, int viewHeight, boolean blend) {
    }
}
