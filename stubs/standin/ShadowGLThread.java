/*
 * Stand-in for the device's GL thread of a GLSurfaceView (a Robolectric shadow in place of
 * Robolectric's own, which runs none): the view's surface is there once it is laid out with a
 * size; then a thread of its own calls the renderer's onSurfaceCreated once, onSurfaceChanged for
 * each new size, and onDrawFrame for each requested render (one when resumed; in
 * RENDERMODE_CONTINUOUSLY one after another), never while paused. It ends when the view leaves its
 * window. Nothing is drawn on a screen (there is no GPU): the renderer gets no GL.
 */
package standin;

import android.opengl.GLSurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLThread extends ShadowSurfaceView {
    @RealObject
    private GLSurfaceView view;
    private final Object lock = new Object();
    private GLSurfaceView.Renderer renderer;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean paused;
    private boolean requested = true;
    private boolean exit;
    private int width;
    private int height;
    private boolean sizeChanged;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            synchronized (lock) {
                if (right - left != width || bottom - top != height) {
                    width = right - left;
                    height = bottom - top;
                    sizeChanged = true;
                    lock.notifyAll();
                }
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                synchronized (lock) {
                    exit = true;
                    lock.notifyAll();
                }
            }
        });
        Thread thread = new Thread(this::run, "GLThread");
        thread.setDaemon(true);
        thread.start();
    }

    @Implementation
    protected void setRenderMode(int mode) {
        synchronized (lock) {
            renderMode = mode;
            lock.notifyAll();
        }
    }

    @Implementation
    protected void requestRender() {
        synchronized (lock) {
            requested = true;
            lock.notifyAll();
        }
    }

    @Implementation
    protected void onPause() {
        synchronized (lock) {
            paused = true;
        }
    }

    @Implementation
    protected void onResume() {
        synchronized (lock) {
            paused = false;
            requested = true;
            lock.notifyAll();
        }
    }

    private void run() {
        boolean created = false;
        try {
            while (true) {
                boolean changed;
                int w;
                int h;
                synchronized (lock) {
                    while (!exit && (paused || width <= 0 || height <= 0
                            || (renderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY && !requested && !sizeChanged))) {
                        lock.wait();
                    }
                    if (exit) {
                        return;
                    }
                    changed = sizeChanged;
                    w = width;
                    h = height;
                    sizeChanged = false;
                    requested = false;
                }
                if (!created) {
                    renderer.onSurfaceCreated(null, null);
                    created = true;
                }
                if (changed) {
                    renderer.onSurfaceChanged(null, w, h);
                }
                renderer.onDrawFrame(null);
                if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
                    // a frame a display refresh
                    Thread.sleep(16);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
