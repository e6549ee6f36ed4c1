/*
 * Gives a window a blurred backdrop. createBackgroundBitmap takes a screen-sized screenshot, or,
 * when that returns null, renders the wallpaper into a bitmap no larger than the screen.
 * applyBlurBackground passes the result to BitmapScaler.scale with 0.115 on both axes, then passes
 * the scaled bitmap and its own size to BitmapScaler.blur, and installs it as the window's
 * background drawable. The scaled bitmap stays in mBgBitmap until release recycles it and destroys
 * any RenderScript objects held in the two script fields. Call release only after the window has
 * stopped drawing that background.
 */
package com.vivo.scanner.scanqr.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.Window;
import android.widget.LinearLayout;

import com.vivo.gpurender.BitmapScaler;
import com.vivo.scanner.util.ScreenSize;
import com.vivo.scanner.util.WallpaperUtil;

public class QRCodeContainerView extends LinearLayout {

    /**
     * Bitmap that backs the window background drawable; it is kept so release can recycle it.
     */
    private Bitmap mBgBitmap;
    private RenderScript mRenderScript = null;//渲染脚本
    private ScriptIntrinsicBlur mBlurScript = null;//高斯模糊
    
    public QRCodeContainerView(Context context) {
        super(context);
    }

    public QRCodeContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QRCodeContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the screenshot when there is one, otherwise the wallpaper drawn at its intrinsic
     * size, with each side capped at the requested one. For example, a 2160x1920 wallpaper on a
     * 1080x2340 screen gives a 1080x1920 bitmap. Returns null when neither source is available.
     */
    private Bitmap createBackgroundBitmap(int width, int height) {
        Bitmap background = WallpaperUtil.takeScreenshot(width, height, getContext());
        if (background == null) {
            final Drawable wallpaper = WallpaperUtil.getWallpaperDrawable(getContext());
            if (wallpaper != null) {
                int bitmapWidth = wallpaper.getIntrinsicWidth();
                if (bitmapWidth > width) {
                    bitmapWidth = width;
                }
                int bitmapHeight = wallpaper.getIntrinsicHeight();
                if (bitmapHeight > height) {
                    bitmapHeight = height;
                }
                background = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                Canvas bCanvas = new Canvas();
                bCanvas.setBitmap(background);
                // The bounds match the bitmap, so the drawable is drawn into exactly that area.
                wallpaper.setBounds(0, 0, bitmapWidth, bitmapHeight);
                wallpaper.draw(bCanvas);
                // Detaching the bitmap lets the temporary canvas drop its reference once drawing
                // is done.
                bCanvas.setBitmap(null);
            }
        }

        return background;
    }

    public void applyBlurBackground(Window window) {
        Bitmap bitmap = createBackgroundBitmap(ScreenSize.getWidth(),
                ScreenSize.getHeight());
        // With no screenshot and no wallpaper, the window background is left unchanged.
        if (bitmap == null) {
            return;
        }
        mBgBitmap = BitmapScaler.scale(bitmap, 0.115F, 0.115F);
        BitmapScaler.blur(mBgBitmap, mBgBitmap.getWidth(), mBgBitmap.getHeight(), 25, 0.6F);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), mBgBitmap);
        window.setBackgroundDrawable(bitmapDrawable);
    }

    public void release(){
        if(mBgBitmap != null){
            mBgBitmap.recycle();
            mBgBitmap = null;
        }

        if(mBlurScript != null){
            mBlurScript.destroy();
            mBlurScript = null;
        }

        if(mRenderScript != null){
            mRenderScript.destroy();
            mRenderScript = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
