/*
 * GL surface view that shows a blurred, brightness-adjusted copy of a source image, drawn by
 * VivoSurfaceRenderer on demand. setRenderSource scales the source to the view size and prepares
 * the RenderScript allocations. setBlurParam stores the radius and brightness and posts
 * BlurRunnable. That runnable waits until the native engine and RenderScript are ready, then
 * either blurs into dstBitmap under the renderer's lock or forwards the parameters to the native
 * engine. Renderer callbacks come back through BlurListener, and every helper runnable holds only
 * a weak reference, so queued work does not keep the view alive.
 */
package com.vivo.gpurender;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.util.Log;

import java.lang.ref.WeakReference;

public class VivoSurfaceRenderView extends GLSurfaceView  {

	private Context context = null;

	/**
	 * One weak reference, shared by every runnable and the listener.
	 */
	private final WeakReference<VivoSurfaceRenderView> selfRef = new WeakReference<VivoSurfaceRenderView>(
			this);

	private VivoSurfaceRenderer renderer = null;
	/**
	 * Lock owned by the renderer. It is held while the Java-side blur writes dstBitmap and while
	 * blur parameters are handed to the native engine.
	 */
	private Object syncLock = null;

	private int viewWidth = 0;
	private int viewHeight = 0;

	private RenderHandler mHandler = null;
	private BlurRunnable blurRunnable = null;
	private InvalidateRunnable invalidateRunnable = null;
	private AlphaChangedRunnable alphaRunnable = null;

	/**
	 * Latest values from setBlurParam. BlurRunnable reads them when it runs, so only the last pair
	 * set before the run is used.
	 */
	private int radius = 0;
	private float brightProgress = 0.0f;

	private RenderScript renderScript = null;
	private ScriptIntrinsicBlur blurScript = null;
	private boolean blurReady = false;
	private Allocation inAllocation = null;
	private Allocation outAllocation = null;
	private Bitmap scaledBitmap = null;
	private Bitmap dstBitmap = null;

	/**
	 * adjustBright falls back to this value on every onPause.
	 */
	private float defaultBright = 0.0f;
	private float adjustBright = 0.0f;
	private BlurListener blurListener = null;

	public VivoSurfaceRenderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Log.d("VivoSurfaceRenderView", "test acme blur VivoSurfaceRenderView constructor <--");
		// Requests a GLES 2 context, which must be set before setRenderer.
		setEGLContextClientVersion(2);

		this.context = context.getApplicationContext();

		renderer = new VivoSurfaceRenderer(this.context);
		setRenderer(renderer);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		// Starts paused, so the GL thread does no work until onResume is called.
		this.onPause();

		syncLock = renderer.getSyncLock();

		// Bound to the constructing thread's looper; all the runnables below run on that thread.
		mHandler = new RenderHandler();

		blurRunnable = new BlurRunnable(selfRef);
		invalidateRunnable = new InvalidateRunnable(selfRef);
		alphaRunnable = new AlphaChangedRunnable(selfRef);

		blurListener = new BlurListener(selfRef);
		renderer.setCallback(blurListener);

		initRenderScript();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Removing the callback before posting collapses repeated requests into one pending redraw.
	 */
	private void postRequestRender() {
		if (mHandler != null) {
			mHandler.removeCallbacks(invalidateRunnable);
			mHandler.post(invalidateRunnable);
		}
	}

	private void postAlpha(int radius) {
		// The radius is set before posting, so a run that is already pending uses the newest
		// value.
		alphaRunnable.setRadius(radius);

		if (mHandler != null) {
			mHandler.removeCallbacks(alphaRunnable);
			mHandler.post(alphaRunnable);
		}
	}

