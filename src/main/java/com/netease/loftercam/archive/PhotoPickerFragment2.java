/*
 * Shows the photos of an album list in a three-column staggered grid. A tapped photo either opens
 * in ImageRenderActivity or, in multi-select mode, is toggled in a selection capped at maxCount.
 * The album list arrives through a listener set on MainActivity at attach time; each delivery
 * refills albums and finds the selected album again. Selections are stored in the inherited
 * selections map under key 0 and sent through the inherited callback. setMultiSelect,
 * setCurrentIndex and setSelectLimit all use photoAdapter, so they need onCreateView to have run
 * first.
 */
package com.netease.loftercam.archive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.netease.loftercam.activity.ImageRenderActivity;
import com.netease.loftercam.activity.MainActivity;
import com.netease.loftercam.adapter.PhotoAdapter;
import com.netease.loftercam.callback.OnSelectionChangeListener;
import com.netease.loftercam.callback.PhotoClickListener;
import com.netease.loftercam.callback.PhotoSelectListener;
import com.netease.loftercam.entity.Album;
import com.netease.loftercam.entity.Photo;
import com.netease.mobidroid.DATracker;
import com.netease.ttsbk.activity.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickerFragment2 extends BaseFragment {

    private PhotoAdapter photoAdapter;

    /**
     * Cleared and refilled instead of reassigned, which keeps the same instance that was passed to
     * PhotoAdapter.
     */
    private List<Album> albums = new ArrayList<>();
    private int currentIndex = 0;
    /**
     * Null until setCurrentIndex runs; until then, syncSelection does nothing.
     */
    private Album selectedAlbum = null;

    /**
     * Upper limit on the number of selected photos, checked before each change.
     */
    private int maxCount = 4;
    private boolean multiSelect = false;

    public static PhotoPickerFragment2 newInstance() {
        return new PhotoPickerFragment2();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ((MainActivity) activity).setListListener(new MainActivity.ListLoadListener() {
            @Override
            public void onListLoaded(List<Album> list) {
                albums.clear();
                albums.addAll(list);
                // syncSelection runs before the redraw so the adapter already has the corrected
                // album index.
                syncSelection(list);
                photoAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this instance across configuration changes, so albums and the selection state
        // outlive the activity being recreated.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_photo_picker, container, false);
        setupRecycler(view);
        return view;
    }

    private void setupRecycler(View view) {
        photoAdapter = new PhotoAdapter(getActivity(), albums);

        RecyclerView rvPhotos = (RecyclerView) view.findViewById(R.id.rvPhotos);
        // Three vertical spans; the gap strategy lets the layout move items between spans to fill
        // gaps.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        rvPhotos.setLayoutManager(layoutManager);
        rvPhotos.setAdapter(photoAdapter);
        rvPhotos.setItemAnimator(new DefaultItemAnimator());

        photoAdapter.setClickListener(new PhotoClickListener() {
            @Override
            public boolean onPhotoClick(View photoView, int position, boolean deselect) {
                boolean success = true;
                if (multiSelect) {
                    // The change is counted before it is applied. With 4 selected and maxCount 4,
                    // selecting gives 5 and is refused, while deselecting gives 3 and is allowed.
                    int increment = deselect ? -1 : 1;
                    if (getSelectedCount() + increment > maxCount) {
                        Toast.makeText(getActivity(), getString(R.string.over_max_count_tips), Toast.LENGTH_SHORT).show();
                        success = false;
                    } else {
                        photoAdapter.toggleSelection(photoAdapter.getCurrentPhotos().get(position));
                        photoAdapter.notifyItemChanged(position);
                        // After each toggle, the whole list of selected paths replaces the entry
                        // under key 0.
                        selections.put(0, photoAdapter.getSelectedPaths());
                        callback.onSelectionUpdated(selections);
                    }
                } else {
                    // In single-select mode the deselect flag is ignored and the photo opens
                    // directly.
                    String path = photoAdapter.getCurrentPhotos().get(position).getPath();
                    openRenderer(path);
                }
                return success;
            }
        });
        photoAdapter.setChangeListener(new OnSelectionChangeListener() {
            @Override
            public void onSelectionChanged(ArrayList<String> list) {
                selections.put(0, list);
                callback.onSelectionUpdated(selections);
            }
        });
    }

    private void openRenderer(String path) {
        Intent intent = new Intent(getActivity(), ImageRenderActivity.class);
        intent.putExtra("edited", false);
        intent.putExtra("imgPath", path);
        startActivity(intent);
        DATracker.getInstance().trackEvent("选图修图");
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        photoAdapter.setSelectionMode(multiSelect);
    }

    /**
     * index must be valid in albums; otherwise albums.get throws before the adapter changes.
     */
    public void setCurrentIndex(int index) {
        currentIndex = index;
        selectedAlbum = albums.get(index);
        photoAdapter.setSelectedIndex(index);
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * The check adds the change to limit, which is fixed when the listener is set, and compares
     * the sum with maxCount; selectedCount is not used. Example: limit 3 allows a select (4), but
     * limit 4 refuses it (5).
     */
    public void setSelectLimit(final int limit) {
        photoAdapter.setCheckListener(new PhotoSelectListener() {
            @Override
            public boolean onPhotoSelect(int position, Photo photo, boolean deselect, int selectedCount) {
                boolean allowed = true;
                int increment = deselect ? -1 : 1;
                if (limit + increment > maxCount) {
                    Toast.makeText(getActivity(), getString(R.string.over_max_count_tips), Toast.LENGTH_SHORT).show();
                    allowed = false;
                }
                return allowed;
            }
        });
    }

    /**
     * Keeps the same album selected across reloads, finding it with indexOf and so with Album's
     * equals. If it moved, the index follows it, for example from 2 to 3; if it is gone, the
     * selection falls back to index 0 and the first album.
     */
    private void syncSelection(List<Album> albumList) {
        if (selectedAlbum == null || albumList == null) return;
        int index = albumList.indexOf(selectedAlbum);
        if (index != currentIndex) {
            if (index >= 0) {
                currentIndex = index;
                photoAdapter.setSelectedIndex(index);
            } else {
                currentIndex = 0;
                photoAdapter.setSelectedIndex(0);
                selectedAlbum = albumList.get(0);
            }
        }
    }

}
