/*
 * Shows a blurred picture by combining the native engine with a RenderScript Gaussian blur on a
 * texture view. The caller runs initEngine to fix the scaled size, setRenderSource to scale the
 * picture and give it to both the renderer and the blur allocations, then setBlurParam to request
 * a blur, which runs on the handler thread and re-posts itself until the engine and script are
 * ready. Renderer callbacks come back through EngineCallback, which posts redraws and alpha
 * changes and stores the adjusted brightness. The view stays at alpha 0 until a frame renders with
 * a positive radius; release frees allocations, bitmaps and the engine.
 */
package com.vivo.gpurender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.util.Log;

import com.vivo.gpurender.gl.VivoGLTextureView;

import java.lang.ref.WeakReference;

public class VivoTextureRenderView extends VivoGLTextureView{
    private Context appContext = null;
    /**
     * Shared by every runnable and by EngineCallback so pending posts and renderer threads do not
     * keep the view reachable.
     */
    private final WeakReference<VivoTextureRenderView> selfRef = new WeakReference<>(this);
    private VivoTextureRenderer renderer = null;
    /**
     * The renderer's own syncLock, so the blur below and the renderer's render and analysis calls
     * exclude each other.
     */
    private Object syncObject = null;

    /**
     * Set by initEngine; they stay 0 until it runs, which makes setRenderSource's scale ratios 0.
     */
    private int scaledWidth = 0;
    private int scaledHeight = 0;

    private UiHandler uiHandler = null;
    private BlurRunnable blurRunnable = null;
    private ViewRedrawRunnable redrawRunnable = null;
    private ViewAlphaRunnable alphaRunnable = null;

    /**
     * Latest values from setBlurParam; BlurRunnable reads them when it runs, so several quick
     * calls apply only the last pair.
     */
    private int radius = 0;
    private float brightProgress = 0;

    private RenderScript renderScript = null;
    private ScriptIntrinsicBlur blurScript = null;
    private boolean scriptReady = false;

    private Allocation inputAllocation = null;
    private Allocation outputAllocation = null;
    private Bitmap scaledBitmap = null;
    private Bitmap dstBitmap = null;

    /**
     * Brightness passed to initEngine, restored into adjustBright on every onPause.
     */
    private float baseBright = 0;
    private float adjustBright = 0;
    private EngineCallback engineCallback = null;

    public VivoTextureRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d("VivoTextureRenderView", "test vivo blur VivoTextureRenderView constructor <--");

        setEGLContextClientVersion(2);

        appContext = context.getApplicationContext();

        renderer = new VivoTextureRenderer(appContext);
        setRenderer(renderer);
        // render only when a frame is requested
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        // Starts paused so nothing renders until onResume. uiHandler is still null here, so only
        // the renderer pause and the brightness reset take effect.
        onPause();
        syncObject = renderer.getSyncLock();

        // Created with no looper argument, so it posts to the looper of the thread that builds the
        // view.
        uiHandler = new UiHandler();
        blurRunnable = new BlurRunnable(selfRef);
        redrawRunnable = new ViewRedrawRunnable(selfRef);
        alphaRunnable = new ViewAlphaRunnable(selfRef);
        engineCallback = new EngineCallback(selfRef);

