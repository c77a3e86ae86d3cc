/*
 * Reports a tapped view and its position, the same shape as ItemClickListener.
 */
package com.netease.loftercam.callback;

import android.view.View;

public interface JigsawClickListener {
    void onItemClick(View view, int position);
}
