/*
 * Draws a horizontal strip of mode names as if wrapped around a cylinder as wide as the view. The
 * selected name is centered, enlarged and tinted, and the others are squeezed and faded toward the
 * edges. Horizontal swipes move the selection by one and taps select the touched name; both go
 * through snapToTab, which either queues the request while an animation runs or posts an
 * IndicatorSelectorRunnable. That runnable fills itemOffsets with each item's end position, then
 * drives a 350 ms ValueAnimator whose fraction feeds offsetX, highlightAlpha and textSizeDelta,
 * which onDraw reads on every frame. onDraw records each visible item's position and squeeze in
 * itemPoints and itemScales, which touch hit-testing reads back.
 */
package com.vivo.scanner.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.vivo.scanner.R;
import com.vivo.scanner.util.BezierPath;
import com.vivo.scanner.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ModeIndicatorView extends View {
    private static final String TAG = "ModeIndicatorView";
    /**
     * Tint for the centered name, drawn over the white text at an alpha that the animation fades
     * out on the old name and in on the new one.
     */
    private static final int HIGHLIGHT_COLOR = Color.parseColor("#ffdc00");
    private static final int NORMAL_COLOR = Color.parseColor("#ffffffff");
    /**
     * Only checked by snapToTab, which ignores requests while a message with this code is queued.
     */
    private static final int MSG_ON_ITEM_SECTEDED = 1;
    /**
     * Posted 300 ms after a press lands on an item; when it fires, the press no longer counts as a
     * tap.
     */
    private static final int MSG_CACEL_ITEM_CLICK = 2;
    /**
     * Horizontal speed in pixels per second (the tracker is computed over 1000 ms) above which a
     * move counts as a fling; it is static, so one value serves every instance.
     */
    public static int flingVelocityThreshold = 500;
    /**
     * Minimum total horizontal travel, in pixels, before a move can count as a swipe.
     */
    private final int touchSlop = 6;
    /**
     * Pixels of slack on each side of an item's text when hit-testing, and also the single-event
     * horizontal step that triggers a swipe.
     */
    private final int hitPadding = 20;
    private final int verticalHitPadding = 36;
    /**
     * Sentinel x written into itemPoints for items that onDraw left undrawn.
     */
    private final int hiddenX = -1000;
    /**
     * Extra pixels of font size: the centered name carries them when idle, and the animation hands
     * them from the old name to the new one.
     */
    private final int maxTextSizeDelta = 9;
    private final int fullAlpha = 255;
    /**
     * Half the view width, set in remeasure; zero until the first layout, which makes onDraw draw
     * nothing.
     */
    private float radius;
    private int viewWidth;
    private int viewHeight;
    /**
     * Pi times the view width; a quarter of it is the arc position that projects onto the view's
     * horizontal center.
     */
    private float circumference;
    private int textSize;
    private int margin;
    private Paint textPaint;
    private Paint maskPaint;
    private Xfermode dstOutXfermode;
    private Paint measurePaint;
    private Shader leftFadeShader;
    private Shader rightFadeShader;
    private int fadeWidth = 200;
    /**
     * Index of the centered name; it must be a valid index into modeNames before the view draws,
     * since onDraw reads it directly.
     */
    private int currentIndex = -1;
    /**
     * Index being animated to, or -1 when idle; scheduleSelect uses it to drop repeat requests for
     * the same target.
     */
    private int targetIndex = -1;
    private boolean touchLocked;
    private boolean animating = false;
    /**
     * Arc-length shift of the whole strip during an animation, from 0 up to the runnable's
     * computed offset.
     */
    private int offsetX = 0;
    /**
     * Font growth of the centered name; the target name gets maxTextSizeDelta minus this, so the
     * two trade the extra size as the animation runs.
     */
    private int textSizeDelta = maxTextSizeDelta;
    /**
     * Highlight alpha of the target name, 0 to 255; the centered name uses 255 minus this.
     */
    private int highlightAlpha = 0;
    /**
     * modeNames, itemPoints, itemScales and itemOffsets are parallel lists indexed by mode
     * position and are rebuilt together by bindModes.
     */
    private ArrayList<String> modeNames = new ArrayList<>();
    /**
     * Left edge of each item as last laid out while idle, or hiddenX; read by hit-testing.
     */
    private ArrayList<Point> itemPoints = new ArrayList<>();
    /**
     * Horizontal squeeze of each item from the projection: 1 for the centered one, 0 for hidden
     * ones.
     */
    private ArrayList<Float> itemScales = new ArrayList<>();
    /**
     * Screen x each item should reach once the current target is centered; onDraw clamps moving
     * items so they do not pass it.
     */
    private ArrayList<Float> itemOffsets = new ArrayList<Float>();
    /**
     * Tab requests received while an animation runs; only the last one is replayed when it ends.
     */
    public List<Integer> pendingTransitions = new ArrayList<Integer>();
    private ArrayList<String> modeList = new ArrayList<String>();
    private ValueAnimator animator;
    private IndicatorSelectorRunnable selectorRunnable = null;
    // 0: idle, 1: touching, 3: swipe already handled
    private int touchState = 0;
    private float downX = 0f;
    private float downY = 0f;
    private float lastX = 0f;
    private float lastY = 0f;
    private VelocityTracker velocityTracker = null;
    /**
     * Item under the finger since ACTION_DOWN, or -1 once the press has moved off it or lasted
     * past the cancel message.
     */
    private int touchItemId = -1;
    private OnItemSelectedListener onItemSelectedListener;
    @SuppressLint("HandlerLeak")
    private Handler clickHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CACEL_ITEM_CLICK:
                    touchItemId = -1;
                    Logger.debug(TAG, "TouchItemId MSG_CACEL_ITEM_CLICK");
                    break;
            }
        }
    };

    /**
     * Called with the target's name when the animation toward it starts, before currentIndex
     * changes.
     */
    public interface OnItemSelectedListener{
        void onItemSelected(String mode);
    }

    /**
     * Only one listener is kept; a later call replaces it, and null turns the callback off.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public ModeIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ModeIndicatorView(Context context) {
        this(context, null);
    }

    /**
     * Reads text size (styleable index 0, default 16 dp) and item margin (index 1, default 24 dp)
     * in pixels, then builds the paints.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ModeIndicatorView, 0, 0);


        textSize = a.getDimensionPixelSize(0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        16, getResources().getDisplayMetrics()));
        margin = a.getDimensionPixelSize(1,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        24, getResources().getDisplayMetrics()));
        a.recycle();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(NORMAL_COLOR);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        maskPaint = new Paint();
        // DST_OUT erases the layer where the mask is opaque, which is how the edge fades remove
        // item text.
        dstOutXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        Logger.verbose(TAG, "ModeIndicatorView mTextSize:" + textSize + " mMargin:" + margin);

        // Kept apart so getTextWidth and getTextHeight can change its size without touching
        // textPaint.
        measurePaint = new Paint();
    }

    public void setModeAdapter(ArrayList<String> modeList) {
        this.bindModes(modeList, null);
    }

    /**
     * Replaces the mode list and rebuilds every per-item list; currentIndex is left as it is, so
     * it must still be in range for the new list. A null list throws before anything changes.
     */
    public void bindModes(ArrayList<String> modeList, Handler handle) {
        if (modeList == null) {
            throw new NullPointerException("Adapter cannot be null");
        }
        // Stored by reference, but names are copied into modeNames only here, so later edits to
        // the caller's list show only after another bind.
        this.modeList = modeList;
        modeNames.clear();
        itemPoints.clear();
        itemScales.clear();
        itemOffsets.clear();
        rebuildItems();
    }

    /**
     * Appends one entry per mode to each parallel list, so callers clear the lists first. Null
     * names become "unknown".
     */
    private void rebuildItems() {
        int count = modeList.size();
        for (int i = 0; i < count; i++) {
            String value = modeList.get(i);
            if (value == null)
                value = "unknown";
            Logger.debug(TAG, "notifyDataSetChanged add:" + value);
            modeNames.add(i, value);
            itemPoints.add(i, new Point());
            itemScales.add(i, 1.0F);
            // MAX_VALUE stands until computeItemOffsets writes a real position for this index.
            itemOffsets.add(i, Float.MAX_VALUE);
        }
    }

    /**
     * While locked, onTouchEvent returns false for every event, so touches pass on.
     */
    public void setTouchLocked(boolean isLocked) {
        touchLocked = isLocked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(getVisibility() != VISIBLE || touchLocked){
            return false;
        }

        Logger.debug(TAG, "onTouchEvent " + event.toString());

        // One tracker per gesture; it is recycled once a swipe is decided or on ACTION_UP.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        final float x = event.getX();
        final float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchState = 1;
                downX = x;
                lastX = x;
                downY = y;
                lastY = y;
                // A tap counts only if the finger lifts on the same item within 300 ms.
                touchItemId = findItemAt(x, y);
                if (touchItemId != -1) {
                    clickHandler.sendEmptyMessageDelayed(MSG_CACEL_ITEM_CLICK, 300);
                }
                break;
            case MotionEvent.ACTION_MOVE:

                // After a swipe is handled (3), or with no ACTION_DOWN seen (0), further moves are
                // ignored until the next press.
                if (touchState == 3 || touchState == 0) {
                    Logger.debug(TAG, "onTouch return with mTouchState:" + touchState);

                    return false;
                }
                // Moving off the pressed item cancels the tap.
                if (touchItemId != -1 && touchItemId != findItemAt(x, y)) {
                    clickHandler.removeMessages(MSG_CACEL_ITEM_CLICK);
                    touchItemId = -1;
                }

                // downX and downY are reset to the current point on each move, so deltaX and
                // deltaY are the step since the last event, while moveX and moveY measure from
                // lastX and lastY set at ACTION_DOWN and are the total travel.
                int deltaX = (int) (downX - x);
                int deltaY = (int) (downY - y);
                int moveX = (int) (lastX - x);
                int moveY = (int) (lastY - y);
                downX = x;
                downY = y;

                // Ignores the move unless both the last step and the total travel are more
                // horizontal than vertical and total horizontal travel reaches touchSlop; a finger
                // going from x=100 to x=103 is ignored.
                if (Math.abs(deltaX) < Math.abs(deltaY) || Math.abs(moveX) < Math.abs(moveY) ||
                        Math.abs(moveX) < touchSlop) {

                    Logger.debug(TAG, "onTouch return with deltaX < deltaY");

                    return false;
                }

                final VelocityTracker velocityTracker = this.velocityTracker;
                // Pixels per second; a positive x velocity means the finger moves right, which
                // selects the item to the left.
                velocityTracker.computeCurrentVelocity(1000);
                int deltaVX = (int) velocityTracker.getXVelocity();
                if (deltaVX > flingVelocityThreshold) {
                    snapToTab(currentIndex - 1, false);
                    touchState = 3;
                } else if (deltaVX < -flingVelocityThreshold) {
                    snapToTab(currentIndex + 1, false);
                    touchState = 3;
                }

                // Without a fling, one event that steps more than hitPadding pixels still counts,
                // and direction comes from total travel. Example: down at x=200, next event at
                // x=170 gives deltaX=30 and moveX=30, so currentIndex + 1 is selected.
                if (Math.abs(deltaX) > hitPadding && touchState != 3) {
                    snapToTab((moveX > 0) ? currentIndex + 1 : currentIndex - 1, false);
                    touchState = 3;
                }

                // The tracker is released as soon as the swipe is decided, since the rest of the
                // gesture is ignored.
                if (touchState == 3) {
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        this.velocityTracker = null;
                    }
                }
                return touchState == 3;
            case MotionEvent.ACTION_UP:
                try {
                    // Selects only if the finger lifts on the item it went down on and the cancel
                    // message has not yet cleared touchItemId.
                    if (touchItemId != -1 && touchItemId == findItemAt(x, y)) {
                        clickHandler.removeMessages(MSG_CACEL_ITEM_CLICK);
                        int currentIndex = getCurrentModeIndicatorIndex();
                        if (touchItemId != currentIndex) {
                            snapToTab(touchItemId, false);
                        }
                    }
                } finally {
                    // Runs even if selection throws, so the next gesture starts with a fresh
                    // tracker and an idle state.
                    if (this.velocityTracker != null) {
                        this.velocityTracker.recycle();
                        this.velocityTracker = null;
                    }
                    touchState = 0;
                }
                break;
            // Resets the state but keeps the tracker, which the next gesture reuses.
            case MotionEvent.ACTION_CANCEL:
                touchState = 0;
                break;
        }

        return true;
    }

    /**
     * Returns the first index whose last recorded span, widened by hitPadding, contains x, or -1.
     * Widths are text bounds at textSize times the stored scale, so a scale of 0 leaves only the
     * padding.
     */
    private int findItemAt(float x, float y) {
        int position = -1;
        Logger.debug(TAG, "pointInItemView = (" + x + ", " + y + " )");
        if (itemPoints.size() == 0) {
            return position;
        }

        int[] Location = new int[2];
        this.getLocationOnScreen(Location);
        int viewTopOnScreen = Location[1];
        // Rejects the point only when y is more than verticalHitPadding below the view's height
        // and also outside the view's on-screen top-to-bottom band widened by the same padding;
        // any other y goes on to the horizontal test.
        if (y > getHeight() + verticalHitPadding && (y < viewTopOnScreen - verticalHitPadding || y > viewTopOnScreen + getHeight() + verticalHitPadding )) {
            return position;
        }

        int count = itemPoints.size();
        for (int i = 0; i < count; i++) {
            int itemWidth = (int) (getTextWidth(i, textSize) * itemScales.get(i));
            if (isPointOnItem(itemPoints.get(i), itemWidth, x, y)) {
                Logger.debug(TAG, "pointInItemView  return " + i);
                position = i;
                return position;
            }
        }
        Logger.debug(TAG, "pointInItemView  return -1");
        return position;
    }

    /**
     * Tests x only: an item covers its left edge minus hitPadding to its left edge plus width plus
     * hitPadding, so a left edge of 450 and width 100 cover 430 to 570.
     */
    private boolean isPointOnItem(Point itemPoint, int itemWidth, float x, float y) {
        Logger.debug(TAG, "isPointOnView = " + itemPoint);
        // onDraw writes hiddenX for items that are not shown, so hidden items never take taps.
        if (itemPoint.x == hiddenX)
            return false;

        if (x < itemPoint.x - hitPadding || x > itemPoint.x + itemWidth + hitPadding) {
            return false;
        }
        return true;
    }

    /**
     * Requests for the current tab or an out-of-range index are dropped. With animate false and an
     * animation running, the request is queued; otherwise it is scheduled now, and the runnable
     * ends any running animation.
     */
    public void snapToTab(int tabId, boolean animate) {
        Logger.debug(TAG, "snapToTab  tabId = " + tabId);
        if (currentIndex == tabId) {
            Logger.debug(TAG, "snapToTab return with  tabId = " + tabId);
            return;
        }

        if (clickHandler.hasMessages(MSG_ON_ITEM_SECTEDED)) {
            Logger.debug(TAG, "snapToTab mHander has messages MSG_ON_ITEM_SECTEDED");
            return;
        }

        if (tabId < 0 || tabId >= modeNames.size()) {
            return;
        }

        if (!animate && animator != null && animator.isRunning()) {
            Logger.debug(TAG, "snapToTab mAnimatorSet is Runnaing. " + tabId);
            int size = pendingTransitions.size();
            // Keeps only requests one step from the last queued one. Example: animating 2 to 3
            // with [4] queued, 5 is added, but 4 again or 7 is dropped.
            if (size > 0) {
                int last = pendingTransitions.get(size - 1);
                if (last != tabId && Math.abs(last - tabId) == 1) { //diff =1 and not equal.
                    pendingTransitions.add(tabId);
                }
            } else {
                pendingTransitions.add(tabId);
            }
            Logger.debug(TAG, "snapToTab mTransList " + pendingTransitions.size());
        } else {
            scheduleSelect(tabId);
        }
    }

    /**
     * A repeat of the current target is ignored, and a not-yet-run runnable for an older target is
     * removed, so only the newest one animates.
     */
    public void scheduleSelect(int modeId) {

        if (this.targetIndex == modeId) {
            return;
        }

        this.targetIndex = modeId;
        if (selectorRunnable != null) {
            removeCallbacks(selectorRunnable);
            selectorRunnable = null;
        }

        // The constructor fills itemOffsets for modeId right away, before the runnable is posted.
        selectorRunnable = new IndicatorSelectorRunnable(modeId);
        post(selectorRunnable);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Logger.verbose(TAG, "onLayout:" + left + ",:" + top + "," + right + ", " + bottom);

        super.onLayout(changed, left, top, right, bottom);
        remeasure();
    }

    /**
     * Example: width 1000 gives radius 500, circumference about 3141.6 and a center at arc
     * position 785.4. The fade shaders are built only while null, so they keep the size of the
     * first layout.
     */
    private void remeasure() {
        Logger.verbose(TAG, "remeasure,getWidth():" + getWidth());
        viewWidth = getWidth();
        viewHeight = getHeight();
        radius = viewWidth / 2.F;
        this.circumference = (float) (radius * 2.F * Math.PI);
        if (leftFadeShader == null) {
            // Opaque at the left edge and clear toward (fadeWidth, height), so with DST_OUT it
            // erases most near x = 0.
            leftFadeShader = new LinearGradient(0.0F, 0.0F, fadeWidth, getHeight(),
                    new int[]{0xffffffff, 0x00ffffff}, null, Shader.TileMode.CLAMP);
        }
        if (rightFadeShader == null) {
            rightFadeShader = new LinearGradient(getWidth() - fadeWidth, 0.0F, getWidth(), getHeight(),
                    new int[]{0x00ffffff, 0xffffffff}, null, Shader.TileMode.CLAMP);
        }
        Logger.verbose(TAG, "remeasure,circum:" + this.circumference + ", radius:" + radius);
    }


    /**
     * Width of the tight text bounds of an item at the given size, measured with measurePaint,
     * whose size it changes.
     */
    private int getTextWidth(int position, float fontSize) {
        String string = modeNames.get(position);
        Rect textBound = new Rect();
        measurePaint.setTextSize(fontSize);
        measurePaint.getTextBounds(string, 0, string.length(), textBound);
        return textBound.width();
    }

    /**
     * Uses the caller's paint at its current size; a null paint gives 0.
     */
    private int getTextWidth(int position, Paint paint) {
        if (paint == null) return 0;
        String string = modeNames.get(position);
        Rect textBound = new Rect();
        paint.getTextBounds(string, 0, string.length(), textBound);
        return textBound.width();
    }

    /**
     * onDraw uses item 0's height here to place one baseline for every item.
     */
    private int getTextHeight(int position, float fontSize) {
        String string = modeNames.get(position);
        Rect textBound = new Rect();
        measurePaint.setTextSize(fontSize);
        measurePaint.getTextBounds(string, 0, string.length(), textBound);
        return textBound.height();
    }


    /**
     * Sets the centered item directly, with no animation and no redraw request.
     */
    public void setCurrentModeIndicatorIndex(int modeIndicatorIndex) {
        Logger.debug(TAG, "setCurrentModeIndicatorIndex modeIndicatorIndex = " + modeIndicatorIndex);
        this.currentIndex = modeIndicatorIndex;
    }

    public int getCurrentModeIndicatorIndex() {
        return currentIndex;
    }

    /**
     * Maps an arc position s to screen x = radius - cos(s / radius) * radius and squeezes each
     * item by sin of the angle at its center. The centered item is drawn first, then the left and
     * right items walking outward, each side in its own layer so an edge gradient can erase it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before layout sets radius or while there are no modes.
        if (radius == 0 || modeNames.size() == 0) {
            return;
        }
        canvas.save();

        textPaint.setTextSize(textSize + textSizeDelta);

        String focusedName = modeNames.get(currentIndex);
        // Right edge of the centered item on the arc. Example: radius 500, a 100 px name and
        // offsetX 0 give 835.4; its left edge, 735.4, projects to about 450.1, and its center to
        // 500 with scale sin(pi/2) = 1.
        float currentX = circumference / 4 + getTextWidth(currentIndex, textPaint) / 2.F + offsetX;
        float x1 = currentX - getTextWidth(currentIndex, textPaint);
        float alpha = x1 / radius;
        float leftBound = radius - (float) Math.cos(alpha) * radius;

        float x2 = currentX - getTextWidth(currentIndex, textPaint) / 2.F;
        float beta = x2 / radius;

        float currentOX = (viewWidth - getTextWidth(currentIndex, textPaint)) / 2.F;
        // Integer halving; every item shares this baseline.
        float currentOY = (getHeight() + getTextHeight(0, textSize)) / 2;
        // While animating, the centered item follows the projection and is squeezed; when idle it
        // is drawn flat at currentOX, which also becomes the limit for left items.
        if (animating) {
            canvas.translate(leftBound, 0.F);
            canvas.scale((float) Math.sin(beta), 1.F);
        } else {
            canvas.translate(currentOX, 0.F);
            leftBound = currentOX;
        }
        // Clipping to text width plus margin keeps each item's drawing inside its own slot.
        canvas.clipRect(0, 0, getTextWidth(currentIndex, textPaint) + margin, viewHeight);
        canvas.drawText(focusedName, 0xff * 0.0F, currentOY, textPaint);
        // The tinted copy goes over the white one at 255 minus highlightAlpha, so the tint fades
        // out of the old item as the animation runs.
        textPaint.setColor(HIGHLIGHT_COLOR);
        textPaint.setAlpha(fullAlpha - highlightAlpha);
        canvas.drawText(focusedName, 0xff * 0.0F, currentOY, textPaint);

        canvas.restore();
        // The centered item's hit data is refreshed even while animating; other items update only
        // when idle.
        itemPoints.get(currentIndex).set((int) currentOX, 0);
        itemScales.set(currentIndex, 1.0F);

        /* left area */
        float leftCursor = circumference / 4 + getTextWidth(currentIndex, textPaint) / 2.F + offsetX;


        textPaint.setColor(NORMAL_COLOR);
        // Size of the item just to the right of the one being placed, used to step the cursor past
        // it.
        float lastSize = textSize + textSizeDelta;

        int layerId = canvas.getSaveCount();
        // Left items go into an offscreen layer so the fade mask below erases only them.
        canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        for (int i = currentIndex - 1; i >= 0; i--) {
            canvas.save();
            // The target grows by the size the centered item loses.
            if (animating && i == this.targetIndex) {
                textPaint.setTextSize(textSize + (maxTextSizeDelta - textSizeDelta));
            } else {
                textPaint.setTextSize(textSize);
            }
            // Moves the cursor to the right edge of item i: past item i+1 and one margin.
            leftCursor = leftCursor - getTextWidth(i + 1, lastSize) - margin;

            // angle is taken at the item's left edge and scaleAlpha at its center; the first gives
            // itemX, the second the squeeze.
            float angle = (leftCursor - getTextWidth(i, textPaint)) / radius;
            float alphaCenter = (leftCursor - getTextWidth(i, textPaint) / 2.F);
            float scaleAlpha = alphaCenter / radius;
            float angleDegrees = (float) (scaleAlpha * 180.F / Math.PI);
            String value = modeNames.get(i);
            float itemX = radius - (float) Math.cos(angle) * radius;
            // Clamps at the x computeItemOffsets gave for the target layout: toward a lower index
            // the item may not pass it going right, otherwise not going left. When idle,
            // targetIndex is -1, so the first branch applies and a MAX_VALUE seed never clamps.
            if (targetIndex <= currentIndex) {
                if (itemX >= itemOffsets.get(i))
                    itemX = itemOffsets.get(i);
            } else {
                if (itemX <= itemOffsets.get(i))
                    itemX = itemOffsets.get(i);
            }

            canvas.translate(itemX, 0.F);
            canvas.scale((float) Math.sin(scaleAlpha), 1.F);
            // Skips an item that lies fully left of the view, whose center angle is outside 0 to
            // 180 degrees, or whose squeezed right edge would pass leftBound, the left edge of the
            // item placed to its right.
            if (itemX + getTextWidth(i, textPaint) * Math.sin(scaleAlpha) < 0
                    || angleDegrees < 0 || angleDegrees > 180 || itemX + getTextWidth(i, textSize) * Math.sin(scaleAlpha) > leftBound) {
                canvas.restore();
                // Positions are recorded only when idle, so taps during an animation use the last
                // settled layout.
                if (!animating) {
                    itemPoints.get(i).set(hiddenX, 0);
                    itemScales.set(i, 0.F);
                }
            } else {
                // The target is pinned at its centered x once it gets there, so it never passes
                // the middle, and gets the tint fading in at highlightAlpha.
                if (animating && i == this.targetIndex) {
                    float oX = (viewWidth - getTextWidth(targetIndex, textPaint)) / 2.F;
                    canvas.save();
                    if (itemX > oX) {
                        canvas.translate(oX - itemX, 0.F);
                        canvas.scale(1.F, 1.F);
                        itemX = oX;
                    }
                    canvas.clipRect(0, 0, getTextWidth(i, textPaint) + margin, viewHeight);
                    canvas.drawText(value, 0xff * 0.0F, currentOY, textPaint);
                    textPaint.setColor(HIGHLIGHT_COLOR);
                    textPaint.setAlpha(highlightAlpha);
                    canvas.drawText(value, 0xff * 0.0F, currentOY, textPaint);
                    textPaint.setColor(NORMAL_COLOR);
                    canvas.restore();
                } else {
                    canvas.clipRect(0, 0, getTextWidth(i, textPaint) + margin, viewHeight);
                    canvas.drawText(value, 0xff * 0.0F, currentOY, textPaint);
                }
                if (!animating) {
                    itemPoints.get(i).set((int) itemX, 0);
                    itemScales.set(i, (float) Math.sin(scaleAlpha));
                }
                canvas.restore();
                lastSize = textPaint.getTextSize();
                // The next item to the left must end before this one starts.
                leftBound = itemX;
            }
        }

        // Clears the left band with the gradient; restoring the layer then composites the faded
        // items onto the view.
        maskPaint.setShader(leftFadeShader);
        maskPaint.setXfermode(dstOutXfermode);
        canvas.drawRect(0, 0, fadeWidth, getHeight(), maskPaint);

        maskPaint.setXfermode(null);
        canvas.restoreToCount(layerId);
        // The right side starts again from the centered item's right edge at its current size.
        textPaint.setTextSize(textSize + textSizeDelta);
        float rightCursor = circumference / 4 + getTextWidth(currentIndex, textPaint) / 2.F + offsetX;

        int rightLayerId = canvas.getSaveCount();
        canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        // Mirrors the left loop outward to the right, but skips items only when they start past
        // the view's width or their center angle leaves 0 to 180 degrees.
        for (int i = currentIndex + 1; i < modeNames.size(); i++) {

            canvas.save();
            if (animating && i == this.targetIndex) {
                textPaint.setTextSize(textSize + (maxTextSizeDelta - textSizeDelta));
            } else {
                textPaint.setTextSize(textSize);
            }
            // rightCursor is the right edge of item i, so the first right item starts one margin
            // past the centered item's right edge.
            rightCursor = rightCursor + getTextWidth(i, textPaint) + margin;

            float angle = (rightCursor - getTextWidth(i, textPaint)) / radius;

            float alphaCenter = (rightCursor - getTextWidth(i, textPaint) / 2.F);
            float scaleAlpha = alphaCenter / radius;
            float angleDegrees = (float) (scaleAlpha * 180.F / Math.PI);

            String value = modeNames.get(i);
            float itemX = radius - (float) Math.cos(angle) * radius;
            // Same clamp toward the target layout as on the left.
            if (targetIndex <= currentIndex) {
                if (itemX >= itemOffsets.get(i))
                    itemX = itemOffsets.get(i);
            } else {
                if (itemX <= itemOffsets.get(i))
                    itemX = itemOffsets.get(i);
            }
            canvas.translate(itemX, 0.F);
            canvas.scale((float) Math.sin(scaleAlpha), 1.F);
            if (itemX > viewWidth || angleDegrees < 0 || angleDegrees > 180) {
                canvas.restore();
                if (!animating) {
                    itemPoints.get(i).set(hiddenX, 0);
                    itemScales.set(i, 0.F);
                }
            } else {
                if (animating && i == this.targetIndex) {
                    float oX = (viewWidth - getTextWidth(targetIndex, textPaint)) / 2.F;
                    canvas.save();
                    // Pinned so the target does not pass the center from the right.
                    if (itemX < oX) {
                        canvas.translate(oX - itemX, 0.F);
                        canvas.scale(1.F, 1.F);
                        itemX = oX;
                    }
                    canvas.clipRect(0, 0, getTextWidth(i, textPaint) + margin, viewHeight);
                    canvas.drawText(value, 0xff * 0.0F, currentOY, textPaint);
                    textPaint.setColor(HIGHLIGHT_COLOR);
                    textPaint.setAlpha(highlightAlpha);
                    canvas.drawText(value, 0xff * 0.0F, currentOY, textPaint);
                    textPaint.setColor(NORMAL_COLOR);
                    canvas.restore();
                } else {
                    canvas.clipRect(0, 0, getTextWidth(i, textPaint) + margin, viewHeight);
                    canvas.drawText(value, 0xff * 0.0F, currentOY, textPaint);
                }
                canvas.restore();
                if (!animating) {
                    itemPoints.get(i).set((int) itemX, 0);
                    itemScales.set(i, (float) Math.sin(scaleAlpha));
                }
                canvas.save();
                canvas.translate(itemX + getTextWidth(i, textSize) * (float) Math.sin(scaleAlpha), 0.F);
                canvas.restore();
            }
        }

        // Fades the right band the same way, clear at width minus fadeWidth and opaque at the
        // edge.
        maskPaint.setShader(rightFadeShader);
        maskPaint.setXfermode(dstOutXfermode);
        canvas.drawRect(getWidth() - fadeWidth, 0, getWidth(), getHeight(), maskPaint);

        maskPaint.setXfermode(null);
        canvas.restoreToCount(rightLayerId);
    }

    /**
     * Built by scheduleSelect for one target; it fills itemOffsets on construction and starts the
     * slide when run.
     */
    private class IndicatorSelectorRunnable implements Runnable {
        private int modeId;

        IndicatorSelectorRunnable(int id) {
            Logger.debug(TAG, "IndicatorSelecorRunnable ,modeId :" + id);
            modeId = id;
            computeItemOffsets(modeId);
        }

        @Override
        public void run() {
            // offset is the arc shift that centers modeId: widths plus margins of the items
            // between, less half the gap between the current width at textSize and the target's
            // enlarged width. Example: current 2, target 1, item 2 at 100 px, margin 24, target 90
            // px gives 124 - 5 = 119, moving items right.
            int offset;
            if (currentIndex > modeId) {
                int start = 0;
                for (int i = modeId + 1; i <= currentIndex; i++) {
                    start += getTextWidth(i, textSize) + margin;
                }
                offset = start - (getTextWidth(currentIndex, textSize) - getTextWidth(modeId, textSize + textSizeDelta)) / 2;

            } else {
                // Toward a higher index the sum is negative, so the strip shifts left.
                int start = 0;
                for (int i = currentIndex; i < modeId; i++) {
                    start -= getTextWidth(i, textSize) + margin;
                }

                offset = start + (getTextWidth(currentIndex, textSize) - getTextWidth(modeId, textSize + textSizeDelta)) / 2;
            }

            Logger.debug(TAG, "IndicatorSelecorRunnable run, offset:" + offset + ",mModeId:" + modeId + ",mCurrentModeIndicatorIndex:" + currentIndex);

        // Ending the previous animator runs its end callback at once, which sets currentIndex to
        // its target and may replay a queued request.
        if (animator != null && animator.isRunning()) {
            Logger.debug(TAG, "IndicatorSelectorRunnable mAnimatorSet is Runnaing, end immediately.");
            animator.end();
            animator = null;
        }
            // With no shift or the same index, the view only redraws; the listener is not called
            // and currentIndex stays.
            if (offset != 0 && currentIndex != modeId) {
                // Only the fraction from 0 to 1 over 350 ms is used; the int values are never
                // read.
                animator = ValueAnimator.ofInt(0, 1);
                animator.setDuration(350);

                animator.setInterpolator(new PathInterpolator(BezierPath.createBezierPath(
                    new PointF(0.111F, 0.033F), new PointF(0.130F, 0.228F), new PointF(0.167F, 0.381F), new PointF(0.307F, 0.986F), new PointF(0.339F, 1.000F))));

                final int finalOffset = offset;
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // At fraction 0.5 with offset 119 this gives offsetX 59, highlightAlpha
                        // 127 and textSizeDelta 4.
                        offsetX = (int) (animation.getAnimatedFraction() * finalOffset);
                        highlightAlpha = (int) (animation.getAnimatedFraction() * fullAlpha);
                        textSizeDelta = (int) ((1.0F - animation.getAnimatedFraction()) * maxTextSizeDelta);
                        invalidate();
                    }
                });

                animator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        Logger.debug(TAG, "onAnimationStart");
                        // The listener hears the target's name here, while currentIndex still
                        // points at the old item.
                        animating = true;
                        if(onItemSelectedListener != null) {
                            onItemSelectedListener.onItemSelected(modeNames.get(modeId));
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Logger.debug(TAG, "onAnimationEnd");

                        // Settles on the target and returns every animated value to idle before
                        // any replay.
                        currentIndex = modeId;
                        targetIndex = -1;
                        animating = false;
                        offsetX = 0;
                        textSizeDelta = maxTextSizeDelta;
                        highlightAlpha=0;
                        // Only the newest queued request is replayed, through snapToTab; the queue
                        // is cleared first.
                        if (!pendingTransitions.isEmpty()) {
                            int next = pendingTransitions.get(pendingTransitions.size() - 1);
                            pendingTransitions.clear();
                            snapToTab(next, false);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        Logger.debug(TAG, "onAnimationCancel");

                        // Settles the same way but leaves the queue untouched.
                        currentIndex = modeId;
                        targetIndex = -1;
                        animating = false;
                        offsetX = 0;
                        textSizeDelta = maxTextSizeDelta;
                        highlightAlpha = 0;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                });
                animator.start();

            } else {
                invalidate();
            }
        }
    }

    /**
     * Lays out the strip as onDraw would with modeId centered, storing each item's projected left
     * x in itemOffsets. modeId is measured at textSize plus the current textSizeDelta, others at
     * textSize. Nothing is stored for an empty list or negative id; radius must already be set by
     * layout.
     */
    private void computeItemOffsets(int modeId) {
        if (modeNames.size() == 0 || modeId < 0) {
            return;
        }
        Paint TextPaint = new Paint();
        TextPaint.setTextSize(textSize + textSizeDelta);
        // Same centered x that onDraw uses for currentOX.
        float currentOX = (viewWidth - getTextWidth(modeId, TextPaint)) / 2.F;
        itemOffsets.set(modeId, currentOX);
        /* left area */
        float leftCursor = circumference / 4 + getTextWidth(modeId, TextPaint) / 2.F;

        Paint lastTextPaint = new Paint(TextPaint);
        Paint currentTextPaint = new Paint();
        for (int i = modeId - 1; i >= 0; i--) {
            currentTextPaint.setTextSize(textSize);
            // Steps past item i+1 at its size (enlarged for the target, textSize after) and one
            // margin, as onDraw does.
            leftCursor = leftCursor - getTextWidth(i + 1, lastTextPaint) - margin;

            float angle = (leftCursor - getTextWidth(i, currentTextPaint)) / radius;
            float itemX = radius - (float) Math.cos(angle) * radius;
            itemOffsets.set(i, itemX);
            lastTextPaint.setTextSize(currentTextPaint.getTextSize());
        }
           /* right area */
        currentTextPaint.setTextSize(textSize + textSizeDelta);
        // The right side also adds offsetX, which is 0 when no animation is running.
        float rightCursor = circumference / 4 + getTextWidth(modeId, currentTextPaint) / 2.F + offsetX;
        for (int i = modeId + 1; i < modeNames.size(); i++) {
            currentTextPaint.setTextSize(textSize);
            rightCursor = rightCursor + getTextWidth(i, currentTextPaint) + margin;

            float angle = (rightCursor - getTextWidth(i, currentTextPaint)) / radius;
            float itemX = radius - (float) Math.cos(angle) * radius;
            itemOffsets.set(i, itemX);
        }
    }
}
