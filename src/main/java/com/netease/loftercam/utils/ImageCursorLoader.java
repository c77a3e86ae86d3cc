/*
 * A CursorLoader querying external MediaStore images with a fixed projection and no filter, sorted
 * by DATE_ADDED descending.
 */
package com.netease.loftercam.utils;

import android.content.Context;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

/**
 * The device's images, newest first, with the columns AlbumLoader reads.
 */
public class ImageCursorLoader extends CursorLoader {
    /**
     * Projection passed to the query; columns not listed here are absent from the cursor.
     */
    private static final String[] COLUMNS = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED
    };

    public ImageCursorLoader(Context context) {
        // Null selection and arguments return every image.
        super(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, COLUMNS, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
    }
}
