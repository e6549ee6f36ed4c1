/*
 * Stand-in for the platform's EGL context class (that of EGL10's constants, e.g. EGL_NO_CONTEXT,
 * and of the contexts EGLImpl makes). On the device a context's GL is the native GLImpl, which
 * Robolectric lacks; this class, like EGLImpl, loads outside its sandbox and takes the platform's
 * place on the class path. A context here has no GL.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return null;
    }
}