	private static class RenderHandler extends Handler  {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					break;
			}
		}
	}

	private static class InvalidateRunnable implements Runnable {
		private WeakReference<VivoSurfaceRenderView> viewRef = null;

		InvalidateRunnable(WeakReference<VivoSurfaceRenderView> viewRef) {
			this.viewRef = viewRef;
		}

		@Override
		public void run() {
			VivoSurfaceRenderView view = viewRef.get();
			if (view == null) {
				return;
			}
			view.requestRender();
		}
	}

	// Shows the view only while a blur radius is applied.
	private static class AlphaChangedRunnable implements Runnable  {
		private WeakReference<VivoSurfaceRenderView> viewRef = null;

		private int currRadius = 0;

		AlphaChangedRunnable(WeakReference<VivoSurfaceRenderView> viewRef) {
			this.viewRef = viewRef;
		}

		void setRadius(int radius) {
			this.currRadius = radius;
		}

		@Override
		public void run() {
			VivoSurfaceRenderView view = viewRef.get();
			if (view == null) {
				return;
			}

			Log.d("VivoSurfaceRenderView", "test acme blur VivoSurfaceRenderView ViewAlphaChangedRunnable mCurrRadius: " + currRadius + ", alpha: " + view.getAlpha() + ", visibility: " + view.getVisibility());
			// Example: radius 0 makes the view transparent; any positive radius makes it fully
			// opaque.
			if (currRadius <= 0) {
				if (view.getAlpha() != 0.0f) {
					view.setAlpha(0.0f);
				}
			} else {
				if (view.getAlpha() != 1.0f) {
					view.setAlpha(1.0f);
				}
			}
		}
	}

	/**
	 * Forwards renderer events to the view. Redraws and alpha changes are posted to the handler
	 * rather than applied inside the callback.
	 */
	private static class BlurListener implements VivoBaseRenderer.RenderCallback  {
		private WeakReference<VivoSurfaceRenderView> viewRef = null;

		BlurListener(WeakReference<VivoSurfaceRenderView> viewRef) {
			this.viewRef = viewRef;
		}

		@Override
		public void onImageAnalyzed(int radius) {
			VivoSurfaceRenderView view = viewRef.get();
			if (view == null) {
				return;
			}

			// A zero radius triggers no extra redraw.
			if (radius > 0) {
				view.postRequestRender();
			}
		}

		@Override
		public void obtainAdjustBright() {
			VivoSurfaceRenderView view = viewRef.get();
			if (view == null) {
				return;
			}

			float brightValue = VivoRenderEngine.nativeGetAdjustBright();

			Log.d("VivoSurfaceRenderView", "test acme blur VivoSurfaceRenderView obtainAdjustBright bright: " + brightValue);
			view.setAdjustBright(brightValue);
		}

		@Override
		public void onAlphaChanged(int radius) {
			VivoSurfaceRenderView view = viewRef.get();
			if (view == null) {
				return;
			}
			view.postAlpha(radius);
		}
	}

	private void setAdjustBright(float bright) {
		this.adjustBright = bright;
	}

	public float getAdjustBright() {
		return this.adjustBright;
	}

	private static class BlurRunnable implements Runnable  {
		private WeakReference<VivoSurfaceRenderView> viewRef = null;

		BlurRunnable(WeakReference<VivoSurfaceRenderView> viewRef) {
			this.viewRef = viewRef;
		}

		@Override
		public void run() {
			Log.d("VivoSurfaceRenderView", "test acme blur VivoSurfaceRenderView VivoBlurRunnable run <--");

			VivoSurfaceRenderView view = viewRef.get();
			if (view == null) {
				return;
			}

			final int radius = view.getRadius();
			final float brightRatio = view.getBrightProgess();

			Log.d("VivoSurfaceRenderView", "test acme blur VivoSurfaceRenderView VivoBlurRunnable run radius: " + radius + ", brightRatio: " + brightRatio);

			// Both the native render setup and RenderScript must be ready before any parameters
			// are applied.
			if (VivoRenderEngine.nativeIsInitRenderFinished() && view.isRenderScriptReady()) {
				final boolean isParallel = VivoRenderEngine.nativeIsNeedParallelBlur(radius);

				if (isParallel) {
					// requestRender only queues a frame. Holding the renderer's lock while
					// dstBitmap and the native parameters change keeps any renderer code that
					// takes the same lock from seeing one updated without the other.
					view.requestRender();

					synchronized (view.getSyncObject()) {
						Log.d("VivoSurfaceRenderView", "test acme blur VivoSurfaceRenderView VivoBlurRunnable run radius: " + radius + ", brightRatio: " + brightRatio);
						Bitmap scaledBitmap = view.getScaledBitmap();
						Bitmap dstBitmap = view.getDstBitmap();
						// Blurs from the input allocation built in setRenderSource, not from
						// scaledBitmap, so setRenderSource must have run first.
						// ScriptIntrinsicBlur accepts radii in (0, 25]; any other value throws, is
						// caught inside blurBitmap, and leaves dstBitmap unchanged.
						view.blurBitmap(dstBitmap, scaledBitmap, radius);

						VivoRenderEngine.nativeSetBlurParam(radius, brightRatio);
					}

				} else {

					// On this path only a zero radius is forwarded; a positive radius returns
					// without updating the engine.
					if (radius > 0) {
						return;
					}

					view.requestRender();

					synchronized (view.getSyncObject()) {
						VivoRenderEngine.nativeSetBlurParam(radius, brightRatio);
					}

				}

			} else {
				// Not ready yet: post again until the engine and RenderScript are initialized.
				view.setBlurParam(radius, brightRatio);
			}
		}
	}

	private Object getSyncObject() {
		return this.syncLock;
	}

	private int getRadius() {
		return this.radius;
	}

	private float getBrightProgess() {
		return this.brightProgress;
	}

	private Bitmap getScaledBitmap() {
		return this.scaledBitmap;
	}

	private Bitmap getDstBitmap() {
		return this.dstBitmap;
	}

	private void initRenderScript() {
		// Created once per view, on the application context. blurReady is set only after both
		// objects exist.
		renderScript = RenderScript.create(this.context);
		blurScript = ScriptIntrinsicBlur.create(this.renderScript,
				Element.U8_4(renderScript));
		blurReady = true;

	}

	private boolean isRenderScriptReady() {
		return blurReady;
	}

	private void blurBitmap(Bitmap outBitmap, Bitmap inBitmap, int radius) {
		try {
			blurScript.setRadius(radius);
			// Writes the blur of the input allocation into outAllocation, then copies it into
			// outBitmap, which must match the allocation's size.
			blurScript.forEach(outAllocation);
			outAllocation.copyTo(outBitmap);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setRenderSource(Bitmap srcBitmap) {
		if (srcBitmap == null) {
			return;
		}

		int bitmapWidth = srcBitmap.getWidth();
		int bitmapHeight = srcBitmap.getHeight();

		// Uses the current layout size. Example: a 1080x1920 view and a 540x960 bitmap give ratios
		// of 2.0 and 2.0, while a view that has not been laid out gives ratios of 0.
		viewWidth = getWidth();
		viewHeight = getHeight();

		float widthScaleRatio = (float) viewWidth / bitmapWidth;
		float heightScaleRatio = (float) viewHeight / bitmapHeight;
		Log.d("VivoSurfaceRenderView", "test acme blur VivoSurfaceRenderView setRenderSource width: " + bitmapWidth + ", height: " + bitmapHeight + ", widthScaleRatio: " + widthScaleRatio + ", heightScaleRatio: " + heightScaleRatio);

		// The old scaled bitmap is recycled before it is replaced, and the renderer is given the
		// new one below.
		if (scaledBitmap != null) {
			scaledBitmap.recycle();
			scaledBitmap = null;
		}

		scaledBitmap = BitmapScaler.scale(srcBitmap, widthScaleRatio, heightScaleRatio);

		// dstBitmap is created only once, as a mutable copy of the first scaled bitmap, and reused
		// for later sources.
		if (dstBitmap == null) {
			dstBitmap = scaledBitmap.copy(scaledBitmap.getConfig(), true);
		}

		if (renderer != null) {
			renderer.setRenderSource(scaledBitmap, dstBitmap);
		}

		// Detaching the input before destroying the old allocation means the script no longer
		// points at it.
		blurScript.setInput(null);
		if (inAllocation != null) {
			inAllocation.destroy();
			inAllocation = null;
		}

		inAllocation = Allocation.createFromBitmap(renderScript, scaledBitmap);

		blurScript.setInput(inAllocation);

		if (outAllocation != null) {
			outAllocation.destroy();
			outAllocation = null;
		}
		// The output has the same type as the input, that is the same size and element, which the
		// forEach call in blurBitmap relies on.
		outAllocation = Allocation.createTyped(renderScript, inAllocation.getType());
	}

	public void setBlurParam(int radius, float brightProgress) {
		this.radius = radius;
		this.brightProgress = brightProgress;

		Log.d("VivoSurfaceRenderView", "test acme blur VivoSurfaceRenderView setBlurParam radius: " + radius + ", brightProgress: " + brightProgress);
		// Removing the pending run before posting collapses rapid drag updates into one
		// BlurRunnable, which runs on the handler's thread.
		if (mHandler != null) {
			mHandler.removeCallbacks(blurRunnable);
			mHandler.post(blurRunnable);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Dropping the pending runnables stops blur, redraw and alpha work from running while
		// paused; brightness then resets to defaultBright, which is 0.
		if (mHandler != null) {
			mHandler.removeCallbacks(blurRunnable);
			mHandler.removeCallbacks(invalidateRunnable);
			mHandler.removeCallbacks(alphaRunnable);
		}

		if (renderer != null) {
			renderer.pause();
		}

		this.adjustBright = this.defaultBright;
	}
}
