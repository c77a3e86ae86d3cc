/*
 * Display helpers: one bundled font applied to many text views through FontUtils' cache,
 * dp-to-pixel conversion, and the screen size in pixels.
 */
package com.netease.loftercam.utils;

import android.content.Context;
import android.widget.TextView;

public class DisplayUtils {

    public static void applyFont(Context context, TextView[] views) {
        for (TextView view : views) {
            FontUtils.applyFont(context, "fonts/tiny0ypK6U.ttf", view);
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive results: 3dp at density 1.5 is 4.5, giving
        // 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
