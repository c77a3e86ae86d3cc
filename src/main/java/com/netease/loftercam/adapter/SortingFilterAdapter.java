package com.netease.loftercam.adapter;

import android.content.Context;

import com.netease.ttsbk.activity.R;

/** Grid of the shown filters in the sorter; SortingFiltersDragView reorders it by dragging. */
public class SortingFilterAdapter extends FilterGridAdapter {
    private boolean changed;

    public SortingFilterAdapter(Context context) {
        super(context, R.layout.item_sorting_filter);
    }

    /** Moves the dragged (hidden) item from one cell to another. */
    public void moveItem(int from, int to) {
        items.add(to, items.remove(from));
        hiddenPosition = to;
        changed = true;
        notifyDataSetChanged();
    }

    /** Drops the hidden cell of the item that left this grid. */
    public void setHideDragging() {
        removeHiddenItem();
    }

        /** Whether the order was changed by dragging. */
    public boolean isChanged() {
        return changed;
    }
}
