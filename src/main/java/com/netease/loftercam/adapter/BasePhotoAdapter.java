/*
 * Subclasses fill albums and bind the views. selectedIndex picks the album whose photos
 * getCurrentPhotos returns, and an index outside the list yields an empty list, e.g. index 3 with
 * three albums. getSelectedPhotos hands out the live list, so changes made through it change the
 * selection.
 */
package com.netease.loftercam.adapter;

import android.support.v7.widget.RecyclerView;

import com.netease.loftercam.entity.Album;
import com.netease.loftercam.entity.Photo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Albums, the photos of the current album and the selected photos of a photo grid.
 */
public abstract class BasePhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<Album> albums = new ArrayList<>();
    protected List<Photo> selectedPhotos = new ArrayList<>();
    private int selectedIndex = 0;

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public List<Photo> getCurrentPhotos() {
        if (selectedIndex < 0 || selectedIndex >= albums.size()) {
            return Collections.emptyList();
        }
        return albums.get(selectedIndex).getPhotos();
    }

    public boolean isSelected(Photo photo) {
        return selectedPhotos.contains(photo);
    }

    public List<Photo> getSelectedPhotos() {
        return selectedPhotos;
    }

    public int getSelectedCount() {
        return selectedPhotos.size();
    }

    public void toggleSelection(Photo photo) {
        // remove returns false when the photo wasn't selected, so one call flips its state;
        // matching follows Photo's equals.
        if (!selectedPhotos.remove(photo)) {
            selectedPhotos.add(photo);
        }
    }
}
