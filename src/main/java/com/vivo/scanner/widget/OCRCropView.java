/*
 * Draws an adjustable four-corner selection over a rectangular area: a mask covers everything
 * outside the quadrilateral, its edge is stroked and each corner gets a round handle. setCropRect
 * fixes the allowed area and resets the corners to it, and buildPath must have run before anything
 * is drawn. setRegion and getRegion exchange corners relative to the area's top-left, and
 * setRegion animates to the new shape. On ACTION_DOWN, onTouchEvent grabs a corner, an edge or the
 * interior, then routes each ACTION_MOVE to moveCorner or dragCorner, moveEdge or moveAll; these
 * keep corners inside the area, and the first three refuse some moves that would leave the shape
 * non-convex or too small. ACTION_UP copies the result into DataManager, and while an animation
 * runs the intercept flag blocks editing.
 */
package com.vivo.scanner.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.scanner.R;
import com.vivo.scanner.util.BitmapUtil;
import com.vivo.scanner.util.DataManager;
import com.vivo.scanner.util.PointEvaluator;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.ScreenUtils;

public class OCRCropView extends View implements RegionSelector {
    private static final String TAG = "OCRCropView";
    /**
     * Set while a region animation runs or through setIntercept; while true, onTouchEvent consumes
     * every event without touching the corners.
     */
    private boolean intercept = false;
    private boolean interceptTouchInBound = false;
    private boolean showAngle = false;

    /**
     * Corners in view coordinates, ordered top-left, top-right, bottom-right, bottom-left as
     * setCropRect lays them out; edge i runs from corner i to corner (i + 1) % 4, and the insets
     * in onDraw and drawOutline depend on this order.
     */
    private Point[] corners = new Point[4];
    private int cornerOffset = ScreenUtils.dp2px(getContext(), 0F);

    private int outlineColor = getResources().getColor(R.color.crop_outline_color);
    private int strokeWidth = ScreenUtils.dp2px(getContext(), 2F);
    private int pointRadius = ScreenUtils.dp2px(getContext(), 6F);
    private int lineOffset = ScreenUtils.dp2px(getContext(), 0F);
    private int maskColor = getResources().getColor(R.color.mask_color);
    private int pointColor = getResources().getColor(R.color.crop_outline_color);

    // default corner touch radius, 14dp
    private int pointTouchRadius = ScreenUtils.dp2px(getContext(), 14F);

    /**
     * width, height, left and top describe the allowed area from setCropRect; every clamp keeps
     * corners within left..left+width and top..top+height, and getRegion/setRegion convert
     * relative to left and top.
     */
    private int width;
    private int height;
    private int left;
    private int top;
    /**
     * Chosen on ACTION_DOWN and reset on ACTION_UP; touchedPoint and touchedLine hold the index of
     * the grabbed corner or edge, or -1.
     */
    private int touchState = -1;
    private int touchedLine = -1;
    private int touchedPoint = -1;
    /**
     * Last pointer position, refreshed after each move so that moveEdge and moveAll apply
     * per-event increments rather than the total distance from the down point.
     */
    private int touchDownX;
    private int touchDownY;
    private float halfStroke = 0;

    /**
     * Smallest allowed side or corner distance, computed in initAttributes and used by
     * isValidHorizontal, isValidVertical and isQuadLargeEnough.
     */
    private float minSide;
    // full bounds of the crop area, the mask is drawn inside it
    private Path cropPath = new Path();
    private Path maskPath;
    private Path outlinePath;
    private RectF bounds;

    private Paint paint;
    private AnimatorSet animatorSet;
    private boolean needDraw;

    private boolean animate;
    private boolean changeWithRect = false;

    /**
     * When true, corner drags go through dragCorner, which keeps the shape an axis-aligned
     * rectangle; otherwise moveCorner moves one corner on its own.
     */
    @Override
    public void setChangeWithRect(boolean changeWithRect) {
        this.changeWithRect = changeWithRect;
    }

    public OCRCropView(Context context) {
        this(context, null);
    }