        renderer.setCallback(engineCallback);
        initBlur();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureAvailable(surface, width, height);
        // Kept transparent until ViewAlphaRunnable sees a frame with a positive radius.
        setAlpha(0f);
    }
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        setAlpha(0f);
        return super.onSurfaceTextureDestroyed(surface);
    }

    public void initEngine(int origWidth, int origHeight, float rate, float base_bright) {
        baseBright = base_bright;
        adjustBright = base_bright;
        // Adding 0.5 before the int cast rounds to nearest: 1080 × 0.25 = 270.0 gives 270, 1082 ×
        // 0.25 = 270.5 gives 271.
        scaledWidth = (int)((origWidth * rate) + 0.5f);
        scaledHeight = (int)((origHeight * rate) + 0.5f);
        VivoRenderEngine.nativeCreateEngine(origWidth, origHeight, rate, base_bright);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Removing before posting leaves at most one redraw pending, however often the analysis asks.
     */
    private void postRedraw() {
        if (uiHandler != null) {
            uiHandler.removeCallbacks(redrawRunnable);
            uiHandler.post(redrawRunnable);
        }
    }
    /**
     * Called from the draw thread; the radius is stored in the single shared runnable before
     * posting, so only the most recent value is applied.
     */
    private void updateAlpha(int radius) {
        alphaRunnable.setRadius(radius);
        if (uiHandler != null) {
            uiHandler.removeCallbacks(alphaRunnable);
            uiHandler.post(alphaRunnable);
        }
    }

    private void setAdjustBright(float bright) {
        adjustBright = bright;
    }
    public float getAdjustBright() {
        return adjustBright;
    }

    private Object getSyncObject() {
        return syncObject;
    }
    private int getRadius() {
        return radius;
    }
    private float getBrightProgess() {
        return brightProgress;
    }
    private Bitmap getScaledBitmap() {
        return scaledBitmap;
    }
    private Bitmap getDstBitmap() {
        return dstBitmap;
    }

    private void initBlur() {
        renderScript = RenderScript.create(appContext);
        // The blur works on four-byte-per-pixel data; scriptReady tells BlurRunnable the script
        // exists.
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        scriptReady = true;
    }

    private boolean isBlurReady() {
        return scriptReady;
    }
    /**
     * Blurs the input bound in setRenderSource into outputAllocation and copies it into dst, so
     * setRenderSource must have run first. Any exception, such as a radius outside the script's
     * accepted range of above 0 up to 25, is printed and dst keeps its previous pixels.
     */
    private void blurBitmap(Bitmap dst, Bitmap src, int radius) {
        try {
            blurScript.setRadius(radius);
            blurScript.forEach(outputAllocation);
            outputAllocation.copyTo(dst);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRenderSource(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        int origWidth = bitmap.getWidth();
        int origHeight = bitmap.getHeight();
        // Scales the incoming bitmap to the size fixed in initEngine: with scaledWidth 270 and a
        // 1080-wide bitmap the width ratio is 0.25.
        float widthScaleRatio = (float)scaledWidth / (float)origWidth;
        float heightScaleRatio = (float)scaledHeight / (float)origHeight;

        Log.d("VivoTextureRenderView", "test vivo blur VivoTextureRenderView setRenderSource width: " + origWidth + ", height: " + origHeight + ", widthScaleRatio: " + widthScaleRatio + ", heightScaleRatio: " + heightScaleRatio);
        if (scaledBitmap != null) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }
        scaledBitmap = BitmapScaler.scale(bitmap, widthScaleRatio, heightScaleRatio);

        // Created once as a mutable copy and reused, so it keeps the size and config of the first
        // scaled source.
        if (dstBitmap == null) {
            dstBitmap = scaledBitmap.copy(scaledBitmap.getConfig(), true);
        }

        // Blocks until any earlier analysis thread ends, then starts analysis of the new source.
        if (renderer != null) {
            renderer.setRenderSource(scaledBitmap, dstBitmap);
        }

        // The old input is destroyed and replaced at once; setInput does not take null.
        if (inputAllocation != null) {
            inputAllocation.destroy();
            inputAllocation = null;
        }
        inputAllocation = Allocation.createFromBitmap(renderScript, scaledBitmap);
        blurScript.setInput(inputAllocation);
        if (outputAllocation != null) {
            outputAllocation.destroy();
            outputAllocation = null;
        }
        // Typed like the input, so the blur output has the scaled bitmap's size and format and can
        // be copied into dstBitmap.
        outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
    }

    /**
     * Also called by BlurRunnable to retry; removing before posting keeps a single pending blur.
     */
    public void setBlurParam(int radius, float brightRatio) {
        this.radius = radius;
        this.brightProgress = brightRatio;
        Log.d("VivoTextureRenderView", "test vivo blur VivoTextureRenderView setBlurParam radius: " + radius + ", brightProgress: " + brightProgress);
        if (uiHandler != null) {
            uiHandler.removeCallbacks(blurRunnable);
            uiHandler.post(blurRunnable);
        }
    }

    /**
     * Drops pending UI work, waits for analysis and pauses the engine, then restores the
     * brightness from initEngine.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (uiHandler != null) {
            uiHandler.removeCallbacks(blurRunnable);
            uiHandler.removeCallbacks(redrawRunnable);
            uiHandler.removeCallbacks(alphaRunnable);
        }
        if (renderer != null) {
            renderer.pause();
        }
        adjustBright = baseBright;
    }

    /**
     * Allocations are destroyed before the script and RenderScript context they belong to; the
     * native engine is destroyed last.
     */
    public void release() {
        if (renderer != null) {
            renderer.onDestroy();
        }
        if (inputAllocation != null) {
            inputAllocation.destroy();
            inputAllocation = null;
        }
        if (outputAllocation != null) {
            outputAllocation.destroy();
            outputAllocation = null;
        }
        if (blurScript != null) {
            blurScript.destroy();
            blurScript = null;
        }
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
        if (scaledBitmap != null) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }
        if (dstBitmap != null) {
            dstBitmap.recycle();
            dstBitmap = null;
        }

        VivoRenderEngine.nativeDestroyEngine();
    }

    private static class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {}
    }

    private static class BlurRunnable implements Runnable {
        private WeakReference<VivoTextureRenderView> viewRef;
        BlurRunnable(WeakReference<VivoTextureRenderView> ref) {
            viewRef = ref;
        }
        @Override
        public void run() {
            Log.d("VivoTextureRenderView", "test vivo blur VivoTextureRenderView VivoBlurRunnable run <--");
            VivoTextureRenderView view = viewRef.get();
            if (view == null) {
                return;
            }
            int radius = view.getRadius();
            float brightRatio = view.getBrightProgess();
            Log.d("VivoTextureRenderView", "test vivo blur VivoTextureRenderView VivoBlurRunnable run radius: " + radius + ", brightRatio: " + brightRatio);
            // engine or blur script not ready yet: post again and retry later
            if (!VivoRenderEngine.nativeIsInitRenderFinished() || !view.isBlurReady()) {
                // Re-posting with no delay reads the same stored values back, so the check repeats
                // on each handler pass until both are ready.
                view.setBlurParam(radius, brightRatio);
                return;
            }

            // When the engine needs no parallel blur, only a radius of 0 or less is passed on; a
            // positive radius is not sent to the engine here.
            if (!VivoRenderEngine.nativeIsNeedParallelBlur(radius)) {
                if (radius <= 0) {
                    // The render call takes the same lock, so that frame cannot render while the
                    // parameters below are being written.
                    view.requestRender();
                    synchronized (view.getSyncObject()) {
                        VivoRenderEngine.nativeSetBlurParam(radius, brightRatio);
                    }
                }
                return;
            } else {
                view.requestRender();

                synchronized (view.getSyncObject()) {
                    Log.d("VivoTextureRenderView", "test vivo blur VivoTextureRenderView VivoBlurRunnable run radius: " + radius + ", brightRatio: " + brightRatio);
                    Bitmap srcBitmap = view.getScaledBitmap();
                    // Done under the lock so the engine's render and a new source cannot use the
                    // bitmaps while the blur writes dstBitmap.
                    view.blurBitmap(view.getDstBitmap(), srcBitmap, radius);
                    VivoRenderEngine.nativeSetBlurParam(radius, brightRatio);
                }
                return;
            }
        }
    }

    private static class ViewRedrawRunnable implements Runnable {
        private WeakReference<VivoTextureRenderView> viewRef;
        ViewRedrawRunnable(WeakReference<VivoTextureRenderView> ref) {
            viewRef = ref;
        }
        @Override
        public void run() {
            VivoTextureRenderView view = viewRef.get();
            if (view != null) {
                view.requestRender();
            }
        }
    }

    /**
     * Maps the radius from the last rendered frame to visibility: above 0 shows the view fully, 0
     * or less hides it; the checks skip setAlpha when the value already matches.
     */
    private static class ViewAlphaRunnable implements Runnable {
        private WeakReference<VivoTextureRenderView> viewRef;
        private int radius = 0;
        ViewAlphaRunnable(WeakReference<VivoTextureRenderView> ref) {
            viewRef = ref;
        }
        void setRadius(int radius) {
            this.radius = radius;
        }
        @Override
        public void run() {
            VivoTextureRenderView view = viewRef.get();
            if (view == null) {
                return;
            }
            Log.d("VivoTextureRenderView", "test vivo blur VivoTextureRenderView ViewAlphaChangedRunnable mCurrRadius: " + radius + ", alpha: " + view.getAlpha() + ", visibility: " + view.getVisibility());
            if (radius <= 0) {
                if (view.getAlpha() != 0f) {
                    view.setAlpha(0f);
                }
            } else {
                if (view.getAlpha() != 1f) {
                    view.setAlpha(1f);
                }
            }
        }
    }

    /**
     * Its methods run on the analysis and draw threads: redraw and alpha changes are posted to the
     * handler, while the brightness is written straight from the analysis thread.
     */
    private static class EngineCallback implements VivoBaseRenderer.RenderCallback {
        private WeakReference<VivoTextureRenderView> viewRef;
        EngineCallback(WeakReference<VivoTextureRenderView> ref) {
            viewRef = ref;
        }
        @Override
        public void onImageAnalyzed(int result) {
            VivoTextureRenderView view = viewRef.get();
            if (view == null) {
                return;
            }
            // Only a positive analysis result queues a redraw; 0 or a negative result leaves the
            // current frame.
            if (result > 0) {
                view.postRedraw();
            }
        }
        @Override
        public void obtainAdjustBright() {
            VivoTextureRenderView view = viewRef.get();
            if (view == null) {
                return;
            }
            float adjustBright = VivoRenderEngine.nativeGetAdjustBright();
            Log.d("VivoTextureRenderView", "test vivo blur VivoTextureRenderView obtainAdjustBright bright: " + adjustBright);
            view.setAdjustBright(adjustBright);
        }

        @Override
        public void onAlphaChanged(int radius) {
            VivoTextureRenderView view = viewRef.get();
            if (view == null) {
                return;
            }
            view.updateAlpha(radius);
        }
    }
}
