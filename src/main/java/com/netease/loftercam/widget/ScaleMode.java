package com.netease.loftercam.widget;

/** How a bitmap is scaled into a bounding box; FIT keeps the aspect ratio inside the box. */
public enum ScaleMode {
    FIT
}
