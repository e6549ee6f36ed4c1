/*
 * Turns a left or right swipe on any row into a delete request, passing the row's current adapter
 * position to the ItemDeleteListener given at construction. Rows are never reordered.
 */
package com.vivo.scanner.object.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class SwipeDeleteCallback extends ItemTouchHelper.Callback {

    private ItemDeleteListener listener;

    public SwipeDeleteCallback(ItemDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * Up and down drag flags are declared, but with long-press drag disabled and onMove returning
     * false, dragging never moves a row.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemDelete(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }
}
