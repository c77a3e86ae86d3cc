/*
 * Passes the list of selected paths after a change.
 */
package com.netease.loftercam.callback;

import java.util.ArrayList;

public interface OnSelectionChangeListener {
    void onSelectionChanged(ArrayList<String> selectedPaths);
}
