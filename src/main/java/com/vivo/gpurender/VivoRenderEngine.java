/*
 * Static JNI bindings to the native "vivorenderengine" library, which the static block loads the
 * first time the class is initialized. Because every method is static, all callers in the process
 * go through the same native entry points.
 */
package com.vivo.gpurender;

import android.graphics.Bitmap;

public class VivoRenderEngine {
	public interface RenderCallback {
	}

	private static RenderCallback callback = null;

	static {
		try {
			System.loadLibrary("vivorenderengine");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static native void nativeCreateEngine(int width, int height, float scaleRatio, float brightRatio);

	public static native void nativeDestroyEngine();

	public static native void nativePause();

	public static native int nativeInitRenderParam();

	public static native void nativeSetRenderSource(Bitmap scaledBitmap, Bitmap blurBitmap, int bitmapWidth, int bitmapHeight);

	/**
	 * VivoSurfaceRenderView polls this before applying blur parameters and keeps reposting until
	 * it returns true.
	 */
	public static native boolean nativeIsInitRenderFinished();

	/**
	 * For a given radius, VivoSurfaceRenderView uses the answer to choose between blurring in Java
	 * with RenderScript and only forwarding a zero radius.
	 */
	public static native boolean nativeIsNeedParallelBlur(int radius);

	public static native void nativeSetBlurParam(int radius, float brightRatio);

	/**
	 * Read from the renderer's obtainAdjustBright callback and stored on the view.
	 */
	public static native float nativeGetAdjustBright();

	public static native void nativeSurfaceChanged(int width, int height);

	public static native int nativeRender();

	public static native void nativeDoStackBlur(Bitmap inBitmap, int inWidth, int inHeight, int radius, float brightRatio);

	public static native int nativeAnalyzeImageData();
}
