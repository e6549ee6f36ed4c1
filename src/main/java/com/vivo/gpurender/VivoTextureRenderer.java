/*
 * Adapts the base renderer to VivoGLTextureView's renderer listener calls. A surface size change
 * passes the new size to the native engine and then initialises its render parameters; each frame
 * renders under the shared lock, which the view's blur also holds, and hands the engine's returned
 * radius to onAlphaChanged so the view can show or hide itself. Surface creation only logs.
 */
package com.vivo.gpurender;

import android.content.Context;
import android.util.Log;

import com.vivo.gpurender.gl.VivoGLTextureView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VivoTextureRenderer extends VivoBaseRenderer implements VivoGLTextureView.RendererListener{
    private final String tag = "VivoTextureRenderer";
    public VivoTextureRenderer(Context context) {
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
        // The view blurs and sets blur parameters while holding this same lock, so a frame never
        // renders halfway through those updates.
        synchronized (syncLock) {
            radius = VivoRenderEngine.nativeRender();
        }

        // The view's EngineCallback turns this radius into alpha 1 when it is above 0 and alpha 0
        // otherwise.
        if (callback != null) {
            callback.onAlphaChanged(radius);
        }
        Log.d(tag, "test vivo blur VivoBaseRenderer onDrawFrame time: " + (System.currentTimeMillis() - start));
    }
}
