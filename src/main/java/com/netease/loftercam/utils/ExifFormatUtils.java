package com.netease.loftercam.utils;

import java.util.Locale;

/** Formats EXIF values for display: focal length "4.2mm", exposure time "1/30s" or "2s". */
public class ExifFormatUtils {

    public static String formatFocalLength(String value) {
        double mm = parse(value);
        return Double.isNaN(mm) ? value : String.format(Locale.US, "%.1fmm", mm);
    }

    public static String formatExposureTime(String value) {
        double seconds = parse(value);
        if (Double.isNaN(seconds) || seconds <= 0) return value;
        if (seconds < 1) return "1/" + Math.round(1 / seconds) + "s";
        return String.format(Locale.US, "%.1fs", seconds).replace(".0s", "s");
    }

    // EXIF values come either as decimals or as rationals "num/den".
    private static double parse(String value) {
        try {
            int slash = value.indexOf('/');
            if (slash < 0) return Double.parseDouble(value);
            double den = Double.parseDouble(value.substring(slash + 1));
            return den == 0 ? Double.NaN : Double.parseDouble(value.substring(0, slash)) / den;
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
