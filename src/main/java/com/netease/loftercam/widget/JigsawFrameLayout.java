package com.netease.loftercam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Holds one template preview of the home strip. */
public class JigsawFrameLayout extends FrameLayout {
    public JigsawFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
