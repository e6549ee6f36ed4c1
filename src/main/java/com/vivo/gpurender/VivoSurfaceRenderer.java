/*
 * Connects the base renderer to GLSurfaceView's renderer callbacks. A surface size change passes
 * the new size to the native engine and then initialises its render parameters; each frame renders
 * under the shared lock and hands the radius the engine returns to the callback's onAlphaChanged,
 * logging the frame's elapsed milliseconds. Surface creation only logs.
 */
package com.vivo.gpurender;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VivoSurfaceRenderer extends VivoBaseRenderer implements GLSurfaceView.Renderer{
    private final String tag = "VivoSurfaceRenderer";
    public VivoSurfaceRenderer(Context context) {
        super(context);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d(tag, "test vivo blur VivoBaseRenderer onSurfaceCreated <--");
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d(tag, "test vivo blur VivoBaseRenderer onSurfaceChanged <--");
        VivoRenderEngine.nativeSurfaceChanged(width, height);
        VivoRenderEngine.nativeInitRenderParam();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long start = System.currentTimeMillis();
        int radius = 0;
        // Holding syncLock keeps this render from running while another thread sets the source or
        // runs the analysis.
        synchronized (syncLock) {
            radius = VivoRenderEngine.nativeRender();
        }
        // No callback set means the radius is discarded and the view's alpha is not updated.
        if (callback != null) {
            callback.onAlphaChanged(radius);
        }
        Log.d(tag, "test vivo blur VivoBaseRenderer onDrawFrame time: " + (System.currentTimeMillis() - start));
    }
}
