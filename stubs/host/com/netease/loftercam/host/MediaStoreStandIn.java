/*
 * Each query scans the folders into a fresh in-memory table, and the ids map keeps one row id per
 * file path for as long as this provider instance lives.
 */
package com.netease.loftercam.host;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Android's MediaStore images provider, which Robolectric lacks. Register it with
 * {@code Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY)}. Every
 * query lists the image files found now under the Pictures and DCIM folders of external storage:
 * bucket id and name from the folder, size, width and height from the file. Selections and sort
 * orders are SQL as on a device. Deleting a row deletes its file. As the media scanner does, a file
 * announced with ACTION_MEDIA_SCANNER_SCAN_FILE makes the provider report a change, so loaders reload.
 */
public class MediaStoreStandIn extends ContentProvider {
    private static final String[] FOLDERS = {Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM};
    private final Map<String, Long> ids = new HashMap<>();

    @Override
    public boolean onCreate() {
        IntentFilter scan = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan.addDataScheme("file");
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.getContentResolver().notifyChange(Media.EXTERNAL_CONTENT_URI, null);
            }
        }, scan);
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            db.execSQL("CREATE TABLE images (" + Media._ID + " INTEGER PRIMARY KEY, " + Media.DATA + " TEXT, "
                    + Media.DISPLAY_NAME + " TEXT, " + Media.MIME_TYPE + " TEXT, " + Media.SIZE + " INTEGER, "
                    + Media.WIDTH + " INTEGER, " + Media.HEIGHT + " INTEGER, " + Media.BUCKET_ID + " INTEGER, "
                    + Media.BUCKET_DISPLAY_NAME + " TEXT, " + Media.DATE_ADDED + " INTEGER, "
                    + Media.DATE_MODIFIED + " INTEGER)");
            for (String folder : FOLDERS) {
                addImages(db, Environment.getExternalStoragePublicDirectory(folder));
            }
            // Only the last path segment is read, so internal and external image URIs list the
            // same rows, unlike a device, which keeps its volumes apart.
            String id = uri.getLastPathSegment();
            if (id != null && TextUtils.isDigitsOnly(id)) {
                selection = DatabaseUtils.concatenateWhere(selection, Media._ID + "=?");
                args = DatabaseUtils.appendSelectionArgs(args, new String[] {id});
            }
            Cursor rows = db.query("images", projection, selection, args, null, null, sortOrder);
            MatrixCursor result = new MatrixCursor(rows.getColumnNames());
            while (rows.moveToNext()) {
                Object[] row = new Object[rows.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rows.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) rows.getLong(i) : rows.getString(i);
                }
                result.addRow(row);
            }
            rows.close();
            result.setNotificationUri(getContext().getContentResolver(), uri);
            return result;
        } finally {
            db.close();
        }
    }

    private void addImages(SQLiteDatabase db, File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                addImages(db, file);
                continue;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(file)) {
                BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                continue;
            }
            if (options.outWidth <= 0) continue;
            String path = file.getAbsolutePath();
            Long id = ids.get(path);
            if (id == null) {
                id = ids.size() + 1L;
                ids.put(path, id);
            }
            ContentValues values = new ContentValues();
            values.put(Media._ID, id);
            values.put(Media.DATA, path);
            values.put(Media.DISPLAY_NAME, file.getName());
            values.put(Media.MIME_TYPE, options.outMimeType);
            values.put(Media.SIZE, file.length());
            values.put(Media.WIDTH, options.outWidth);
            values.put(Media.HEIGHT, options.outHeight);
            values.put(Media.BUCKET_ID, dir.getAbsolutePath().toLowerCase().hashCode());
            values.put(Media.BUCKET_DISPLAY_NAME, dir.getName());
            // The added date is the file's modification time here, whereas a device records when
            // the file was first scanned.
            values.put(Media.DATE_ADDED, file.lastModified() / 1000);
            values.put(Media.DATE_MODIFIED, file.lastModified() / 1000);
            db.insert("images", null, values);
        }
    }

    /** Files are listed as they appear, so inserting an image file only hands back its row. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Cursor cursor = query(uri, new String[]{Media._ID}, Media.DATA + "=?",
                new String[]{values.getAsString(Media.DATA)}, null);
        try {
            return cursor.moveToFirst() ? ContentUris.withAppendedId(uri, cursor.getLong(0)) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        Cursor cursor = query(uri, new String[]{Media.DATA}, selection, args, null);
        int deleted = 0;
        while (cursor.moveToNext()) {
            if (new File(cursor.getString(0)).delete()) deleted++;
        }
        cursor.close();
        if (deleted > 0) getContext().getContentResolver().notifyChange(uri, null);
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Updates change nothing and report 0 rows, unlike the device provider, which writes the
        // given values.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported, where the device provider returns image directory and item
        // types.
        return null;
    }
}
