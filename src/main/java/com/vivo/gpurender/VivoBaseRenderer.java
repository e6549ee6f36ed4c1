/*
 * Hands a pair of bitmaps to the native engine and analyses them on a background thread, with one
 * lock shared between those native calls and the subclasses' draw calls. setRenderSource passes
 * the bitmaps to the engine under syncLock, waits for any earlier analysis thread to end, then
 * starts a new one. That thread runs the engine's analysis under the same lock, then calls
 * onImageAnalyzed with the result and obtainAdjustBright on the callback. pause waits for a
 * started analysis to finish before pausing the engine.
 */
package com.vivo.gpurender;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

public class VivoBaseRenderer {
    private final String tag = "VivoBaseRenderer";
    protected Context appContext = null;
    /**
     * Given to each analysis thread so a running thread does not keep the renderer reachable; the
     * thread returns at once if the reference has been cleared.
     */
    private final WeakReference<VivoBaseRenderer> selfRef = new WeakReference<>(this);
    /**
     * Guards the native source, analysis and render calls; getSyncLock exposes it so the view can
     * blur and set parameters under the same lock.
     */
    protected Object syncLock = new Object();
    private Thread analyzeThread = null;
    protected RenderCallback callback = null;

    /**
     * onImageAnalyzed and obtainAdjustBright are called on the analysis thread, onAlphaChanged
     * from the subclasses' draw calls, so implementations run off the thread that set the source.
     */
    public interface RenderCallback {
        void onImageAnalyzed(int result);
        void obtainAdjustBright();
        void onAlphaChanged(int radius);
    }

    public VivoBaseRenderer(Context context) {
        appContext = context;
    }

    public void setCallback(RenderCallback callback) {
        this.callback = callback;
    }
    private RenderCallback getCallback() {
        return this.callback;
    }

    /**
     * Null or recycled bitmaps make this a no-op: the engine keeps its old source and no analysis
     * is started.
     */
    public void setRenderSource(Bitmap scaledBitmap, Bitmap dstBitmap) {
        if (scaledBitmap == null || scaledBitmap.isRecycled() || dstBitmap == null || dstBitmap.isRecycled()) {
            return;
        }
        int origWidth = scaledBitmap.getWidth();
        int origHeight = scaledBitmap.getHeight();

        synchronized (syncLock) {
            VivoRenderEngine.nativeSetRenderSource(scaledBitmap, dstBitmap, origWidth, origHeight);
        }

        // Joining first means a new analysis starts only after the previous one has ended; an
        // interrupt is printed and the old thread is dropped anyway.
        if (analyzeThread != null) {
            try {
                analyzeThread.join();
            } catch(Exception e) {
                e.printStackTrace();
            }
            analyzeThread = null;
        }
        analyzeThread = new AnalyzeThread(selfRef);
        analyzeThread.start();
    }

    public Object getSyncLock() {
        return syncLock;
    }

    /**
     * Waits for a started analysis to finish so the engine is not paused while it analyses.
     */
    public void pause() {
        if (analyzeThread != null) {
            try {
                analyzeThread.join();
            } catch(Exception e) {
                e.printStackTrace();
            }
            analyzeThread = null;
        }
        VivoRenderEngine.nativePause();
    }

    public void onDestroy() {}

    private static class AnalyzeThread extends Thread {
        private WeakReference<VivoBaseRenderer> rendererRef;
        AnalyzeThread(WeakReference<VivoBaseRenderer> renderer) {
            rendererRef = renderer;
        }
        @Override
        public void run() {
            VivoBaseRenderer renderer = rendererRef.get();
            if (renderer == null) {
                return;
            }
            int result;
            synchronized (renderer.syncLock) {
                result = VivoRenderEngine.nativeAnalyzeImageData();
            }

            RenderCallback callback = renderer.getCallback();
            if (callback != null) {
                callback.onImageAnalyzed(result);
                callback.obtainAdjustBright();
            }
        }
    }
}
