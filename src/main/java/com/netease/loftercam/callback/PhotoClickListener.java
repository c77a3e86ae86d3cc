/*
 * Reports a photo tap with its view, position and selected state, returning a boolean.
 */
package com.netease.loftercam.callback;

import android.view.View;

public interface PhotoClickListener {
    boolean onPhotoClick(View view, int position, boolean selected);
}
