/*
 * Callers set the client version, the renderer and the mode, and the TextureView callbacks then
 * drive a render thread. Size, pause, request and exit flags are shared through one lock. The UI
 * thread writes them and calls notifyAll. The GL thread waits on the lock, takes a snapshot of the
 * flags, and draws outside it. A surface's arrival starts a thread. Its destruction stops that
 * thread and joins it, so the EGL objects are gone before the texture is released.
 */
package com.vivo.gpurender.gl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView drawn by a renderer on its own GL thread, as GLSurfaceView does for a SurfaceView.
 * The thread runs while the surface texture exists; paused, it draws nothing. In render mode 0 a
 * frame is drawn only when requested (or the size changed), in mode 1 continuously.
 */
public class VivoGLTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    public static final int RENDERMODE_WHEN_DIRTY = 0;
    public static final int RENDERMODE_CONTINUOUSLY = 1;
    /**
     * Attribute key that carries clientVersion in the eglCreateContext attribute list.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    /**
     * Renderable-type bit asked for when choosing the config, so the context can run OpenGL ES 2.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;

    public interface RendererListener {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }

    /**
     * Guards every field below that both threads touch, and GLThread.exit as well. Each change
     * that should wake the GL thread is followed by notifyAll.
     */
    private final Object lock = new Object();
    /**
     * Read once, when the GL thread creates its context. A change made later only affects the next
     * surface.
     */
    private int clientVersion = 2;
    private RendererListener renderer;
    private int renderMode = RENDERMODE_CONTINUOUSLY;
    private GLThread glThread;
    private boolean paused;
    private boolean renderRequested;
    private boolean sizeChanged;
    private int surfaceWidth;
    private int surfaceHeight;

    public VivoGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // drawn over other views: what the renderer leaves transparent shows them
        setOpaque(false);
        // The view is its own listener, so the surface callbacks below start and stop the GL
        // thread.
        setSurfaceTextureListener(this);
    }

    public void setEGLContextClientVersion(int version) {
        clientVersion = version;
    }

    /**
     * Must be set before the surface becomes available. With no renderer at that moment, no GL
     * thread is started and nothing is drawn.
     */
    public void setRenderer(RendererListener renderer) {
        this.renderer = renderer;
    }

    public void setRenderMode(int mode) {
        synchronized (lock) {
            renderMode = mode;
            // Wakes a waiting thread, so a switch to continuous mode starts drawing at once.
            lock.notifyAll();
        }
    }

    public void requestRender() {
        synchronized (lock) {
            renderRequested = true;
            lock.notifyAll();
        }
    }

    public void onPause() {
        synchronized (lock) {
            // No notify is needed here: the GL thread checks paused before each frame and waits
            // while it is set.
            paused = true;
        }
    }

    public void onResume() {
        synchronized (lock) {
            paused = false;
            // Forces one frame after resuming, even in when-dirty mode.
            renderRequested = true;
            lock.notifyAll();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        synchronized (lock) {
            surfaceWidth = width;
            surfaceHeight = height;
            // Marks the size as changed, so the first frame calls onSurfaceChanged before
            // onDrawFrame.
            sizeChanged = true;
        }
        if (renderer != null) {
            glThread = new GLThread(surface);
            glThread.start();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        synchronized (lock) {
            surfaceWidth = width;
            surfaceHeight = height;
            sizeChanged = true;
            lock.notifyAll();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        GLThread thread = glThread;
        // The field is cleared first, so a surface that arrives later starts a new thread instead
        // of reusing this one.
        glThread = null;
        if (thread != null) {
            synchronized (lock) {
                // Set under the lock, so the wait loop sees it and leaves even while paused.
                thread.exit = true;
                lock.notifyAll();
            }
            try {
                // Blocks until the GL thread has released its EGL surface and context. Returning
                // true then lets TextureView release the SurfaceTexture.
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private class GLThread extends Thread {
        private final SurfaceTexture surfaceTexture;
        /**
         * Written by onSurfaceTextureDestroyed and read by run, only while holding lock.
         */
        boolean exit;

        GLThread(SurfaceTexture surfaceTexture) {
            super("VivoGLThread");
            this.surfaceTexture = surfaceTexture;
        }

        @Override
        public void run() {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            egl.eglInitialize(display, new int[2]);
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            egl.eglChooseConfig(display, new int[] {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE,
                    EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE}, configs, 1, count);
            // No RGBA8888 ES2 config was found: the display is shut down and the renderer is never
            // called.
            if (count[0] == 0) {
                Log.e("VivoGLTextureView", "no EGL config");
                egl.eglTerminate(display);
                return;
            }
            EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT,
                    new int[] {EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL10.EGL_NONE});
            EGLSurface surface = egl.eglCreateWindowSurface(display, configs[0], surfaceTexture, null);
            egl.eglMakeCurrent(display, surface, surface, context);
            GL10 gl = (GL10) context.getGL();
            renderer.onSurfaceCreated(gl, configs[0]);
            try {
                while (true) {
                    boolean changed;
                    int width;
                    int height;
                    synchronized (lock) {
                        // Waits while paused, or in mode 0 with no request and no size change. For
                        // example, mode 1 and not paused never waits, so frames are drawn one
                        // after another.
                        while (!exit && (paused
                                || (renderMode == RENDERMODE_WHEN_DIRTY && !renderRequested && !sizeChanged))) {
                            lock.wait();
                        }
                        // Checked after waking, so exit wins over a pending request or size
                        // change.
                        if (exit) {
                            break;
                        }
                        changed = sizeChanged;
                        width = surfaceWidth;
                        height = surfaceHeight;
                        sizeChanged = false;
                        // The flags are cleared inside the lock. A request made while the frame
                        // draws sets the flag again and yields one more frame.
                        renderRequested = false;
                    }
                    if (changed) {
                        // Called outside the lock, so the UI thread's setters never wait for
                        // rendering.
                        renderer.onSurfaceChanged(gl, width, height);
                    }
                    renderer.onDrawFrame(gl);
                    egl.eglSwapBuffers(display, surface);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                // Runs on exit and on interrupt alike: unbinds, then destroys the surface and
                // context, and terminates the display.
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                egl.eglDestroySurface(display, surface);
                egl.eglDestroyContext(display, context);
                egl.eglTerminate(display);
            }
        }
    }
}
