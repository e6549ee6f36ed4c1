/*
 * Positions every page from the single float offset. fill computes each page's centre as half the
 * viewport plus index times interval minus offset. Pages off screen are skipped, and the rest are
 * laid out and scaled by their distance from the viewport centre. Scrolls, scrollToPosition and
 * layout passes all change offset first, clamp it to the range 0 to getMaxOffset, and then call
 * fill again. The page size is measured once from page 0, so every page is spaced by that width
 * (or height).
 */
package com.vivo.scanner.translate.banner

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

/**
 * Lays a banner's pages in one row (or column), the current page centred and the others beside
 * it, `itemSpace` apart. A page is drawn at `maxScale` at the centre, shrinking to `minScale` one
 * page away. The scroll position (`offset`, in pixels) runs from 0 (first page centred) to
 * `getMaxOffset()` (last page centred); BannerSnapHelper snaps it to a page.
 */
class BannerLayoutManager(context: Context, orientation: Int) : RecyclerView.LayoutManager() {

    interface OnPageChangeListener {
        fun onPageSelected(position: Int)
        fun onPageScrollStateChanged(state: Int)
    }

    private val direction = orientation
    private var itemSpace = 0
    private var maxScale = 1f
    private var minScale = 1f
    private var offset = 0f
    /**
     * Main-axis size of page 0, measured on the first layout that finds it still 0 and reused
     * after that.
     */
    private var itemSize = 0
    /**
     * Target page stored by scrollToPosition and applied on the next layout pass.
     */
    private var pendingPosition = RecyclerView.NO_POSITION

    fun setItemSpace(space: Int) {
        itemSpace = space
        requestLayout()
    }

    fun setMaxScale(scale: Float) {
        maxScale = scale
        requestLayout()
    }

    fun setMinScale(scale: Float) {
        minScale = scale
        requestLayout()
    }

    fun getOnPageChangeListener(): OnPageChangeListener? = null

    fun getOrientation(): Int = direction

    fun getLayoutOrientation(): Int = direction

    fun isReverseLayout(): Boolean = false

    fun isInfinite(): Boolean = false

    /**
     * Distance between neighbouring page centres. With 600 px pages and 40 px space it is 640.
     */
    fun getInterval(): Float = (itemSize + itemSpace).toFloat()

    fun getDistanceRatio(): Float = 1f

    fun getOffset(): Float = offset

    fun getMinOffset(): Float = 0f

    /**
     * Offset that centres the last page: 5 pages at interval 640 give 2560. With no pages it is 0.
     */
    fun getMaxOffset(): Float = Math.max(0, itemCount - 1) * getInterval()

    /**
     * Rounds to the nearest page. Offset 900 at interval 640 gives 1.41, which rounds to page 1,
     * and the result is clamped to the valid indices.
     */
    fun getCurrentPosition(): Int =
        if (getInterval() == 0f) 0 else Math.round(offset / getInterval()).coerceIn(0, Math.max(0, itemCount - 1))

    /** The scroll that centres the current page. */
    fun getOffsetToCenter(): Int = (getCurrentPosition() * getInterval() - offset).toInt()

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun canScrollHorizontally(): Boolean = direction == RecyclerView.HORIZONTAL

    override fun canScrollVertically(): Boolean = direction == RecyclerView.VERTICAL

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (itemCount == 0) {
            removeAndRecycleAllViews(recycler)
            offset = 0f
            return
        }
        // The first page is measured before any offset math, because getInterval and getMaxOffset
        // depend on itemSize.
        if (itemSize == 0) {
            val first = recycler.getViewForPosition(0)
            measureChildWithMargins(first, 0, 0)
            itemSize = if (canScrollHorizontally()) getDecoratedMeasuredWidth(first) else getDecoratedMeasuredHeight(first)
            recycler.recycleView(first)
        }
        // A requested page becomes an offset here and is then clamped by the next step. Position 7
        // of 5 pages gives 4480, which lands on 2560, the last page.
        if (pendingPosition != RecyclerView.NO_POSITION) {
            offset = pendingPosition * getInterval()
            pendingPosition = RecyclerView.NO_POSITION
        }
        offset = offset.coerceIn(getMinOffset(), getMaxOffset())
        fill(recycler)
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int =
        scrollBy(dx, recycler)

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int =
        scrollBy(dy, recycler)

    /**
     * Only records the request; the jump happens in onLayoutChildren after requestLayout.
     */
    override fun scrollToPosition(position: Int) {
        pendingPosition = position
        requestLayout()
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        // Pixel distance from the current offset to the target page's offset, run by
        // RecyclerView's smooth scroll. That scroll comes back through scrollBy.
        val distance = (position.coerceIn(0, Math.max(0, itemCount - 1)) * getInterval() - offset).toInt()
        if (canScrollHorizontally()) recyclerView.smoothScrollBy(distance, 0) else recyclerView.smoothScrollBy(0, distance)
    }

    /**
     * Returns the pixels actually moved, so RecyclerView sees when a scroll hits an end. At offset
     * 2500 with max 2560, a delta of 100 moves 60.
     */
    private fun scrollBy(delta: Int, recycler: RecyclerView.Recycler): Int {
        if (childCount == 0) {
            return 0
        }
        // The result is truncated to Int, so offset changes only by whole pixels.
        val target = (offset + delta).coerceIn(getMinOffset(), getMaxOffset())
        val consumed = (target - offset).toInt()
        offset += consumed
        fill(recycler)
        return consumed
    }

    /** Adds the pages that are on screen at the current offset, placed and scaled. */
    private fun fill(recycler: RecyclerView.Recycler) {
        // Every attached page is scrapped first, so each fill rebuilds the visible set from
        // scratch.
        detachAndScrapAttachedViews(recycler)
        val horizontal = canScrollHorizontally()
        val space = if (horizontal) width else height
        // Half the largest drawn size (at maxScale), so a page is kept while any scaled part of it
        // can show.
        val half = itemSize * maxScale / 2
        for (i in 0 until itemCount) {
            // At width 1080 and offset 900 with interval 640, page 1 is centred at 280 and page 0
            // at -360.
            val centre = space / 2f + i * getInterval() - offset
            // The skip test uses pixel positions. Page 0 above spans -660 to -60, so it is
            // skipped, and page 3 at 1560 starts at 1260, past 1080.
            if (centre + half < 0 || centre - half > space) {
                continue
            }
            val page: View = recycler.getViewForPosition(i)
            addView(page)
            measureChildWithMargins(page, 0, 0)
            val w = getDecoratedMeasuredWidth(page)
            val h = getDecoratedMeasuredHeight(page)
            if (horizontal) {
                val left = (centre - w / 2f).toInt()
                val top = (height - h) / 2
                layoutDecorated(page, left, top, left + w, top + h)
            } else {
                val top = (centre - h / 2f).toInt()
                val left = (width - w) / 2
                layoutDecorated(page, left, top, left + w, top + h)
            }
            // Distance from the centre in intervals, capped at 1. Page 1 above is 260/640 = 0.41
            // away, so with scales 1 and 0.8 it draws at 0.92. The max(1, ...) guards against an
            // interval of 0.
            val distance = Math.min(1f, Math.abs(centre - space / 2f) / Math.max(1f, getInterval()))
            val scale = maxScale - (maxScale - minScale) * distance
            page.scaleX = scale
            page.scaleY = scale
        }
        // Scrapped views not re-added are recycled. The list is copied because recycling a view
        // changes the scrap list being walked.
        for (holder in recycler.scrapList.toList()) {
            recycler.recycleView(holder.itemView)
        }
    }
}
