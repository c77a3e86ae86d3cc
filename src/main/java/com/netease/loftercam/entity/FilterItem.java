/*
 * Pairs a FilterTable with an int strength that starts at 100; setValue stores any int without a
 * range check.
 */
package com.netease.loftercam.entity;

import com.netease.loftercam.entity.filters.FilterTable;

/** A filter of the editor's list with its strength (0..100, full by default). */
public class FilterItem {
    private final FilterTable filterTable;
    private int value = 100;

    public FilterItem(FilterTable filterTable) {
        this.filterTable = filterTable;
    }

    public FilterTable getFilterTable() {
        return filterTable;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * The copy shares the FilterTable reference but has its own value, so changing one item's
     * value leaves the other's unchanged.
     */
    public FilterItem copy() {
        FilterItem item = new FilterItem(filterTable);
        item.value = value;
        return item;
    }
}
