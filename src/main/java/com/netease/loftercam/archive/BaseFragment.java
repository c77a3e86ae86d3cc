/*
 * On attach, looks up or creates the selection map for the host activity in a static weak-keyed
 * table, so every picker fragment attached to that activity reads and writes one SparseArray. It
 * then wraps the host as two callbacks that both forward to onAlbumsLoaded, so subclasses may
 * report a change through either. getSelectedCount sums the list sizes across all keys of that
 * shared map.
 */
package com.netease.loftercam.archive;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.netease.loftercam.callback.LoginStateListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Base of the two picker tabs. Both publish into one selection map per host activity (key 0 for
 * PhotoPickerFragment2, key 1 for PhotoPickerFragment), which the host receives in
 * LoginStateListener.onAlbumsLoaded.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Weak keys let an activity's entry go away once nothing else references that activity.
     */
    private static final Map<Activity, SparseArray<ArrayList<String>>> MAPS = new WeakHashMap<>();

    protected SparseArray<ArrayList<String>> selectionMap;
    protected SparseArray<ArrayList<String>> selections;
    protected PhotoArchive photoArchive;
    protected SelectionCallback callback;

    public interface PhotoArchive {
        void updateSelection(SparseArray<ArrayList<String>> selectionMap);
    }

    public interface SelectionCallback {
        void onSelectionUpdated(SparseArray<ArrayList<String>> selections);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        SparseArray<ArrayList<String>> map = MAPS.get(activity);
        if (map == null) {
            map = new SparseArray<>();
            MAPS.put(activity, map);
        }
        // Both fields alias one object, so a change through either is seen by the other and by
        // every fragment of this activity.
        selectionMap = selections = map;
        // The host activity must implement LoginStateListener, or this cast throws
        // ClassCastException.
        final LoginStateListener host = (LoginStateListener) activity;
        photoArchive = new PhotoArchive() {
            @Override
            public void updateSelection(SparseArray<ArrayList<String>> selectionMap) {
                host.onAlbumsLoaded(selectionMap);
            }
        };
        callback = new SelectionCallback() {
            @Override
            public void onSelectionUpdated(SparseArray<ArrayList<String>> selections) {
                host.onAlbumsLoaded(selections);
            }
        };
    }

    /** All photos selected in both tabs. */
    public int getSelectedCount() {
        int count = 0;
        for (int i = 0; i < selectionMap.size(); i++) {
            count += selectionMap.valueAt(i).size();
        }
        return count;
    }
}
