/*
 * Holds the fixed, ordered set of image adjustments as one static list built when the class loads.
 * Each entry pairs a key string with a label string and a selector icon, followed by three
 * numbers. The first four entries take -100 as the first number and the other seven take 0; all
 * eleven pass 100 and 0 after it.
 */
package com.netease.loftercam.utils;

import com.netease.loftercam.entity.AdjustItem;
import com.netease.ttsbk.activity.R;

import java.util.ArrayList;
import java.util.List;

public class AdjustmentList {
    /**
     * Public, static and mutable, so every caller shares this one list and any change to it is
     * seen everywhere; list order is insertion order.
     */
    public static List<AdjustItem> items = new ArrayList<AdjustItem>();

    static {
        items.add(new AdjustItem("TEMPERATURE", R.string.temperature, R.drawable.icon_temperature_selector, -100, 100, 0));
        items.add(new AdjustItem("SATURATION", R.string.saturation, R.drawable.icon_saturation_selector, -100, 100, 0));
        items.add(new AdjustItem("EXPOSURE", R.string.exposure, R.drawable.icon_exposure_selector, -100, 100, 0));
        items.add(new AdjustItem("CONTRAST", R.string.contrast, R.drawable.icon_contrast_selector, -100, 100, 0));
        items.add(new AdjustItem("SHARPNESS", R.string.sharpen, R.drawable.icon_sharpen_selector, 0, 100, 0));
        items.add(new AdjustItem("CLARITY", R.string.sharpness, R.drawable.icon_sharpness_selector, 0, 100, 0));
        items.add(new AdjustItem("GRAIN", R.string.noise, R.drawable.icon_noise_selector, 0, 100, 0));
        items.add(new AdjustItem("VIGNETTE", R.string.vignetting, R.drawable.icon_vignetting_selector, 0, 100, 0));
        items.add(new AdjustItem("HIGHLIGHT", R.string.highlight, R.drawable.icon_highlight_selector, 0, 100, 0));
        items.add(new AdjustItem("DARKNESS", R.string.darkness, R.drawable.icon_darkness_selector, 0, 100, 0));
        items.add(new AdjustItem("FADE", R.string.fade, R.drawable.icon_fade_selector, 0, 100, 0));
    }
}
