package com.netease.loftercam.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;

/** Shows and hides views at once, fading them over duration milliseconds (0: no fade). */
public class ViewAnimHelper {

    public static void show(Context context, View view, int duration) {
        view.setVisibility(View.VISIBLE);
        fade(view, 0f, 1f, duration);
    }

    public static void hide(Context context, View view, int duration) {
        view.setVisibility(View.INVISIBLE);
        fade(view, 1f, 0f, duration);
    }

    /** Makes shown visible and hidden invisible; either may be null. */
    public static void swapVisibility(View shown, View hidden) {
        if (shown != null) shown.setVisibility(View.VISIBLE);
        if (hidden != null) hidden.setVisibility(View.INVISIBLE);
    }

    private static void fade(View view, float from, float to, int duration) {
        if (duration <= 0) return;
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }
}
