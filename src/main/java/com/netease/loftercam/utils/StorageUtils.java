package com.netease.loftercam.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    /** The app's download directory on external storage, or its cache directory when there is none. */
    public static File getDownloadDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) dir = context.getCacheDir();
        dir.mkdirs();
        return dir;
    }
}
