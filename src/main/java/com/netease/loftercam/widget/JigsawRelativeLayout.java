/*
 * Lets a listener see the start of each touch gesture inside the layout before any child does,
 * without taking the gesture away. Children still receive and handle every touch normally.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/** Root of the collage screen: every touch first reports a selection change, so a cell selection ends. */
public class JigsawRelativeLayout extends RelativeLayout {

    public interface OnSelectedStateChangedListener {
        void onSelectedStateChanged();
    }

    private OnSelectedStateChangedListener listener;

    public JigsawRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectedStateChangedListener(OnSelectedStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onSelectedStateChanged();
        }
        // Returning false never intercepts, so events keep flowing to the children; only
        // ACTION_DOWN triggers the listener, once per gesture.
        return false;
    }
}
