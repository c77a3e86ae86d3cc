package com.netease.loftercam.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.netease.loftercam.widget.ScaleMode;

import java.io.IOException;
import java.io.InputStream;

/** Decodes turn images upright by their EXIF orientation. */
public class BitmapUtils {

    /** Decodes the image scaled to fit within width x height, or null. */
    public static Bitmap decodeBitmap(String path, int width, int height, ScaleMode mode) {
        int rotation = FontUtils.getOrientation(path);
        boolean turned = rotation == 90 || rotation == 270;
        Bitmap bitmap = decodeSampled(path, turned ? height : width, turned ? width : height);
        if (bitmap == null) return null;
        bitmap = rotateBitmap(bitmap, rotation);
        Bitmap scaled = scaleBitmap(bitmap, width, height, mode);
        if (scaled != bitmap) bitmap.recycle();
        return scaled;
    }

    /** Decodes the image with its longer side at most maxLength, or null. */
    public static Bitmap decodeBitmap(String path, int maxLength) {
        return decodeBitmap(path, maxLength, maxLength, ScaleMode.FIT);
    }

    public static Bitmap compressFromPath(String path, int width, int height) {
        return decodeBitmap(path, width, height, ScaleMode.FIT);
    }

    /** Scales the bitmap down to fit within width x height, keeping its aspect ratio; bitmap stays intact. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, ScaleMode mode) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale >= 1f) return bitmap;
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /** Loads a sticker image from a file path or, for a relative path, from the assets. */
    public static Bitmap loadStickerBitmap(Context context, String path) {
        if (path == null) return null;
        if (path.startsWith("/")) return BitmapFactory.decodeFile(path);
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Draws the laid-out view into a bitmap of its size, or null when it has no size. */
    public static Bitmap viewToBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Draws the part area of overlay stretched over the whole of bitmap. */
    public static Bitmap overlayBitmap(Bitmap bitmap, Bitmap overlay, Rect area) {
        if (overlay == null) return bitmap;
        Bitmap result = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(overlay, area, new Rect(0, 0, result.getWidth(), result.getHeight()),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /** Rotates clockwise by degrees (negative: counter-clockwise). */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (degrees % 360 == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static Bitmap decodeSampled(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
