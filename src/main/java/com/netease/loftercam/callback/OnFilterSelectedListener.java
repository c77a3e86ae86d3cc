/*
 * Reports a chosen filter's view, its position and its name.
 */
package com.netease.loftercam.callback;

import android.view.View;

public interface OnFilterSelectedListener {
    void onFilterSelected(View view, int position, String filterName);
}
