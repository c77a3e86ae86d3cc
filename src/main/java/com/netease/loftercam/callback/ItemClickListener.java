/*
 * Reports a tapped item's view and adapter position, as the share and sticker adapters do.
 */
package com.netease.loftercam.callback;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
