/*
 * Receives the shared selection map; BaseFragment requires its host activity to implement this.
 */
package com.netease.loftercam.callback;

import android.util.SparseArray;

import java.util.ArrayList;

public interface LoginStateListener {
    void onAlbumsLoaded(SparseArray<ArrayList<String>> selections);
}
