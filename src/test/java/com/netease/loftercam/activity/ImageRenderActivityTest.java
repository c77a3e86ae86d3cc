/*
 * Drives ImageRenderActivity end to end on JPEGs that the test writes itself: cropping, rotating,
 * filters, adjustments, stickers, undo and redo, save quality, leaving, a missing file, and
 * sharing. Each UI step goes through click, clickItem or touch, and each of these idles the main
 * looper so posted work runs before the next step. save() presses the toolbar save, polls until
 * the success view shows, and finds the written file from the last broadcast intent. editFile()
 * then reads the .edit XML written next to that file, whose PRESET and adjustment elements record
 * what was applied. Pixel checks use a photo whose left half is red and right half blue, so the
 * crop position and the rotation can be read from colour.
 */
package com.netease.loftercam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.loftercam.activity.login.config.AppConfig;
import com.netease.loftercam.host.MediaStoreStandIn;
import com.netease.loftercam.sticker.StickerView;
import com.netease.loftercam.sticker.StickerViewOverlay;
import com.netease.loftercam.sticker.drawable.ImageSticker;
import com.netease.ttsbk.activity.R;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageRenderActivityTest {

    @Before
    public void registerMediaStore() {
        // This registration runs before each test, so media-store queries from the activity, such
        // as the share test's lookup of the shared URI, reach MediaStoreStandIn.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** A JPEG of its own: left half red, right half blue, or all grey; EXIF orientation when not 0. */
    private static String photo(int width, int height, boolean grey, int exifOrientation) throws Exception {
        // Every call writes the same DCIM/photo.jpg, replacing the previous one.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(grey ? Color.GRAY : Color.RED);
        if (!grey) {
            // Clipping to the right half before the second fill leaves x < width/2 red: for a
            // width of 1200, columns 0–599 are red and 600–1199 are blue.
            canvas.clipRect(width / 2, 0, width, height);
            canvas.drawColor(Color.BLUE);
        }
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "photo.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The tag is written into the finished file after compression; 0 leaves the file with no
        // orientation tag.
        if (exifOrientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
            exif.saveAttributes();
        }
        return file.getPath();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ImageRenderActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageRenderActivity.class).putExtra("imgPath", path);
        ImageRenderActivity activity = Robolectric.buildActivity(ImageRenderActivity.class, intent).setup().get();
        // Idling after setup lets work posted during creation finish before the test reads any
        // view.
        idle();
        return activity;
    }

    private static void click(ImageRenderActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void clickItem(ImageRenderActivity activity, int listId, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // findViewHolderForAdapterPosition finds only items that are already laid out, so a
        // position off screen must be scrolled into view first, as the share test does for item 7.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static void touch(View view, float... xy) {
        // Takes x,y pairs: the first pair is DOWN, the last pair is UP, and any pairs between are
        // MOVE, with event times t, t+2, t+4 and so on, taken from the array index. Four values,
        // one tap, give DOWN at t and UP at t+2; eight values give DOWN, MOVE, MOVE, UP.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
        idle();
    }

    /** Taps the seek bar at a fraction of its width and returns the value the label shows. */
    private static String tapSeekBar(ImageRenderActivity activity, int barId, float fraction, String label) {
        View bar = activity.findViewById(barId);
        // Down and up at the same spot make a tap at that fraction of the bar. The label then
        // reads the label name, a plus sign and the value, and only the value part is returned, so
        // "X+60" would give "60".
        touch(bar, bar.getWidth() * fraction, bar.getHeight() / 2f, bar.getWidth() * fraction, bar.getHeight() / 2f);
        String text = ((TextView) activity.findViewById(R.id.main_detail_text)).getText().toString();
        assertTrue(text, text.startsWith(label + "+"));
        return text.substring(label.length() + 1);
    }

    /** Saves from the toolbar and returns the saved JPEG. */
    private static File save(ImageRenderActivity activity) throws Exception {
        click(activity, R.id.toolbar_save_view);
        View success = activity.findViewById(R.id.save_successful_view);
        // Saving finishes off the main thread, so each of up to 1000 rounds sleeps 10 ms and idles
        // the looper, and the loop fails at once if the failed view appears.
        for (int i = 0; i < 1000 && success.getVisibility() != View.VISIBLE; i++) {
            assertNotEquals(View.VISIBLE, activity.findViewById(R.id.save_failed_view).getVisibility());
            Thread.sleep(10);
            idle();
        }
        assertEquals(View.VISIBLE, success.getVisibility());
        // The last broadcast is taken to be the one for the new file; the path of its data URI is
        // the saved JPEG, named LOFTCam followed by the save time.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        File file = new File(sent.get(sent.size() - 1).getData().getPath());
        assertTrue(file.getName().matches("LOFTCam\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.jpg"));
        return file;
    }

    private static Element editFile(File jpeg) throws Exception {
        // The edit record sits beside the JPEG under the same name with an .edit extension, for
        // example X.jpg becomes X.edit.
        File edit = new File(jpeg.getPath().replace(".jpg", ".edit"));
        return DocumentHelper.parseText(new String(Files.readAllBytes(edit.toPath()), "UTF-8")).getRootElement();
    }

    private static void assertColor(int expected, int pixel) {
        String message = Integer.toHexString(expected) + " != " + Integer.toHexString(pixel);
        // Each channel may differ by up to 40, which absorbs JPEG compression around solid
        // colours.
        assertEquals(message, Color.red(expected), Color.red(pixel), 40);
        assertEquals(message, Color.green(expected), Color.green(pixel), 40);
        assertEquals(message, Color.blue(expected), Color.blue(pixel), 40);
    }

    private static Bitmap decode(File file) {
        return BitmapFactory.decodeFile(file.getPath());
    }

    /** Opens the crop panel, chooses the ratio item or rotate item, and confirms. */
    private static ImageRenderActivity cropped(String path, int... itemIds) {
        ImageRenderActivity activity = open(path);
        click(activity, R.id.toolbar_crop_view);
        for (int id : itemIds) {
            click(activity, id);
        }
        click(activity, R.id.crop_ok_btn);
        return activity;
    }

    @Test
    public void crop1v1ThenSaveGivesSquarePhoto() throws Exception {
        // A 1:1 crop of 1200x900 is 900 high and 900 (±2) wide. Cut from the middle, it spans
        // source columns 150–1049, so saved x 100 is source x 250 (red) and saved x 800 is source
        // x 950 (blue).
        Bitmap saved = decode(save(cropped(photo(1200, 900, false, 0), R.id.crop_1v1_layout)));
        assertEquals(900, saved.getHeight());
        assertEquals(900, saved.getWidth(), 2);
        // the square is cut from the middle: red on the left, blue on the right
        assertColor(Color.RED, saved.getPixel(100, 450));
        assertColor(Color.BLUE, saved.getPixel(800, 450));
    }

    @Test
    public void rotateClockwiseThenSaveSwapsWidthAndHeight() throws Exception {
        // Rotation is reached through the rotate button and then the clockwise item; the 1200x900
        // landscape becomes 900x1200.
        Bitmap saved = decode(save(cropped(photo(1200, 900, false, 0), R.id.rotate_function_btn, R.id.rotate_clockwise_layout)));
        assertEquals(900, saved.getWidth());
        assertEquals(1200, saved.getHeight());
        // the left (red) half is now on top
        assertColor(Color.RED, saved.getPixel(450, 100));
        assertColor(Color.BLUE, saved.getPixel(450, 1100));
    }

    @Test
    public void filterAndStrengthAreWrittenToEditFile() throws Exception {
        ImageRenderActivity activity = open(photo(400, 300, false, 0));
        click(activity, R.id.toolbar_filter_view);
        // Item 3 of the filter list is recorded as a PRESET of type "jian" at position 3.
        clickItem(activity, R.id.filter_horizontal_list, 3);
        // The number the label shows after the tap must equal the ratio saved in the edit file.
        String strength = tapSeekBar(activity, R.id.filter_seek_bar, 0.6f, "滤镜强度");
        click(activity, R.id.filter_ok_btn);
        Element preset = editFile(save(activity)).element("PRESET");
        assertEquals("jian", preset.attributeValue("type"));
        assertEquals(strength, preset.attributeValue("ratio"));
        assertEquals("3", preset.attributeValue("position"));
    }

    @Test
    public void adjustmentWritesItsElementAndRatio() throws Exception {
        ImageRenderActivity activity = open(photo(400, 300, false, 0));
        click(activity, R.id.toolbar_ps_view);
        // Item 0 of the adjustment list is the one written as the TEMPERATURE element.
        clickItem(activity, R.id.ps_horizontal_list, 0);
        String ratio = tapSeekBar(activity, R.id.single_seekbar, 0.8f, "色温");
        // Both the seek-bar panel and the adjustment panel are confirmed before saving.
        click(activity, R.id.single_seekbar_ok_btn);
        click(activity, R.id.ps_ok_btn);
        assertEquals(ratio, editFile(save(activity)).element("TEMPERATURE").attributeValue("ratio"));
    }

    @Test
    public void undoAndRedoMoveBetweenTheTwoDocuments() throws Exception {
        ImageRenderActivity activity = open(photo(400, 300, false, 0));
        // Applying items 3 and then 4 gives two documents; undo returns to the first one and
        // enables redo.
        for (int position : new int[]{3, 4}) {
            click(activity, R.id.toolbar_filter_view);
            clickItem(activity, R.id.filter_horizontal_list, position);
            click(activity, R.id.filter_ok_btn);
        }
        click(activity, R.id.undo_btn);
        assertTrue(activity.findViewById(R.id.redo_btn).isEnabled());
        // Saving after undo writes the earlier document, at position 3.
        assertEquals("3", editFile(save(activity)).element("PRESET").attributeValue("position"));
        click(activity, R.id.save_mask_view);
        // Redo returns to position 4, and with nothing left to redo the button is disabled.
        click(activity, R.id.redo_btn);
        assertFalse(activity.findViewById(R.id.redo_btn).isEnabled());
        assertEquals("4", editFile(save(activity)).element("PRESET").attributeValue("position"));
    }

    @Test
    public void addedStickerIsDrawnIntoSavedPhoto() throws Exception {
        // The photo is grey so the sticker's colour stands apart from it; the first sticker of the
        // first series is confirmed with the series ok button.
        ImageRenderActivity activity = open(photo(1200, 900, true, 0));
        click(activity, R.id.toolbar_sticker_view);
        clickItem(activity, R.id.sticker_series_horizontal_list, 0);
        clickItem(activity, R.id.sticker_horizontal_list, 0);
        click(activity, R.id.sticker_series_ok_btn);
        Bitmap saved = decode(save(activity));
        // the yellow circle sticker sits in the middle of the grey photo
        assertColor(0xFFFFC107, saved.getPixel(600, 450));
        // A corner far from the middle keeps the photo's grey.
        assertColor(Color.GRAY, saved.getPixel(100, 100));
    }

    @Test
    public void stickerIsMovedFlippedAndDeletedByTouch() throws Exception {
        ImageRenderActivity activity = open(photo(400, 300, false, 0));
        click(activity, R.id.toolbar_sticker_view);
        // The first sticker of series 1 stays on the overlay without being confirmed, so it can
        // still be touched.
        clickItem(activity, R.id.sticker_series_horizontal_list, 1);
        clickItem(activity, R.id.sticker_horizontal_list, 0);
        StickerViewOverlay overlay = (StickerViewOverlay) activity.findViewById(R.id.drawable_overlay);
        // The sticker's side is 10% of the screen width and it starts centred on the overlay; left
        // and top are its top-left corner after the 60 px drag.
        int size = (int) (0.1f * activity.getResources().getDisplayMetrics().widthPixels);
        float left = (overlay.getWidth() - size) / 2 + 60, top = (overlay.getHeight() - size) / 2;
        // drag the sticker 60 px to the right; its controls follow it
        float x = left + size / 2f, y = top + size / 2f;
        // The drag starts at the sticker's first centre, 60 px left of x, and ends at x.
        touch(overlay, x - 60, y, x - 30, y, x, y, x, y);
        // A tap on the moved sticker's top-right corner flips it.
        touch(overlay, left + size, top, left + size, top);
        StickerView sticker = overlay.getmCurStickerView();
        assertTrue(sticker.isFlipped());
        Bitmap shown = ((ImageSticker) sticker.getDrawable()).getBitmap();
        assertColor(0xFFE91E63, shown.getPixel(30, 30)); // the arrow now points left
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // A tap on its top-left corner removes it, which leaves the sticker list empty.
        touch(overlay, left, top, left, top);
        assertTrue(overlay.getmStickerList().isEmpty());
    }

    @Test
    public void savesAtTheQualityChosenInSaveQualityScreen() throws Exception {
        // The quality is chosen in SaveQualityActivity, and a later save from ImageRenderActivity
        // applies it.
        SaveQualityActivity quality = Robolectric.buildActivity(SaveQualityActivity.class).setup().get();
        quality.findViewById(R.id.rlGeneral).performClick();
        assertEquals(View.VISIBLE, quality.findViewById(R.id.ivGeneralCheck).getVisibility());
        quality.findViewById(R.id.ivSaveQualityBack).performClick();
        assertTrue(quality.isFinishing());
        // With no item ids, cropped() only opens and confirms the crop panel; at the general
        // quality, a 1200x900 photo saves as 800x600.
        Bitmap saved = decode(save(cropped(photo(1200, 900, false, 0))));
        assertEquals(800, saved.getWidth());
        assertEquals(600, saved.getHeight());
    }

    @Test
    public void leavingFinishesWithoutEditsAndAsksAfterOne() throws Exception {
        ImageRenderActivity plain = open(photo(400, 300, false, 0));
        // On an untouched photo, reset finishes the activity at once.
        click(plain, R.id.toolbar_reset_view);
        assertTrue(plain.isFinishing());

        // Confirming the crop panel, even with nothing chosen, counts as an edit, so reset shows
        // the menu instead, and its row 1 gives up the edits and finishes.
        ImageRenderActivity edited = cropped(photo(400, 300, false, 0));
        click(edited, R.id.toolbar_reset_view);
        assertFalse(edited.isFinishing());
        ListView menu = (ListView) edited.findViewById(R.id.reset_list);
        assertEquals(View.VISIBLE, edited.findViewById(R.id.reset_operate_view).getVisibility());
        assertEquals("放弃编辑", ((TextView) menu.getAdapter().getView(1, null, menu).findViewById(R.id.reset_name)).getText());
        menu.performItemClick(null, 1, 1);
        assertTrue(edited.isFinishing());
    }

    @Test
    public void missingFileShowsDialogThatCloses() {
        // The path is in the files directory and is never written, so the activity finds no image.
        ImageRenderActivity activity = open(new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.jpg").getPath());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.image_not_exist_confirm).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void filterIsRenderedOnlyForAnotherPresetOrAnAdjustment() throws Exception {
        ImageRenderActivity activity = open(photo(400, 300, false, 0));
        // The activity's edit document is cloned, so the changes made here leave the activity's
        // own state alone; the untouched clone gives false.
        Document document = (Document) ((Document) ReflectionHelpers.getField(activity, "editDocument")).clone();
        assertFalse(shouldApplyFilter(activity, document));
        // Another preset position needs the filter rendered.
        document.getRootElement().element("PRESET").attribute("position").setValue("2");
        assertTrue(shouldApplyFilter(activity, document));
        document.getRootElement().element("PRESET").attribute("position").setValue("1");
        // Back at position 1, an added adjustment element such as FADE, even at ratio 0, needs it
        // too.
        document.getRootElement().addElement("FADE").addAttribute("ratio", "0");
        assertTrue(shouldApplyFilter(activity, document));
    }

    private static boolean shouldApplyFilter(ImageRenderActivity activity, Document document) {
        // shouldApplyFilter is called through reflection with a Document argument.
        return ReflectionHelpers.callInstanceMethod(activity, "shouldApplyFilter", ClassParameter.from(Document.class, document));
    }

    @Test
    public void cropIsCutOnlyWhenNarrowerThan98Percent() throws Exception {
        // A 2 px drag keeps the frame at 98% or more of the width, so all 1200 columns are saved.
        // 98% of 1200 is 1176, and a 16 px drag cuts the photo to between 1000 and 1170.
        assertEquals(1200, decode(save(dragCropCorner(2))).getWidth());
        int width = decode(save(dragCropCorner(16))).getWidth();
        assertTrue("" + width, width > 1000 && width < 1170);
        // dragged past the opposite corner, the frame stops at its minimum: a tenth of the photo's height
        assertEquals(90, decode(save(dragCropCorner(5000))).getWidth(), 2);
    }

    /** Drags the free crop frame's top-left corner inwards by px on screen and confirms. */
    private static ImageRenderActivity dragCropCorner(float px) throws Exception {
        ImageRenderActivity activity = open(photo(1200, 900, false, 0));
        click(activity, R.id.toolbar_crop_view);
        View crop = activity.findViewById(R.id.crop_image_view);
        // The photo is fitted inside the view with its aspect kept: the scale is the smaller of
        // the two fits, and left and top are the centred photo's top-left corner on screen.
        float scale = Math.min(crop.getWidth() / 1200f, crop.getHeight() / 900f);
        float left = (crop.getWidth() - 1200 * scale) / 2, top = (crop.getHeight() - 900 * scale) / 2;
        // The corner is dragged diagonally by px on both axes, through two moves.
        touch(crop, left, top, left + px / 2, top + px / 2, left + px, top + px, left + px, top + px);
        click(activity, R.id.crop_ok_btn);
        return activity;
    }

    @Test
    public void photoTurnedByExifIsCroppedUprightAndSavedWithItsOrientation() throws Exception {
        File saved = save(cropped(photo(1200, 900, false, ExifInterface.ORIENTATION_ROTATE_90), R.id.crop_16v9_layout));
        // upright the photo is 900x1200; 16:9 of that is 900x506, stored turned back as 506x900
        Bitmap bitmap = decode(saved);
        assertEquals(506, bitmap.getWidth(), 2);
        assertEquals(900, bitmap.getHeight());
        // The saved file keeps the rotate-90 tag, so the stored 506x900 pixels still display
        // upright.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90,
                new ExifInterface(saved.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
    }

    @Test
    public void moreInSavePanelStartsSystemShareWithSavedPhotosUri() throws Exception {
        // SAVE_DIR was fixed under the storage of the first test run: the media store is to list that storage
        ShadowEnvironment.setExternalStoragePublicDirectory(new File(AppConfig.Paths.SAVE_DIR).getParentFile().getParentFile().toPath());
        ImageRenderActivity activity = open(photo(400, 300, false, 0));
        File saved = save(activity);
        ((RecyclerView) activity.findViewById(R.id.save_share_list)).scrollToPosition(7);
        idle();
        clickItem(activity, R.id.save_share_list, 7);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The stream URI in the share intent is resolved through the media store, and its DATA
        // column must be the saved file's path.
        try (Cursor c = activity.getContentResolver().query(sent.getParcelableExtra(Intent.EXTRA_STREAM),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(saved.getPath(), c.getString(0));
        }
    }
}
