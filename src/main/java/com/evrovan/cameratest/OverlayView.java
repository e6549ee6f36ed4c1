/*
 * Custom view that paints registered DrawCallbacks, either on screen through onDraw or into a
 * bitmap through getBitmap, which calls onDraw on a canvas over that bitmap. Callbacks sit in a
 * list guarded by its own lock, so they can be added or cleared from other threads; the optional
 * debug callback is kept apart and is not removed by clear.
 */
package com.evrovan.cameratest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.evrovan.header.LogUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * 绘图View.
 */

public class OverlayView extends View {
    private static final String TAG = "OverlayView";

    private final List<DrawCallback> callbacks = new LinkedList<>();
    private DrawCallback debug;
    /**
     * Time of the previous onDraw in milliseconds; it starts at 0, so the first logged interval is
     * the full current time.
     */
    private long frameInterval;

    public OverlayView(Context context) {
        super(context);
    }

    public OverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addCallback(final DrawCallback callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
    }

    public void setDebugCallback(DrawCallback callback){
        debug = callback;
    }

    /**
     * 根据宽高获取的绘图.
     *
     * @param width
     * @param height
     * @param source
     * @return Bitmap
     */
    public Bitmap getBitmap(final int width, final int height, Bitmap source) {
        if (source == null || source.isRecycled()) {
            source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // Canvas needs a mutable bitmap, so an immutable source is copied and then recycled; the
        // caller's original bitmap must not be used after this call.
        if (!source.isMutable()) {
            Bitmap temp = source.copy(Bitmap.Config.ARGB_8888, true);
            //强制回收依附的bitmap.
            source.recycle();
            source = temp;
        }
        Canvas canvas = new Canvas(source);
        onDraw(canvas);
        return source;
    }

    @Override
    public synchronized void onDraw(final Canvas canvas) {
        long current = System.currentTimeMillis();
        LogUtil.i(TAG, "frame interval: " + (current - frameInterval));
        frameInterval = current;
        // Debug drawing goes first, so registered callbacks paint over it.
        if (debug != null) {
            debug.drawCallback(canvas);
        }
        synchronized (callbacks) {
            for (final DrawCallback callback : callbacks) {
                callback.drawCallback(canvas);
            }
        }
    }

    public void clear() {
        clear(false);
    }

    public void clear(boolean flush) {
        synchronized (callbacks) {
            callbacks.clear();
        }
        // postInvalidate may be called off the UI thread; without flush the view keeps its last
        // frame until it is redrawn.
        if (flush) {
            postInvalidate();
        }
    }

    public interface DrawCallback {
        void drawCallback(final Canvas canvas);
    }

}
