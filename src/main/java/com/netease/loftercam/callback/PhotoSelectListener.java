/*
 * Reports selecting or deselecting a Photo with its position and count, returning a boolean.
 */
package com.netease.loftercam.callback;

import com.netease.loftercam.entity.Photo;

public interface PhotoSelectListener {
    boolean onPhotoSelect(int position, Photo photo, boolean selected, int selectedCount);
}
