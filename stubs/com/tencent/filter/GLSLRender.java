/*
 * Stand-in for the Tencent photo SDK's GLSLRender (GL shader ids and a native pixel read; the SDK is
 * not served by any registry). The shader ids name the pixel work that BaseFilter does in their
 * place; the pixel read is glReadPixels on the current GL context.
 */
package com.tencent.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

public class GLSLRender {
    public static final int FILTER_SHADER_NONE = 0;
    public static final int VERTEXT_SHADER_SHARPEN = 1;
    public static final int FILTER_CHANNEL_SHARPEN_FR = 2;
    public static final int FILTER_CHANNEL_SATURATION = 3;

    /** Reads the frame's pixels at (x, y), the bitmap's size, into the bitmap (RGBA, on the GL thread). */
    public static void nativeRenderPixelToBitmap(Bitmap bitmap, int x, int y) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(bitmap.getWidth() * bitmap.getHeight() * 4);
        GLES20.glReadPixels(x, y, bitmap.getWidth(), bitmap.getHeight(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
    }
}
