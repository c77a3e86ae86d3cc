package com.netease.loftercam.utils;

import android.graphics.Color;

public class ColorUtils {

    /** Parses "#RRGGBB", "#AARRGGBB" or the same without '#'; anything else gives transparent. */
    public static int parseColor(String color) {
        if (color == null) return Color.TRANSPARENT;
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return Color.TRANSPARENT;
        }
    }
}
