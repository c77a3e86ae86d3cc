package com.netease.loftercam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** Grid of the hidden filters in the sorter. */
public class SortingFiltersStaticView extends GridView {
    public SortingFiltersStaticView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
