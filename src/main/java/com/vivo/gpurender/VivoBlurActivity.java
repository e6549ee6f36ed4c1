/*
 * Screen that shows a wallpaper image and lays a GPU blur view over it as the user drags downward.
 * onCreate sizes the render engine to the display. onResume reloads the first image into both the
 * background ImageView and wallBitmap, and the render view reads wallBitmap when a drag begins.
 * onTouchEvent maps vertical drag distance to a blur radius and a brightness progress, hides the
 * overlay again after a short release, and turns horizontal swipes into image changes through
 * switchImageRunnable posted on the main-thread handler.
 */
package com.vivo.gpurender;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.vivo.scanner.R;

import java.io.InputStream;

@SuppressLint("NewApi")
public class VivoBlurActivity extends Activity {
	private String TAG = "VivoBlurActivity";

	/**
	 * Passed to initEngine once, in onCreate.
	 */
	private final float scaleRatio = 0.115f;
	private final float brightRatio = 0.4f;
	private VivoTextureRenderView renderView = null;
	private int screenWidth = 0;
	private int screenHeight = 0;

	private boolean isDragging = false;
	private float downX = 0;
	private float downY = 0;
	private ImageView backImageView = null;

	private Bitmap wallBitmap = null;

	private long downTime = 0;
	private long upTime = 0;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					break;
			}
		}
	};

	/**
	 * Pixels of downward drag before blur starts. A release that ends less than this far below the
	 * touch-down point hides the overlay again.
	 */
	private final float verticalThreshold = 60;
	private final float maxBlurDistance = 200;
	private final int maxBlurRadius = 25;

	/**
	 * Pixels of drag per unit of blur radius.
	 */
	private final float radiusStep = 8;
	private final float brightStep = 0.003f;
	/**
	 * Horizontal travel in pixels between touch-down and touch-up that counts as a swipe.
	 */
	private final float horizontalThreshold = 150;

	private int[] imageIds = {
			R.drawable.blur_image_circle
			, R.drawable.blur_image_triangle
			, R.drawable.blur_image_ring
	};

	/**
	 * imageIndex wraps within imageIds in both directions.
	 */
	private final int imageCount = imageIds.length;
	private int imageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vivo_blur);
		renderView = (VivoTextureRenderView) findViewById(R.id.blur_render_view);
		backImageView = (ImageView) findViewById(R.id.blur_back_image);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		if (dm != null) {
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
		} else {
			// Fallback size, used only when no display metrics are returned.
			screenWidth = 1440;
			screenHeight = 2560;
		}
		if (renderView != null) {
			renderView.initEngine(screenWidth, screenHeight, scaleRatio, brightRatio);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (renderView != null) {
			renderView.setVisibility(View.VISIBLE);
		}

		// Each resume recycles the previous bitmap and restarts from the first image.
		if (wallBitmap != null) {
			wallBitmap.recycle();
			wallBitmap = null;
		}
		imageIndex = 0;
		InputStream in = getResources().openRawResource(imageIds[0]);
		try {
			wallBitmap = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (Exception e) {

			}
		}

		if (backImageView != null) {
			backImageView.setImageBitmap(wallBitmap);
			backImageView.invalidate();
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		if (renderView != null) {
			// Left transparent and paused. onResume makes it visible again, but it stays at alpha
			// 0 until a drag starts.
			renderView.setAlpha(0.0f);
			renderView.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (renderView != null) {
			renderView.release();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The result of super is ignored; returning true keeps the rest of the gesture coming
		// here.
		super.onTouchEvent(event);

		int action = event.getAction();
		// Raw screen coordinates, so the offsets do not depend on where the view sits.
		float xMove = event.getRawX();
		float yMove = event.getRawY();
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				downX = xMove;
				downY = yMove;

				downTime = System.currentTimeMillis();

				break;
			case MotionEvent.ACTION_MOVE:
				float distanceDiff = yMove - downY;

				// Dragging down past the threshold starts the blur overlay.
				if (!isDragging && distanceDiff >= verticalThreshold) {
					isDragging = true;
					if (renderView != null) {
						renderView.setVisibility(View.VISIBLE);
						renderView.setAlpha(0.0f);

						// The render view takes the current wallBitmap only at drag start, so a
						// switched image is used on the next drag.
						renderView.setRenderSource(wallBitmap);
						renderView.onResume();
					}

				}

				if (isDragging) {
					// Moving back above the threshold mid-drag clears the blur but keeps the
					// overlay active.
					if (distanceDiff >= verticalThreshold) {
						float blurDistance = distanceDiff - verticalThreshold;
						if (blurDistance < 0) {
							blurDistance = 0;
						}

						int radius = 0;
						// Example: a 140 px drag gives blurDistance 80, radius 10 and bright progress
						// 0.4; both saturate at 260 px, with radius 25 and progress 1.
						radius = (int) (blurDistance / radiusStep);
						if (radius > maxBlurRadius) {
							radius = maxBlurRadius;
						}

						if (radius < 0) {
							radius = 0;
						}

						float brightProgress = blurDistance / (maxBlurDistance);
						if (brightProgress > 1) {
							brightProgress = 1;
						}

						Log.d(TAG, "test blur radius Activity onTouchEvent run deltaY: "
								+ distanceDiff
								+ ", currY: "
								+ blurDistance
								+ ", radius: "
								+ radius
								+ ", brightProgress: "
								+ brightProgress);

						if (renderView != null) {
							renderView.setBlurParam(radius, brightProgress);
						}
					} else {
						if (renderView != null) {
							renderView.setBlurParam(0, 0.0f);
						}
					}

				}
				break;
			case MotionEvent.ACTION_UP:
				upTime = System.currentTimeMillis();

				// Only the down and up points count; moves in between do not affect the swipe.
				float diff = xMove - downX;

				// A horizontal swipe switches to the next or previous image.
				if (diff <= -horizontalThreshold) {
					++imageIndex;
					// Example: with three images, index 2 advances to 0, and stepping back from 0
					// gives 2.
					imageIndex %= imageCount;
					handler.post(switchImageRunnable);
				} else if (diff >= horizontalThreshold) {
					--imageIndex;
					if (imageIndex < 0) {
						imageIndex = (imageCount - 1);
					}
					handler.post(switchImageRunnable);
				}

				int intDY = (int) (yMove - downY);
				// The square root of a square is just the absolute vertical travel, truncated to
				// whole pixels.
				int distance = (int) Math.abs(Math.sqrt(intDY * intDY));

				long dtTime = upTime - downTime;
				// Integer pixels per millisecond in either direction, so 400 px in 200 ms gives
				// speed 2. A zero duration counts as speed 0.
				long speed = dtTime != 0 ? (distance / dtTime) : 0;

				// A fast fling applies the full blur.
				if (speed >= 2 && renderView != null) {

					renderView.setBlurParam(maxBlurRadius, 1.0f);
				}

				if (isDragging) {
					// Example: a release 50 px below touch-down pauses and hides the overlay; 60
					// px or more leaves the last blur on screen.
					if (intDY < verticalThreshold) {
						if (renderView != null) {
							renderView.onPause();
							renderView.setAlpha(0.0f);
							renderView.setVisibility(View.GONE);
						}
					}

					isDragging = false;

				}
				break;
		}
		return true;
	}

	/**
	 * Runs on the main thread through handler. It hides the overlay, swaps wallBitmap for the
	 * image at imageIndex and shows it in the background view.
	 */
	private Runnable switchImageRunnable = new Runnable() {
		@Override
		public void run() {
			if (renderView != null) {
				renderView.onPause();
				renderView.setVisibility(View.GONE);
			}

			// If decoding fails, wallBitmap stays null and the ImageView is given null.
			if (wallBitmap != null) {
				wallBitmap.recycle();
				wallBitmap = null;
			}
			InputStream in = getResources().openRawResource(imageIds[imageIndex]);
			try {
				wallBitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (Exception e) {

				}
			}
			Log.d(TAG, "test touch event activity mSwichImageRunnable mWallBitmap: " + wallBitmap + ", mBackImageView: " + backImageView);
			if (backImageView != null) {
				backImageView.setImageBitmap(wallBitmap);
				backImageView.invalidate();
			}

		}
	};
}
