/*
 * Snaps a RecyclerView driven by BannerLayoutManager so that a page always comes to rest centred.
 * setRecyclerView wires everything up: it registers the scroll listener and this fling handler,
 * creates the Scroller and snaps at once. A fling becomes a whole number of pages and goes to
 * smoothScrollToPosition. When any movement ends, the scroll listener calls smoothScrollToCurrent
 * to move the remaining offset. The listener and smoothScrollToCurrent share the settling flag, so
 * the idle state that ends a snap's own scroll does not start another snap.
 */
package com.vivo.scanner.translate.banner

import android.support.v7.widget.RecyclerView
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller

internal class BannerSnapHelper : RecyclerView.OnFlingListener() {
    private var recyclerView: RecyclerView? = null
    private var scroller: Scroller? = null
    private var settling: Boolean = false
    /**
     * scrolled is true only after a non-zero delta, so an idle state with no movement before it
     * never triggers a snap.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        private var scrolled = false

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            val layoutManager = recyclerView.layoutManager as BannerLayoutManager
            val listener = layoutManager.getOnPageChangeListener()
            listener?.onPageScrollStateChanged(newState)
            //  once a scroll comes to rest, snap the current page into place
            if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolled) {
                scrolled = false
                // The first idle state snaps and raises settling. The idle state that ends that
                // snap scroll only clears settling, which stops the snap from repeating forever.
                if (!settling) {
                    settling = true
                    smoothScrollToCurrent(layoutManager, listener)
                } else {
                    settling = false
                }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dx != 0 || dy != 0) {
                scrolled = true
            }
        }
    }


    override fun onFling(velocityX: Int, velocityY: Int): Boolean {
        val layoutManager = recyclerView?.layoutManager as BannerLayoutManager
        // A finite banner already at its first or last offset returns false, so RecyclerView
        // handles the fling itself.
        if (!layoutManager.isInfinite() && (layoutManager.getOffset() == layoutManager.getMaxOffset()
                        || layoutManager.getOffset() == layoutManager.getMinOffset())) {
            return false
        }

        val minFlingVelocity = recyclerView!!.minFlingVelocity
        // The fling starts at 0 with unbounded limits, so finalX and finalY are the full travel
        // distance that the velocity alone decides.
        scroller?.fling(0, 0, velocityX, velocityY,
                Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE)
        //  vertical
        if (layoutManager.getOrientation() == RecyclerView.VERTICAL && Math.abs(velocityY) > minFlingVelocity) {
            val position = layoutManager.getCurrentPosition()
            // Travel is turned into whole pages. For example, a final Y of 1500 with an interval
            // of 500 and a ratio of 1 gives 3, so position 4 goes to 7, or to 1 in reverse layout.
            val poseOffset = (scroller!!.finalY / layoutManager.getInterval() / layoutManager.getDistanceRatio()).toInt()
            val defaultPosition = position + poseOffset
            recyclerView?.smoothScrollToPosition(if (layoutManager.isReverseLayout()) position - poseOffset else defaultPosition)
            return true
        }
        //  horizontal
        if (layoutManager.getOrientation() == RecyclerView.HORIZONTAL && Math.abs(velocityX) > minFlingVelocity) {
            val position = layoutManager.getCurrentPosition()
            val posOffset = (scroller!!.finalX / layoutManager.getInterval() / layoutManager.getDistanceRatio()).toInt()
            val defaultPosition = position + posOffset
            recyclerView?.smoothScrollToPosition(if (layoutManager.isReverseLayout()) position - posOffset else defaultPosition)
            return true
        }
        // A fling slower than minFlingVelocity on the layout's axis is still consumed without
        // scrolling, and the idle snap then settles the page.
        return true
    }

    fun setRecyclerView(recyclerView: RecyclerView?) {
        if (this.recyclerView === recyclerView) {
            return
        }
        if (this.recyclerView != null) {
            detachFromRecyclerView()
        }
        this.recyclerView = recyclerView
        if (this.recyclerView != null) {
            // If the layout manager is not a BannerLayoutManager, the reference is kept but no
            // listeners or Scroller are set up.
            val layoutManager = this.recyclerView?.layoutManager as? BannerLayoutManager ?: return
            attachToRecyclerView()
            scroller = Scroller(this.recyclerView?.context, DecelerateInterpolator())
            smoothScrollToCurrent(layoutManager, layoutManager.getOnPageChangeListener())
        }
    }

    fun smoothScrollToCurrent(layoutManager: BannerLayoutManager, listener: BannerLayoutManager.OnPageChangeListener?) {
        // A distance of zero means the page is already centred, so no scroll runs and settling is
        // cleared here. onPageSelected fires in both cases.
        val distance = layoutManager.getOffsetToCenter()
        if (distance != 0) {
            if (layoutManager.getLayoutOrientation() == RecyclerView.VERTICAL) {
                recyclerView?.smoothScrollBy(0, distance)
            } else {
                recyclerView?.smoothScrollBy(distance, 0)
            }
        } else {
            settling = false
        }
        listener?.onPageSelected(layoutManager.getCurrentPosition())
    }

    fun attachToRecyclerView() {
        // Any fling listener already present, including this one, makes attaching a no-op, so the
        // scroll listener is never added twice.
        if (recyclerView?.onFlingListener != null) {
            return
        }
        recyclerView?.addOnScrollListener(scrollListener)
        recyclerView?.setOnFlingListener(this)
    }

    fun detachFromRecyclerView() {
        recyclerView?.removeOnScrollListener(scrollListener)
        recyclerView?.setOnFlingListener(null)
    }
}
