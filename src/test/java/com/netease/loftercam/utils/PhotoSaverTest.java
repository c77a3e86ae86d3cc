/*
 * Exercises PhotoSaver under Robolectric: a synchronous save with rotation and crop, a synchronous
 * save whose folder has been replaced by a file, and asynchronous saves of a front-camera shot and
 * of undecodable bytes. Test JPEGs are split red on the left and blue on the right, so turning and
 * mirroring can be read back from pixel colours. Synchronous saves are located through the last
 * media-scanner broadcast. Asynchronous saves are awaited by pumping the main looper until the
 * callback writes a result.
 */
package com.netease.loftercam.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoSaverTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh activity and an
     * empty list of recorded broadcasts.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A JPEG whose left half is red and right half blue. */
    private static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        // The clip limits the second fill to the right half, so with a width of 400 blue starts at
        // x = 200.
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps JPEG colour bleed small, so nearest() can still tell the halves apart
        // after decoding.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * Reads the newest broadcast, so it must be called right after a save; it asserts a scan
     * request and returns the path from the intent's data URI.
     */
    private String savedPath() {
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // With no broadcast sent, this is get(-1), which throws and fails the test.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        return scan.getData().getPath();
    }

    @Test
    public void landscapeShotIsTurnedCroppedAndSavedUnderTimestamp() throws Exception {
        PhotoSaver saver = new PhotoSaver(activity);
        saver.setRotation(90);
        saver.setCropRect(new RectF(0f, 0f, 0.5f, 0.5f));
        // Taken before the save, so the timestamp in the file name can be bounded on both sides.
        long before = System.currentTimeMillis();
        assertTrue(saver.saveBitmap(jpeg(400, 300), 90));

        File photo = new File(savedPath());
        File dir = photo.getParentFile();
        assertEquals("LOFTCamera", dir.getName());
        assertEquals(Environment.DIRECTORY_PICTURES, dir.getParentFile().getName());
        // The name must be milliseconds followed by .jpg; any other form makes parseLong throw.
        long stamp = Long.parseLong(photo.getName().replace(".jpg", ""));
        assertTrue(stamp >= before && stamp <= System.currentTimeMillis());
        // A leftover temp.jpg beside the photo would fail the test.
        assertFalse(new File(dir, "temp.jpg").exists());
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        // 400x300 turned by 90 is 300x400; the crop keeps the top-left quarter
        assertEquals(150, saved.getWidth());
        assertEquals(200, saved.getHeight());
        // The pixels are already turned, so the tag must be normal; the default of -1 also fails
        // the test when the tag is missing.
        assertEquals(ExifInterface.ORIENTATION_NORMAL,
                new ExifInterface(photo.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1));
    }

    @Test
    public void unwritablePhotoReportsFailure() throws Exception {
        PhotoSaver saver = new PhotoSaver(activity);
        // The first save creates the LOFTCamera folder, and savedPath yields its location.
        assertTrue(saver.saveBitmap(jpeg(300, 400), 0));
        File folder = new File(savedPath()).getParentFile();
        File moved = new File(folder.getParentFile(), "moved");
        // The folder is moved aside and a plain file takes its path, so the next save cannot open
        // its output.
        assertTrue(folder.renameTo(moved));
        assertTrue(folder.createNewFile()); // a file in the folder's place: the photo cannot be opened
        boolean saved = saver.saveBitmap(jpeg(300, 400), 0);
        // Restoring runs before assertFalse, so the folder is back in place even when the save
        // wrongly succeeded.
        assertTrue(folder.delete() && moved.renameTo(folder));
        assertFalse(saved);
    }

    @Test
    public void frontCameraShotIsMirroredAndShownWhenSavedAsync() {
        PhotoSaver saver = new PhotoSaver(activity);
        ImageView preview = new ImageView(activity);
        ProgressBar progress = new ProgressBar(activity);
        saver.setImageView(preview);
        saver.setProgressBar(progress);
        // A one-element array lets the anonymous callback hand its result to the test thread.
        final String[] result = new String[1];
        saver.saveBitmapAsync(1, jpeg(300, 400), new PhotoSaver.SaveCallback() {
            @Override
            public void onSaveSucceeded(String savedPath) {
                result[0] = savedPath;
            }

            @Override
            public void onSaveFailed() {
                result[0] = "failed";
            }
        });
        // Up to 500 rounds of idle plus 10 ms give roughly five seconds; the loop stops once the
        // callback has written either a path or "failed".
        for (int i = 0; i < 500 && result[0] == null; i++) idle();
        assertNotNull(result[0]);
        Bitmap saved = BitmapFactory.decodeFile(result[0]);
        // portrait shots are not turned; the mirror puts blue on the left
        assertEquals(300, saved.getWidth());
        // Both samples are at mid-height of the 300 x 400 image: x = 10 near the left edge and x =
        // 290 near the right edge.
        assertEquals(Color.BLUE, nearest(saved.getPixel(10, 200)));
        assertEquals(Color.RED, nearest(saved.getPixel(290, 200)));
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(View.INVISIBLE, progress.getVisibility());
        Bitmap thumb = ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap();
        // The preview shows a thumbnail no larger than 200 pixels on either side, not the full 300
        // x 400 photo.
        assertTrue(thumb.getWidth() <= 200 && thumb.getHeight() <= 200);
    }

    @Test
    public void unreadableDataReportsFailure() {
        PhotoSaver saver = new PhotoSaver(activity);
        ImageView preview = new ImageView(activity);
        saver.setImageView(preview);
        saver.setProgressBar(new ProgressBar(activity));
        final boolean[] failed = new boolean[1];
        // Three bytes are not a decodable image, so the save must take its failure path.
        saver.saveBitmapAsync(0, new byte[]{1, 2, 3}, new PhotoSaver.SaveCallback() {
            @Override
            public void onSaveSucceeded(String savedPath) {
            }

            @Override
            public void onSaveFailed() {
                failed[0] = true;
            }
        });
        for (int i = 0; i < 500 && !failed[0]; i++) idle();
        assertTrue(failed[0]);
        // getCreatedFromResId gives the resource the shown drawable was loaded from, proving that
        // the preview switched to the blur image on failure.
        assertEquals(com.netease.ttsbk.activity.R.drawable.take_photos_blur,
                shadowOf(preview.getDrawable()).getCreatedFromResId());
    }

    /**
     * Runs tasks already posted to the main looper, then sleeps so background save work can
     * advance; an interrupt is rethrown unchecked and fails the test.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Compares only the red and blue channels, and a tie counts as blue; for example 0xFFF00205
     * has red 0xF0 above blue 0x05, so it gives RED.
     */
    private static int nearest(int pixel) {
        return Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE;
    }
}
