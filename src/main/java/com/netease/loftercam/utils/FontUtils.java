/*
 * Caches typefaces loaded from assets so each font path is created once, and reads and writes EXIF
 * metadata of image files. copyExif carries a fixed set of camera, exposure and GPS tags from one
 * file to another, while updateExif and getOrientation convert between clockwise degrees and the
 * EXIF orientation tag. The EXIF methods print or swallow IOExceptions instead of throwing them.
 */
package com.netease.loftercam.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FontUtils {
    /**
     * Shared by all callers and guarded by synchronizing on the map itself; entries are only
     * added, never removed.
     */
    private static final Map<String, Typeface> typefaces = new HashMap<>();
    /**
     * Tags copied by copyExif; a tag absent from the source leaves the target's value for that tag
     * untouched.
     */
    private static final String[] EXIF_TAGS = {ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL,
            ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_FLASH,
            ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_EXPOSURE_TIME,
            ExifInterface.TAG_ISO_SPEED_RATINGS, ExifInterface.TAG_WHITE_BALANCE, ExifInterface.TAG_GPS_LATITUDE,
            ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF};

    /** Sets the font asset at fontPath (e.g. "fonts/tiny0ypK6U.ttf") on the view. */
    public static void applyFont(Context context, String fontPath, TextView view) {
        if (view == null) return;
        Typeface typeface;
        // Lookup and insert form one synchronized step, so two threads cannot both create the
        // typeface for the same path.
        synchronized (typefaces) {
            typeface = typefaces.get(fontPath);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontPath);
                typefaces.put(fontPath, typeface);
            }
        }
        view.setTypeface(typeface);
    }

    /** Copies the camera EXIF tags of source into target. */
    public static void copyExif(File source, File target) {
        try {
            ExifInterface from = new ExifInterface(source.getAbsolutePath());
            ExifInterface to = new ExifInterface(target.getAbsolutePath());
            for (String tag : EXIF_TAGS) {
                String value = from.getAttribute(tag);
                if (value != null) to.setAttribute(tag, value);
            }
            // The target is written once after all tags are set; nothing is saved if opening
            // either file fails.
            to.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Writes the orientation tag for a rotation of degrees; a negative value marks the pixels as upright. */
    public static void updateExif(String path, int degrees) {
        int orientation;
        switch (degrees) {
            case 90: orientation = ExifInterface.ORIENTATION_ROTATE_90; break;
            case 180: orientation = ExifInterface.ORIENTATION_ROTATE_180; break;
            case 270: orientation = ExifInterface.ORIENTATION_ROTATE_270; break;
            // Any other value, 0 and negatives included, writes ORIENTATION_NORMAL: 45 also
            // becomes normal.
            default: orientation = ExifInterface.ORIENTATION_NORMAL;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The clockwise rotation in degrees that the EXIF orientation of the image asks for. */
    public static int getOrientation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                // Flipped and transposed orientations, as well as a missing tag, all map to 0.
                default: return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
