/*
 * Static helpers over Android's package manager, MediaStore and files: a package lookup,
 * conversion between image paths and content Uris, saving an avatar bitmap, and small path checks.
 * None of them keeps state, and each MediaStore query closes its cursor before returning.
 */
package com.netease.loftercam.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, which becomes
            // the not-installed answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The media store content Uri of the image file, adding the file to the media store if it is not there yet. */
    public static Uri getImageUri(Context context, String path) {
        ContentResolver resolver = context.getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = resolver.query(images, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
        try {
            // Matches the DATA column exactly; if a path is listed twice, the first row wins.
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(images, cursor.getLong(0));
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        // A path that is neither indexed nor on disk gives null instead of a new row; insert
        // itself may still return null.
        if (!new File(path).exists()) return null;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        return resolver.insert(images, values);
    }

    /** The file path behind a file:// or media store Uri, or null. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) return null;
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Writes the avatar as a JPEG named after the account and returns its path, or null. */
    public static String toAvatarFile(Bitmap bitmap, String accountName) {
        if (bitmap == null) return null;
        // The same accountName always maps to the same file, so a newer avatar overwrites the
        // older one.
        File file = new File(System.getProperty("java.io.tmpdir"), "avatar_" + accountName + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    public static String getFileName(String path) {
        // With no separator, lastIndexOf gives -1 and the whole path is returned: "/a/b.jpg" gives
        // "b.jpg", and "b.jpg" stays "b.jpg".
        return path.substring(path.lastIndexOf(File.separatorChar) + 1);
    }

    public static boolean isFileExists(String path) {
        // Null and directories both give false.
        return path != null && new File(path).isFile();
    }
}
