/*
 * Groups the images returned by ImageCursorLoader into albums by bucket. loadAlbums registers
 * AlbumLoaderCallbacks with the activity's support LoaderManager under id 0. When the cursor
 * arrives, buildAlbums walks it once, drops small images, and passes two things to AlbumCallback:
 * an "all pictures" album followed by per-bucket albums, and the LOFTCam bucket on its own.
 */
package com.netease.loftercam.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.netease.loftercam.entity.Album;
import com.netease.ttsbk.activity.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumLoader {

    public static void loadAlbums(FragmentActivity context, AlbumCallback callback) {
        // If this activity already has a loader with id 0, initLoader reuses it and its last
        // result instead of querying again, and points it at the new callbacks.
        context.getSupportLoaderManager().initLoader(0, null, new AlbumLoaderCallbacks(context, callback));
    }

    public interface AlbumCallback {
        void onAlbumsLoaded(List<Album> albums, Album loftAlbum);
    }

    /**
     * Uses the raw LoaderCallbacks type, so onLoadFinished receives an Object and casts it to
     * Cursor.
     */
    static class AlbumLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        Context context;
        AlbumCallback callback;

        public AlbumLoaderCallbacks(Context context, AlbumCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
            return new ImageCursorLoader(context);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            buildAlbums(loader, (Cursor) data);
        }

        public void buildAlbums(Loader<Cursor> loader, Cursor cursor) {
            // A null cursor produces no callback at all.
            if (cursor != null) {
                List<Album> albums = new ArrayList<>();
                Album picAlbum = new Album();
                // The "all pictures" album, with id "ALL", collects every kept image outside
                // LOFTCam. It is always inserted at index 0, even when it ends up empty.
                picAlbum.setName(context.getString(R.string.all_pic_start));
                picAlbum.setId("ALL");
                Album loftAlbum = null;
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    int width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));
                    int height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));
                    // When both dimensions are missing, only the image header is decoded to get
                    // them; if decoding fails, outWidth and outHeight are -1 and the next check
                    // drops the image.
                    if (width == 0 && height == 0) {// 一些图片未记录宽高，需手动解码
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        width = options.outWidth;
                        height = options.outHeight;
                    }
                    // Images under 200 px on either side are skipped, e.g. a 1920x150 image is
                    // dropped.
                    if (width < 200 || height < 200) {
                        continue;
                    }

                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));

                    String albumId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                    String albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    // LOFTCam images go only to loftAlbum, never to picAlbum or the list. Its
                    // cover and date come from the first such row in cursor order, and it stays
                    // null if there are none.
                    if ("LOFTCam".equals(albumName)) {
                        if (loftAlbum == null) {
                            loftAlbum = new Album();
                            loftAlbum.setCoverPath(path);
                            loftAlbum.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)));
                        }
                        loftAlbum.addImage(id, path);
                    } else {
                        // A probe Album with this bucket's id and name is built so contains and
                        // indexOf can find an existing entry, which means grouping follows Album's
                        // equals. The first row of a bucket sets its cover and date.
                        Album album = new Album();
                        album.setId(albumId);
                        album.setName(albumName);
                        if (!albums.contains(album)) {
                            album.setCoverPath(path);
                            album.addImage(id, path);
                            album.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)));
                            albums.add(album);
                        } else {
                            albums.get(albums.indexOf(album)).addImage(id, path);
                        }
                        picAlbum.addImage(id, path);
                    }
                }
                // The combined album's cover is the first kept image in cursor order; with no
                // images it gets no cover.
                if (picAlbum.getImagePaths().size() > 0) {
                    picAlbum.setCoverPath(picAlbum.getImagePaths().get(0));
                }
                albums.add(0, picAlbum);
                if (callback != null) {
                    callback.onAlbumsLoaded(albums, loftAlbum);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

    }

}
