/*
 * Shows photo textures on an OpenGL ES 2 surface that redraws only on request, and lets callers
 * queue work to run on the GL thread. addTask pushes a Runnable into the inner renderer's
 * pendingTasks and asks for a frame. Each onDrawFrame runs at most one queued task, clears to the
 * background color, and draws the animation photo or the current photo, over the previous one when
 * that is set. It can then read a pixel into a bitmap, and it requests another frame while tasks
 * remain. Rotation, flip and queued scale rectangles are kept on the renderer so updateSurface can
 * reapply or reset them when the surface size changes.
 */
package com.vivo.scanner.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.tencent.filter.GLSLRender;
import com.tencent.view.Photo;
import com.tencent.view.RendererUtils;
import com.vivo.scanner.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PhotoView extends GLSurfaceView {

    /**
     * Static, so the last fit computed by any PhotoView instance is the value every instance sees.
     */
    private static float fitScale = 1.0f;
    public boolean animationEnabled = true;
    private Object bitmapLock = new Object();
    /**
     * Opaque black by default; read on the GL thread by onDrawFrame as the clear color.
     */
    private int backgroundColor = 0xff000000;
    /**
     * Starts true, so addTask drops every task until onResume has run, and onDrawFrame draws
     * nothing while it is set.
     */
    private boolean paused = true;
    public final PhotoRenderer renderer = new PhotoRenderer();
    public RectF scaleRect = null;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        // Eight bits for each color channel and alpha, with no depth or stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        setRenderer(this.renderer);
        getHolder().setFormat(1);
        // Render mode 0 is RENDERMODE_WHEN_DIRTY, so frames are drawn only after requestRender,
        // which addTask, scaleTo and onDrawFrame call.
        setRenderMode(0);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Only stores the color for the GL clear in onDrawFrame; the View background is not
        // changed and no frame is requested, so the new color shows on the next render.
        this.backgroundColor = color;
    }

    /**
     * Takes the smaller of the two axis ratios so the whole photo fits, and centers on the photo's
     * middle; for a 1080x1920 view and a 2160x2880 photo the ratios are 0.5 and about 0.667, so
     * scaleFactor becomes 0.5 and the center (1080, 1440). Does nothing with no photo, and needs
     * the view size that onSurfaceChanged sets.
     */
    public void fitToView() {
        if (this.renderer.photo != null) {
            float fitScaleW = ((float) this.renderer.viewWidth) / ((float) this.renderer.photo.width());
            float fitScaleH = ((float) this.renderer.viewHeight) / ((float) this.renderer.photo.height());
            fitScale = fitScaleW > fitScaleH ? fitScaleH : fitScaleW;
            this.renderer.scaleFactor = fitScale;
            this.renderer.centerX = this.renderer.photo.width() / 2;
            this.renderer.centerY = this.renderer.photo.height() / 2;
        }
    }

    @Override
    public void onPause() {
        // Set before the GL thread pauses, so addTask stops queuing at once.
        this.paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared only after the GL thread has resumed, so tasks are accepted only once frames can
        // run them.
        this.paused = false;
    }

    /**
     * Tasks run on the GL thread, one per frame in queue order; a task offered while paused is
     * dropped, not kept for later.
     */
    public void addTask(Runnable task) {
        if (!this.paused) {
            this.renderer.pendingTasks.add(task);
            requestRender();
        }
    }

    public void removeTask(Runnable task) {
        this.renderer.pendingTasks.remove(task);
    }

    public void clearTasks() {
        this.renderer.pendingTasks.clear();
    }

    /**
     * Holds the GL-thread state: the render context built in onSurfaceCreated, the photos to draw,
     * the view size, and the last applied transform that updateSurface reapplies on size changes.
     */
    public class PhotoRenderer implements GLSurfaceView.Renderer {
        RendererUtils.RenderContext renderContext;
        Photo photo;
        Photo prevPhoto;
        public int viewWidth;
        public int viewHeight;
        float rotation;
        float flipX;
        float flipY;
        /**
         * Vector locks on itself, the same monitor the synchronized blocks in onDrawFrame take, so
         * the check-then-remove there is atomic against add and remove from other threads.
         */
        final Vector<Runnable> pendingTasks = new Vector();
        final RectF scratchRect = new RectF();
        List<RectF> scaleQueue = new ArrayList();
        /**
         * Pixel readback happens only while this is zero or less; at its default of -1 the read
         * runs on every frame that has a live pixelBitmap.
         */
        long pixelReadDelay = -1;
        long frameStart = -1;
        long frameEnd = -1;
        public float scaleFactor = 1.0f;
        int centerX = 0;
        int centerY = 0;
        Matrix transform = new Matrix();
        private Bitmap pixelBitmap = null;
        private float readX = 0.0f;
        private float readY = 0.0f;
        public boolean needsFit = false;
        public boolean needsScale = false;
        Photo animationPhoto;


        /**
         * A transform is pending when rotation or a flip axis is nonzero or a scale rectangle is
         * queued. fit resets a pending transform to fit; force refits only when nothing is
         * pending; otherwise the highest-priority pending transform is reapplied. For example,
         * onSurfaceChanged passes (false, true): with rotation 90 the rotation is reapplied at the
         * new size, and with no transform the photo is refit.
         */
        public void updateSurface(boolean fit, boolean force) {
            Logger.debug("PhotoView", "[updateSurface] clearTransform = " + fit + ", sizeChanged = " + force);
            int flipped = (this.flipX == 0.0f && this.flipY == 0.0f) ? 0 : 1;
            int transformed;
            if (this.rotation == 0.0f && flipped == 0 && this.scaleQueue.size() <= 0) {
                transformed = 0;
            } else {
                transformed = 1;
            }
            if ((fit && transformed != 0) || (force && transformed == 0)) {
                // With no photo the stored rotation, flips and queue are kept, so they still apply
                // once a photo is present and this runs again.
                if (this.photo != null) {
                    RendererUtils.setRenderToFit(this.renderContext, this.photo.width(), this.photo.height(), this.viewWidth, this.viewHeight);
                    this.rotation = 0.0f;
                    this.flipX = 0.0f;
                    this.flipY = 0.0f;
                    this.scaleQueue.clear();
                    return;
                }
                return;
            }
            // Re-apply the pending transform: rotation first, then flip, then one queued scale
            if (this.rotation != 0.0f) {
                rotate(this.rotation);
            } else if (flipped != 0) {
                flip(this.flipX, this.flipY);
            } else if (this.scaleQueue.size() > 0) {
                // Only the head of the queue is applied per call; further rectangles wait for
                // later calls.
                scaleTo(this.scaleQueue.get(0));
                synchronized (this.scaleQueue) {
                    this.scaleQueue.remove(0);
                }
            }
        }

        /**
         * State is recorded only when a photo exists, so updateSurface never reapplies a rotation
         * that was not rendered.
         */
        void rotate(float rotation) {
            if (this.photo != null) {
                RendererUtils.setRenderToRotate(this.renderContext, this.photo.width(), this.photo.height(), this.viewWidth, this.viewHeight, rotation);
                this.rotation = rotation;
            }
        }

        void flip(float flipX, float flipY) {
            if (this.photo != null) {
                RendererUtils.setRenderToFlip(this.renderContext, this.photo.width(), this.photo.height(), this.viewWidth, this.viewHeight, flipX, flipY);
                this.flipX = flipX;
                this.flipY = flipY;
            }
        }

        /**
         * Unlike rotate and flip, the rectangle is not recorded, and a frame is requested even
         * when neither photo is set.
         */
        void scaleTo(RectF rectf) {
            if (this.animationPhoto != null) {
                RendererUtils.setRenderToScale(this.renderContext, rectf);
            } else if (this.photo != null) {
                RendererUtils.setRenderToScale(this.renderContext, rectf);
            }
            PhotoView.this.requestRender();
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            Logger.verbose("PhotoView", "[onDrawFrame] + BEGIN, render start:");
            if (!PhotoView.this.paused) {
                Runnable task = null;
                // The lock keeps the empty check and the removal together, so at most one task is
                // taken per frame.
                synchronized (this.pendingTasks) {
                    if (!this.pendingTasks.isEmpty()) {
                        task = this.pendingTasks.remove(0);
                    }
                }
                if (task != null) {
                    task.run();
                }
                // Cleared even when animationEnabled is false, in which case only the background
                // shows.
                RendererUtils.renderBackground(PhotoView.this.backgroundColor);
                System.currentTimeMillis();
                // The animation photo takes precedence; with a previous photo, the current one is
                // drawn over it with the extra flag set to true.
                if (animationPhoto != null && animationEnabled) {
                    Logger.debug("PhotoView", "[onDrawFrame] renderTexture animationPhoto start:");
                    RendererUtils.renderTexture(this.renderContext, animationPhoto.texture(), this.viewWidth, this.viewHeight);
                    Logger.debug("PhotoView", "[onDrawFrame] renderTexture animationPhoto end:");
                } else if (photo != null && animationEnabled) {
                    if (this.prevPhoto != null) {
                        RendererUtils.renderTexture(this.renderContext, this.prevPhoto.texture(), this.viewWidth, this.viewHeight);
                        RendererUtils.renderTexture(this.renderContext, photo.texture(), this.viewWidth, this.viewHeight, true);
                    } else {
                        RendererUtils.renderTexture(this.renderContext, photo.texture(), this.viewWidth, this.viewHeight, false);
                    }
                }

                System.currentTimeMillis();
                boolean readBitmap = false;
                // Only the check is under bitmapLock; the read itself locks the bitmap object and
                // uses readX and readY truncated to integers.
                synchronized (PhotoView.this.bitmapLock) {
                    if (this.pixelBitmap != null && !this.pixelBitmap.isRecycled() && pixelReadDelay <= 0) {
                        readBitmap = true;
                    }
                }
                if (readBitmap) {
                    synchronized (this.pixelBitmap) {
                        GLSLRender.nativeRenderPixelToBitmap(this.pixelBitmap, (int) this.readX, (int) this.readY);
                    }

                }
                // Remaining tasks trigger another frame, so the queue drains one task per frame
                // even in on-request mode.
                boolean redraw = false;
                synchronized (this.pendingTasks) {
                    if (!this.pendingTasks.isEmpty()) {
                        redraw = true;
                    }
                }
                if (redraw) {
                    PhotoView.this.requestRender();
                }
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            this.viewWidth = width;
            this.viewHeight = height;
            // Fitting reads viewWidth and viewHeight, so it must follow the assignments above.
            if (this.needsFit) {
                PhotoView.this.fitToView();
                this.needsFit = false;
            }
            // Refits an untransformed photo to the new size, or reapplies the pending transform.
            updateSurface(false, true);
            // A requested scale is applied after updateSurface; the flag is cleared even when
            // scaleRect is null, so the request is dropped rather than retried.
            if (this.needsScale) {
                if (PhotoView.this.scaleRect != null) {
                    scaleTo(PhotoView.this.scaleRect);
                }
                this.needsScale = false;
            }
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Runs on the GL thread each time the EGL context is created; rotate, flip, scaleTo
            // and every draw call use this context.
            this.renderContext = RendererUtils.createProgram();
        }
    }
}
