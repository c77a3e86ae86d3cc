/*
 * Mutable pair of a FilterTable and a Bitmap; the no-argument constructor leaves both null until
 * the setters run.
 */
package com.netease.loftercam.entity;

import android.graphics.Bitmap;

import com.netease.loftercam.entity.filters.FilterTable;

/** A filter with its preview bitmap, for the sorter and the collage pop-up. */
public class FilterItem2 {
    private FilterTable filterTable;
    private Bitmap bitmap;

    public FilterItem2() {
    }

    public FilterItem2(FilterTable filterTable, Bitmap bitmap) {
        this.filterTable = filterTable;
        this.bitmap = bitmap;
    }

    public FilterTable getFilterTable() { return filterTable; }
    public void setFilterTable(FilterTable filterTable) { this.filterTable = filterTable; }
    public Bitmap getBitmap() { return bitmap; }
    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
}