    public OCRCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OCRCropView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPath = new Path();
        outlinePath = new Path();
        bounds = new RectF();
        // Corners start at cornerOffset (0 px) and only take real positions once setCropRect or
        // setRegion runs.
        for (int i = 0; i < 4; ++i) {
            corners[i] = new Point(cornerOffset, cornerOffset);
        }

        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        // Attributes are read by position 0 to 6 in the order outline color, stroke width, point
        // radius, line offset, mask color, point color and point touch radius; each falls back to
        // its field default, except the line offset, which falls back to 0.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.OCRCropView);
        outlineColor = a.getColor(0, outlineColor);
        strokeWidth = (int) a
                .getDimension(1, strokeWidth);
        pointRadius = (int) a
                .getDimension(2, pointRadius);
        lineOffset = (int) a.getDimension(3,
                0F);
        maskColor = a.getColor(4, maskColor);
        pointColor = a.getColor(5, pointColor);
        pointTouchRadius = (int) a.getDimension(6, pointTouchRadius);
        // Half the stroke width is the inset that keeps the outline and handles inside the corner
        // positions.
        halfStroke = strokeWidth / 2f;

        // For example, a 6 px stroke and a 42 px touch radius give minSide = 6 + 84 + 20 = 110 px.
        minSide = halfStroke * 2 + pointTouchRadius * 2 + 20;
        a.recycle();

        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setDither(true);
    }


    /**
     * Adds a closed rectangle to cropPath; onDraw draws nothing while cropPath is empty, so this
     * must run before the view shows anything.
     */
    public void buildPath(int left, int top, int right, int bottom) {
        cropPath.moveTo(left, top);
        cropPath.lineTo(right, top);
        cropPath.lineTo(right, bottom);
        cropPath.lineTo(left, bottom);
        cropPath.lineTo(left, top);
        cropPath.close();
    }

    /**
     * Sets the allowed area and snaps all four corners to its rectangle; only the animate case
     * triggers a redraw here.
     */
    public void setCropRect(int left, int top, int right, int bottom, boolean animate) {
        width = right - left;
        height = bottom - top;
        this.animate = animate;
        this.left = left;
        this.top = top;
        corners[0].x = left;
        corners[0].y = top;
        corners[1].x = right;
        corners[1].y = top;
        corners[2].x = right;
        corners[2].y = bottom;
        corners[3].x = left;
        corners[3].y = bottom;

        if (animate) {
            invalidate();
        }
    }

    // when set, a tap inside the region does not notify the click listener
    public void setInterceptTouchInBound(boolean interceptTouchInBound) {
        this.interceptTouchInBound = interceptTouchInBound;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.debug(TAG, "onTouchEvent");
        // While intercepted, every event is consumed; a press strictly inside the quad is reported
        // as a click unless interceptTouchInBound is set, and nothing is dragged either way.
        if (!interceptTouchInBound && intercept) {
            if (clickRectListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                if (isInsideQuad((int) event.getX(), (int) event.getY())) {
                    if (clickRectListener != null) {
                        clickRectListener.onClickRect();
                    }
                    return true;
                }
            }
            return true;
        }

        if (intercept) {
            return true;
        }
        // touch states: 1 on a corner, 2 on an edge, 3 inside the region, -1 outside
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Hit tests run in priority order corner, edge, interior, so a press near a corner
                // grabs the corner even though it also lies within an edge's 60 px band.
                touchedPoint = -1;
                touchedLine = -1;
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();

                if (isTouchOnPoint((int) event.getX(), (int) event.getY())) {
                    Logger.debug(TAG, "isTouchOnPoint");
                    touchState = 1;
                    break;
                }

                if (isTouchOnLine((int) event.getX(), (int) event.getY())) {
                    Logger.debug(TAG, "isTouchOnLine");
                    touchState = 2;
                    break;
                }

                if (isInsideQuad((int) event.getX(), (int) event.getY())) {
                    Logger.debug(TAG, "isTouchOnBounds");
                    touchedPoint = -1;
                    touchedLine = -1;
                    touchState = 3;
                    break;
                }

                touchedPoint = -1;
                touchedLine = -1;
                touchState = -1;

                break;

            case MotionEvent.ACTION_MOVE:
                if (touchState == 1) {
                    Logger.debug(TAG, "touch_state: TOUCH_IN_POINT");
                    if (changeWithRect) {
                        dragCorner(event);
                    } else {
                        moveCorner(event);
                    }

                } else if (touchState == 2) {
                    Logger.debug(TAG, "touch_state: TOUCH_ON_LINE");
                    moveEdge(event);
                } else if (touchState == 3) {
                    Logger.debug(TAG, "touch_state: TOUCH_IN_BOUNDS");
                    moveAll(event);
                }

                // Redraws on every move, even when the move was refused and the corners did not
                // change.
                invalidate();
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();
                break;

            case MotionEvent.ACTION_UP:
                // Any gesture that grabbed a target counts as one adjustment, even without
                // movement, and the area-relative corners are stored through DataManager.
                if (touchState != -1) {
                    DataManager.getInstance(0).setAdjustState(DataManager.getInstance(0).getAdjustState() + 1);
                    DataManager.getInstance(0).setCorners(getRegion());
                }
                touchState = -1;
                touchDownX = 0;
                touchDownY = 0;
                break;
        }
        return true;
    }

    /**
     * 将被按下的角点移动到触摸位置，前提是四边形仍保持凸形（对角线相交）。
     *
     * @param event motion event
     */
    private void moveCorner(MotionEvent event) {
        // 左上角触点
        if (touchedPoint == 0) {
            // The corners are passed in rotated order with the candidate in the dragged corner's
            // slot, so the check tests the new shape; for example, with a 100..400 by 100..500
            // rectangle, dragging the top-left corner to (500, 300) fails and the corner stays
            // where it was.
            if (isSegmentsCrossing(corners[1], corners[2], corners[3], new Point((int) event.getX(), (int) event.getY()))) {

                // Clamping happens after the convexity test, which used the unclamped touch
                // position.
                corners[touchedPoint].x = clampX((int) event.getX(), 0);
                corners[touchedPoint].y = clampY((int) event.getY(), 0);
            }
        } else if (touchedPoint == 1) {
            // 右上角触点
            if (isSegmentsCrossing(corners[2], corners[3], corners[0], new Point((int) event.getX(), (int) event.getY()))) {
                corners[touchedPoint].x = clampX((int) event.getX(), 0);
                corners[touchedPoint].y = clampY((int) event.getY(), 0);
            }
        } else if (touchedPoint == 2) {
            // 右下角触点
            if (isSegmentsCrossing(corners[3], corners[0], corners[1], new Point((int) event.getX(), (int) event.getY()))) {
                corners[touchedPoint].x = clampX((int) event.getX(), 0);
                corners[touchedPoint].y = clampY((int) event.getY(), 0);
            }
        } else if (touchedPoint == 3) {
            // 左下角触点
            if (isSegmentsCrossing(corners[0], corners[1], corners[2], new Point((int) event.getX(), (int) event.getY()))) {
                corners[touchedPoint].x = clampX((int) event.getX(), 0);
                corners[touchedPoint].y = clampY((int) event.getY(), 0);
            }
        }
    }

    private void dragCorner(MotionEvent event) {
        // The target is clamped into the area first; every branch below then changes only the
        // grabbed corner and its two neighbours, so opposite sides stay parallel to the axes.
        Point temp = new Point(clampX((int) event.getX(), 0),
                clampY((int) event.getY(), 0));

        //左上角
        if (touchedPoint == 0) {
            // If the target is below the bottom edge, only the left side follows horizontally; if
            // it is right of the right edge, only the top follows vertically, so a drag past the
            // opposite side still moves the other axis.
            if (temp.y >= corners[3].y && isValidHorizontal(new Point(temp.x, corners[0].y), corners[1])) {
                Logger.debug(TAG, "onTouchPoint->enter temp.y");
                corners[0].x = temp.x;
                corners[3].x = temp.x;
            } else if (temp.x >= corners[1].x && isValidVertical(new Point(corners[0].x, temp.y), corners[3])) {
                Logger.debug(TAG, "onTouchPoint->enter temp.x");
                corners[0].y = temp.y;
                corners[1].y = temp.y;
            }
            //如果四边之间能够构成四边形则设置四边新的坐标
            if (isValidHorizontal(new Point(temp.x, corners[0].y), corners[1])
                    && isValidVertical(new Point(corners[0].x, temp.y), corners[3])
                    && isSegmentsCrossing(temp, corners[1], corners[2], corners[3])) {
                Logger.debug(TAG, "onTouchPoint->enter if");
                corners[0].x = temp.x;
                corners[0].y = temp.y;
                // Example: the rectangle (100,100)-(400,500) dragged to (150,150) passes every
                // test, so corner 0 becomes (150,150), corner 3 moves to x 150 and corner 1 to y
                // 150.
                corners[3].x = corners[0].x;
                corners[1].y = corners[0].y;
            }
            //右上角
        } else if (touchedPoint == 1) {
            // Mirror of the top-left case: the target below the bottom edge moves only the right
            // side, and the target left of the left edge moves only the top.
            if (temp.y >= corners[2].y && isValidHorizontal(corners[0], new Point(temp.x, corners[1].y))) {
                corners[1].x = temp.x;
                corners[2].x = temp.x;
            } else if (temp.x <= corners[0].x && isValidVertical(new Point(corners[1].x, temp.y), corners[2])) {
                corners[1].y = temp.y;
                corners[0].y = temp.y;
            }
            if (isValidHorizontal(corners[0], new Point(temp.x, corners[1].y))
                    && isValidVertical(new Point(corners[1].x, temp.y), corners[2])
                    && isSegmentsCrossing(corners[0], temp, corners[2], corners[3])) {
                corners[1].x = temp.x;
                corners[1].y = temp.y;
                corners[2].x = corners[1].x;
                corners[0].y = corners[1].y;
            }
            //右下角
        } else if (touchedPoint == 2) {
            // For the bottom-right corner, the target above the top edge moves only the right
            // side, and the target left of the left edge moves only the bottom.
            if (temp.y <= corners[1].y && isValidHorizontal(corners[3], new Point(temp.x, corners[2].y))) {
                corners[1].x = temp.x;
                corners[2].x = temp.x;
            } else if (temp.x <= corners[3].x && isValidVertical(corners[1], new Point(corners[2].x, temp.y))) {
                corners[2].y = temp.y;
                corners[3].y = temp.y;
            }
            if (isValidHorizontal(corners[3], new Point(temp.x, corners[2].y))
                    && isValidVertical(corners[1], new Point(corners[2].x, temp.y))
                    && isSegmentsCrossing(corners[0], corners[1], temp, corners[3])) {
                corners[2].x = temp.x;
                corners[2].y = temp.y;
                corners[1].x = corners[2].x;
                corners[3].y = corners[2].y;
            }
            //左下角
        } else if (touchedPoint == 3) {
            // For the bottom-left corner, the target above the top edge moves only the left side,
            // and the target right of the right edge moves only the bottom.
            if (temp.y <= corners[0].y && isValidHorizontal(new Point(temp.x, corners[3].y), corners[2])) {
                corners[0].x = temp.x;
                corners[3].x = temp.x;
            } else if (temp.x >= corners[2].x && isValidVertical(corners[0], new Point(corners[3].x, temp.y))) {
                corners[3].y = temp.y;
                corners[2].y = temp.y;
            }
            if (isValidHorizontal(new Point(temp.x, corners[3].y), corners[2])
                    && isValidVertical(corners[0], new Point(corners[3].x, temp.y))
                    && isSegmentsCrossing(corners[0], corners[1], corners[2], temp)) {
                corners[3].x = temp.x;
                corners[3].y = temp.y;
                corners[0].x = corners[3].x;
                corners[2].y = corners[3].y;
            }
        }
    }

    /**
     * Both checks need the points in screen order (start left of or above end) and at least
     * minSide apart; dragCorner passes points that share a y or an x, so the distance equals the
     * side length.
     */
    private boolean isValidHorizontal(Point start, Point end) {
        return distance(start, end) >= minSide && start.x < end.x;
    }

    private boolean isValidVertical(Point start, Point end) {
        return distance(start, end) >= minSide && start.y < end.y;
    }

    /**
     * Moves both endpoints of the grabbed edge by the latest increment: the top and bottom edges
     * move only vertically, the left and right edges only horizontally. Work is done on copies, so
     * the real corners change only when the result passes isQuadLargeEnough.
     */
    private void moveEdge(MotionEvent event) {
        int deltaX = (int) (event.getX() - touchDownX);
        int deltaY = (int) (event.getY() - touchDownY);

        if (touchedLine == 0) {
            Point p1 = new Point(corners[0]);
            Point p2 = new Point(corners[1]);
            clampEdge(p1, p2, 0, deltaY);

            // Example: top edge (100,100)-(400,100) over bottom corners at y 500; moving it to y
            // 130 leaves 370 px distances and is kept, while moving it to y 420 leaves 80 px,
            // below a 110 px minSide, and is refused.
            if (isQuadLargeEnough(p1, p2, corners[2], corners[3])) {
                corners[0].set(p1.x, p1.y);
                corners[1].set(p2.x, p2.y);
            }
        } else if (touchedLine == 1) {
            Point p1 = new Point(corners[1]);
            Point p2 = new Point(corners[2]);
            clampEdge(p1, p2, deltaX, 0);

            if (isQuadLargeEnough(p1, p2, corners[3], corners[0])) {
                corners[1].set(p1.x, p1.y);
                corners[2].set(p2.x, p2.y);
            }
        } else if (touchedLine == 2) {
            Point p1 = new Point(corners[2]);
            Point p2 = new Point(corners[3]);
            clampEdge(p1, p2, 0, deltaY);

            if (isQuadLargeEnough(p1, p2, corners[0], corners[1])) {
                corners[2].set(p1.x, p1.y);
                corners[3].set(p2.x, p2.y);
            }
        } else if (touchedLine == 3) {
            Point p1 = new Point(corners[3]);
            Point p2 = new Point(corners[0]);
            clampEdge(p1, p2, deltaX, 0);

            if (isQuadLargeEnough(p1, p2, corners[1], corners[2])) {
                corners[3].set(p1.x, p1.y);
                corners[0].set(p2.x, p2.y);
            }
        }
    }

    /**
     * A delta component becomes 0 if either endpoint would leave the area, so the edge moves as a
     * rigid segment and never bends.
     */
    private void clampEdge(Point p1, Point p2, int deltaX, int deltaY) {
        if ((p1.x + deltaX < left)) {
            deltaX = 0;
        }

        if ((p1.x + deltaX > width + left)) {
            deltaX = 0;
        }

        if ((p1.y + deltaY < top)) {
            deltaY = 0;
        }

        if ((p1.y + deltaY > height + top)) {
            deltaY = 0;
        }

        if ((p2.x + deltaX < left)) {
            deltaX = 0;
        }

        if ((p2.x + deltaX > width + left)) {
            deltaX = 0;
        }

        if ((p2.y + deltaY < top)) {
            deltaY = 0;
        }

        if (p2.y + deltaY > height + top) {
            deltaY = 0;
        }

        p1.x += deltaX;
        p1.y += deltaY;

        p2.x += deltaX;
        p2.y += deltaY;
    }

    /**
     * Translates all four corners rigidly; each axis is zeroed on its own if any corner would
     * leave the area. For example, with left 0, width 1000 and corners spanning x 50..900, deltaX
     * -60 becomes 0 while deltaY still applies.
     */
    private void moveAll(MotionEvent event) {
        int deltaX = (int) (event.getX() - touchDownX);
        int deltaY = (int) (event.getY() - touchDownY);

        for (int i = 0; i < 4; i++) {
            if ((corners[i].x + deltaX < left)) {
                deltaX = 0;
            }

            if ((corners[i].x + deltaX > width + left)) {
                deltaX = 0;
            }

            if ((corners[i].y + deltaY < top)) {
                deltaY = 0;
            }

            if ((corners[i].y + deltaY > height + top)) {
                deltaY = 0;
            }
        }

        for (int i = 0; i < 4; i++) {
            corners[i].x += deltaX;
            corners[i].y += deltaY;
        }
    }

    /**
     * Returns true when both moved endpoints are at least minSide from both other corners; the
     * smallest of the four distances decides.
     */
    private boolean isQuadLargeEnough(Point validP1, Point validP2, Point p2, Point p3) {
        double distance1 = distance(validP1, p2);
        double distance2 = distance(validP1, p3);
        double distance3 = distance(validP2, p2);
        double distance4 = distance(validP2, p3);

        double minDistance = Math.min(Math.min(distance1, distance2), Math.min(distance3, distance4));
        return minDistance >= minSide;
    }

    /**
     * Callers pass deltaX 0, so this clamps x into left..left+width; clampY does the same for y.
     */
    private int clampX(int x, int deltaX) {
        if ((x + deltaX < left)) {
            return left;
        } else if ((x + deltaX > width + left)) {
            return width + left;
        }

        return x + deltaX;
    }

    private int clampY(int y, int deltaY) {
        if ((y + deltaY < top)) {
            return top;
        } else if ((y + deltaY > height + top)) {
            return height + top;
        }

        return y + deltaY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cropPath.isEmpty()) {
            return;
        }

        //挖掉裁剪部分的路径并设置显示
        outlinePath.reset();
        // This path is the current quad at the exact corner positions and is used only as the hole
        // cut out of the mask.
        outlinePath.moveTo(corners[0].x, corners[0].y);
        outlinePath.lineTo(corners[1].x, corners[1].y);
        outlinePath.lineTo(corners[2].x, corners[2].y);
        outlinePath.lineTo(corners[3].x, corners[3].y);
        outlinePath.lineTo(corners[0].x, corners[0].y);
        outlinePath.close();

        if (needDraw) {
            // drawMask must come first because drawOutline resets outlinePath and rebuilds it
            // inset.
            drawMask(canvas);
            drawOutline(canvas, 0, 0);

            paint.setColor(pointColor);
            paint.setStyle(Paint.Style.FILL);
            // Forces the handles to be opaque whatever alpha pointColor carries.
            paint.setAlpha(255);

            // Each handle centre is pulled halfStroke toward the interior, with the sign chosen by
            // that corner's position in the top-left, top-right, bottom-right, bottom-left order.
            canvas.drawCircle(corners[0].x + halfStroke,
                    corners[0].y + halfStroke, pointRadius, paint);
            canvas.drawCircle(corners[1].x - halfStroke,
                    corners[1].y + halfStroke, pointRadius, paint);
            canvas.drawCircle(corners[2].x - halfStroke,
                    corners[2].y - halfStroke, pointRadius, paint);
            canvas.drawCircle(corners[3].x + halfStroke,
                    corners[3].y - halfStroke, pointRadius, paint);
        } else {
            // With needDraw false the view hides itself on the first draw; setNeedDraw(true) alone
            // does not make it visible again.
            setVisibility(GONE);
        }
    }

    private void drawMask(Canvas canvas) {
        // The mask is the area rectangle minus the quad, so the region outside the selection is
        // tinted and the inside stays clear.
        maskPath.set(cropPath);
        maskPath.op(outlinePath, Path.Op.DIFFERENCE);
        paint.setColor(maskColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(maskPath, paint);
    }

    private void drawOutline(Canvas canvas, int offsetX, int offsetY) {
        paint.setColor(outlineColor);
        paint.setStyle(Paint.Style.STROKE);
        this.outlinePath.reset();
        // The outline is inset by halfStroke at each corner so that a stroke centred on this path
        // stays within the corner positions.
        this.outlinePath.moveTo(corners[0].x + halfStroke + offsetX,
                corners[0].y + offsetY + halfStroke);
        this.outlinePath.lineTo(corners[1].x - halfStroke - offsetX,
                 corners[1].y + offsetY + halfStroke);
        this.outlinePath.lineTo(corners[2].x - halfStroke - offsetX,
                corners[2].y - offsetY - halfStroke);
        this.outlinePath.lineTo(corners[3].x + halfStroke + offsetX,
                corners[3].y - offsetY - halfStroke);
        this.outlinePath.lineTo(corners[0].x + halfStroke + offsetX,
                corners[0].y + offsetY + halfStroke);
        this.outlinePath.close();
        canvas.drawPath(this.outlinePath, paint);
    }

    @Override
    public void setRegion(Point[] points) {
        // Incoming points are relative to the area's top-left, like getRegion's output, and are
        // shifted into view coordinates in place, so the caller's array is changed.
        for (int i = 0; i < 4; ++i) {
            points[i].x += left;
            points[i].y += top;
        }

        // If BitmapUtil.isSamePoints reports that the corners already match, the else branch only
        // notifies and redraws.
        if (!BitmapUtil.isSamePoints(corners, points)) {
            // The animator set is rebuilt for every new region.
            if (animatorSet != null) {
                // Listeners are removed before cancel so that the old set's end callback cannot
                // clear intercept or report completion for a region that is being replaced.
                animatorSet.removeAllListeners();
                animatorSet.cancel();
                animatorSet = null;
            }
            if (animatorSet == null) {
                animatorSet = new AnimatorSet();
                // Each corner has its own animator that writes the interpolated Point into
                // corners[i]; the four run together, so the shape morphs as a whole.
                ValueAnimator corner0Animator = ValueAnimator
                        .ofObject(new PointEvaluator(), corners[0], points[0]);
                corner0Animator
                        .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Point point = (Point) animation.getAnimatedValue();
                                corners[0].set(point.x, point.y);
                                invalidate();
                            }
                        });
                ValueAnimator corner1Animator = ValueAnimator
                        .ofObject(new PointEvaluator(), corners[1], points[1]);
                corner1Animator
                        .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Point point = (Point) animation.getAnimatedValue();
                                corners[1].set(point.x, point.y);
                                invalidate();
                            }
                        });
                ValueAnimator corner2Animator = ValueAnimator
                        .ofObject(new PointEvaluator(), corners[2], points[2]);
                corner2Animator
                        .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Point point = (Point) animation.getAnimatedValue();
                                corners[2].set(point.x, point.y);
                                invalidate();
                            }
                        });

                ValueAnimator corner3Animator = ValueAnimator
                        .ofObject(new PointEvaluator(), corners[3], points[3]);
                corner3Animator
                        .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Point point = (Point) animation.getAnimatedValue();
                                corners[3].set(point.x, point.y);
                                invalidate();
                            }
                        });
                animatorSet.playTogether(corner0Animator, corner1Animator,
                        corner2Animator, corner3Animator);
                // Runs for 500 ms with fast-out-slow-in easing.
                animatorSet.setInterpolator(new FastOutSlowInInterpolator());
                animatorSet.setDuration(500L);
            }
            // Editing is blocked while the animation runs; at the end intercept is cleared and the
            // listener is told the region is in place.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    intercept = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    intercept = false;
                    if (animationEndListener != null) {
                        animationEndListener.onDone();
                    }
                }
            });
            animatorSet.start();
        } else {
            if (animationEndListener != null) {
                animationEndListener.onDone();
            }
            invalidate();
        }
    }

    public void setNeedDraw(boolean need) {
        needDraw = need;
    }

    @Override
    public Point[] getRegion() {
        // Returns new Points relative to left and top, so changes to the result do not move the
        // corners.
        Point[] result = new Point[4];
        for (int i = 0; i < 4; i++) {
            result[i] = new Point();
            result[i].x = corners[i].x - left;
            result[i].y = corners[i].y - top;
        }
        return result;
    }

    private boolean isTouchOnPoint(int eventX, int eventY) {
        // The hit radius is twice pointTouchRadius (84 px for a 42 px radius), and the first
        // corner in index order within that range wins.
        for (int i = 0; i < 4; i++) {
            double distance = Math.sqrt(Math.pow((corners[i].x - eventX), 2)
                    + Math.pow((corners[i].y - eventY), 2));
            if (distance <= pointTouchRadius * 2) {
                Logger.debug("point", "touch point" + i);
                touchedPoint = i;
                return true;
            }
        }
        return false;
    }

    private boolean isTouchOnLine(int eventX, int eventY) {
        // Edges are tested in index order against a fixed 60 px band in raw pixels, independent of
        // screen density.
        if (distanceToLine(corners[0], corners[1], new Point(eventX, eventY)) <= 60) {
            Logger.debug(TAG, "touch line 0");
            touchedLine = 0;
            return true;
        }

        if (distanceToLine(corners[1], corners[2], new Point(eventX, eventY)) <= 60) {
            Logger.debug(TAG, "touch line 1");
            touchedLine = 1;
            return true;
        }

        if (distanceToLine(corners[2], corners[3], new Point(eventX, eventY)) <= 60) {
            Logger.debug(TAG, "touch line 2");
            touchedLine = 2;
            return true;
        }

        if (distanceToLine(corners[3], corners[0], new Point(eventX, eventY)) <= 60) {
            Logger.debug(TAG, "touch line 3");
            touchedLine = 3;
            return true;
        }

        touchedLine = -1;
        return false;
    }

    /**
     * 点p到线段A,B的距离
     *
     * @param A 线段的起点
     * @param B 线段的终点
     * @param p 点的位置
     */
    private double distanceToLine(Point A, Point B, Point p) {
        double a, b, c, distance;
        a = distance(A, B);
        b = distance(A, p);
        c = distance(B, p);

        // 如果P与A或B重合，返回0
        if (c <= 0.000001 || b <= 0.000001) {
            distance = 0;
            return distance;
        }

        //如果线段退化成一个点，p到线段的距离即是p到该点的距离
        if (a <= 0.000001) {
            distance = b;
            return distance;
        }

        //余弦定理，如果A处是钝角或直角，则距离为p到A的距离
        if (c * c >= a * a + b * b) {
            distance = b;
            return distance;
        }

        //余弦定理，如果B处是钝角或直角，则距离为p到B的距离
        if (b * b >= a * a + c * c) {
            distance = c;
            return distance;
        }

        // Heron's formula gives the triangle area s, and the height is 2s / a. Example: A(0,0),
        // B(4,0), p(2,3) gives a = 4, b = c ≈ 3.606, p0 ≈ 5.606, s ≈ 6, distance 3.
        double p0 = (a + b + c) / 2;
        double s = Math.sqrt((p0 - a) * p0 * (p0 - c) * (p0 - b));
        //点到直线的距离
        distance = s * 2 / a;

        return distance;
    }

    /**
     * Euclidean distance, squaring int differences before the square root.
     */
    private double distance(Point start, Point end) {
        int disX = start.x - end.x;
        int disY = start.y - end.y;
        return Math.sqrt((disX * disX) + (disY * disY));
    }

    private boolean isInsideQuad(int x, int y) {
        Point p1 = corners[0];
        Point p2 = corners[1];
        Point p3 = corners[2];
        Point p4 = corners[3];
        // Each r is the cross product of an edge with the vector from its start to (x, y); all
        // four of one sign put the point strictly on the same side of every edge, which for a
        // convex quad means inside in either winding. A point on an edge gives 0 and counts as
        // outside.
        int r1 = (p2.x - p1.x) * (y - p1.y) - (p2.y - p1.y) * (x - p1.x);
        int r2 = (p3.x - p2.x) * (y - p2.y) - (p3.y - p2.y) * (x - p2.x);
        int r3 = (p4.x - p3.x) * (y - p3.y) - (p4.y - p3.y) * (x - p3.x);
        int r4 = (p1.x - p4.x) * (y - p4.y) - (p1.y - p4.y) * (x - p4.x);
        return r1 > 0 && r2 > 0 && r3 > 0 && r4 > 0 ||
                r1 < 0 && r2 < 0 && r3 < 0 && r4 < 0;
    }

    // whether the diagonals AC and BD cross each other, i.e. ABCD is convex
    private boolean isSegmentsCrossing(Point A, Point B, Point C, Point D) {
        // D and C are stored swapped, so cross1 and cross2 test whether B and D lie on opposite
        // sides of line AC, and cross3 and cross4 test whether C and A lie on opposite sides of
        // line BD.
        float x1 = A.x;
        float y1 = A.y;
        float x2 = B.x;
        float y2 = B.y;

        float x3 = D.x;
        float y3 = D.y;

        float x4 = C.x;
        float y4 = C.y;

        float cross1 = (x2 - x1) * (y4 - y1) - (y2 - y1) * (x4 - x1);
        float cross2 = (x4 - x1) * (y3 - y1) - (x3 - x1) * (y4 - y1);

        float cross3 = (x4 - x2) * (y3 - y2) - (y4 - y2) * (x3 - x2);
        float cross4 = (x3 - x2) * (y1 - y2) - (x1 - x2) * (y3 - y2);

        // The strict comparisons reject collinear and touching cases, so a corner placed on a
        // diagonal or on another corner does not count as convex.
        return cross1 * cross2 > 0 && cross3 * cross4 > 0;
    }

    @Override
    public void setIntercept(boolean intercept) {
        // Blocks corner editing the same way a running animation does; the setRegion animation
        // overwrites this flag when it starts and ends.
        this.intercept = intercept;
    }

    private RegionSelector.Listener animationEndListener;

    /**
     * Called with onDone when a setRegion animation finishes, or straight away when the region is
     * unchanged.
     */
    public void setOnAnimationListener(RegionSelector.Listener listener) {
        animationEndListener = listener;
    }

    private OnClickRectListener clickRectListener;

    public interface OnClickRectListener {
        void onClickRect();
    }

    /**
     * Receives onClickRect for a press inside the quad while touches are intercepted and
     * interceptTouchInBound is false.
     */
    public void setOnClickRectListener(OnClickRectListener listener) {
        clickRectListener = listener;
    }

    public void setShowAngle(boolean show) {
        showAngle = show;
    }

}
