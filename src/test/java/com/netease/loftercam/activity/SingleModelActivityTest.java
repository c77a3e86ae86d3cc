/*
 * Checks the collage screen SingleModelActivity by filling it with solid-colour JPEGs, red, green,
 * blue and yellow in slot order, and sampling pixels. Each template slot from
 * JigsawTemplateProvider is scaled from fractions to the area's pixel size, and the centre pixel
 * of each cell must match its photo's colour within 40 per channel. open() builds the activity
 * with the extras the home strip's collage intent carries. tapCell sends a down and up through the
 * decor view and returns the latest popup. save() clicks save, polls for the success view and
 * takes the saved file from the last broadcast's data path.
 */
package com.netease.loftercam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.netease.loftercam.host.MediaStoreStandIn;
import com.netease.loftercam.utils.JigsawTemplateProvider;
import com.netease.loftercam.utils.StickerLibrary;
import com.netease.ttsbk.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SingleModelActivityTest {
    /**
     * Colour of photo i is COLORS[i], so photos(n) works only for n up to 4.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    private static String jpeg(File dir, String name, int color) throws Exception {
        // 400 by 300 filled with one colour and saved at quality 95; JPEG compression shifts
        // colours slightly, which the tolerance in assertColor absorbs.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ArrayList<String> photos(int n) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Written to the app's files directory, outside Pictures.
            paths.add(jpeg(RuntimeEnvironment.getApplication().getFilesDir(), "p" + i + ".jpg", COLORS[i]));
        }
        return paths;
    }

    /** Starts the screen with the extras the home strip sends for n photos and template id. */
    private static SingleModelActivity open(int n, int template) throws Exception {
        ArrayList<String> paths = photos(n);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleModelActivity.class)
                .putStringArrayListExtra("selected_paths", paths).putExtra("num_of_slots", n).putExtra("id_of_template", template);
        SingleModelActivity activity = Robolectric.buildActivity(SingleModelActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static RectF cell(int n, int template, int slot, int width, int height) {
        // Templates are grouped by photo count minus one, then by template index, then by slot.
        // Slot edges are fractions of the area, so left 0.5 on a 600-pixel-wide area becomes 300.
        RectF f = JigsawTemplateProvider.getInstance(RuntimeEnvironment.getApplication()).getPositions(n - 1).get(template).getSlots().get(slot);
        return new RectF(f.left * width, f.top * height, f.right * width, f.bottom * height);
    }

    private static void assertColor(int expected, int pixel) {
        // Alpha is ignored; each of red, green and blue may differ by up to 40, e.g. expected 255
        // passes for any value from 215 up.
        String message = Integer.toHexString(expected) + " != " + Integer.toHexString(pixel);
        assertEquals(message, Color.red(expected), Color.red(pixel), 40);
        assertEquals(message, Color.green(expected), Color.green(pixel), 40);
        assertEquals(message, Color.blue(expected), Color.blue(pixel), 40);
    }

    /** Each cell of the template shows, at its centre, the colour of its photo. */
    private static void assertCells(Bitmap bitmap, int n, int template, int... colors) {
        for (int i = 0; i < n; i++) {
            RectF c = cell(n, template, i, bitmap.getWidth(), bitmap.getHeight());
            // Samples the cell centre, e.g. a slot spanning 0 to 0.5 of a 600-pixel width gives x
            // = 150, away from borders and gaps.
            assertColor(colors[i], bitmap.getPixel((int) c.centerX(), (int) c.centerY()));
        }
    }

    private static Bitmap shot(View view) {
        // Needs a laid-out view, because Bitmap.createBitmap throws for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps a cell the way a finger does, through the screen's root. */
    private static PopupWindow tapCell(SingleModelActivity activity, int n, int template, int slot) {
        View area = activity.findViewById(R.id.single_model_area);
        RectF c = cell(n, template, slot, area.getWidth(), area.getHeight());
        int[] at = new int[2];
        // Cell coordinates are relative to the area, so the area's window offset is added to hit
        // the same spot through the root's normal dispatch.
        area.getLocationInWindow(at);
        View root = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one timestamp and position and use no meta state, so the screen
            // sees them as a tap at the cell centre.
            root.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + c.centerX(), at[1] + c.centerY(), 0));
        }
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static int highlightedFilter(PopupWindow popup) {
        RecyclerView list = (RecyclerView) popup.getContentView().findViewById(R.id.jigsaw_filter_horizontal_list);
        // Only attached children are checked; returns the adapter position of the first one whose
        // highlight layout is VISIBLE, or -1 if none is.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.item_jigsaw_filter_layout).getVisibility() == View.VISIBLE) {
                return list.getChildAdapterPosition(list.getChildAt(i));
            }
        }
        return -1;
    }

    private static File save(SingleModelActivity activity) throws Exception {
        click(activity, R.id.save_btn);
        View success = activity.findViewById(R.id.save_successful_view);
        // Polls up to 500 times with 10 ms pauses (about 5 s) for the save to finish off the main
        // thread, then asserts the success view.
        for (int i = 0; i < 500 && success.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(View.VISIBLE, success.getVisibility());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Takes the saved file from the data URI of the most recent broadcast sent after saving.
        return new File(sent.get(sent.size() - 1).getData().getPath());
    }

    @Test
    public void twoPhotosLaidOutInTheTemplateAndSavedAt3to4() throws Exception {
        SingleModelActivity activity = open(2, 1);
        View area = activity.findViewById(R.id.single_model_area);
        // The area starts square; after ratio_3v4_btn its width-to-height ratio must be 0.75
        // within 0.01, and the cells still hold their photos.
        assertEquals(area.getWidth(), area.getHeight());
        assertCells(shot(area), 2, 1, Color.RED, Color.GREEN);

        click(activity, R.id.ratio_btn);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ratio_operate_view).getVisibility());
        click(activity, R.id.ratio_3v4_btn);
        assertEquals(0.75, area.getWidth() / (double) area.getHeight(), 0.01);
        assertCells(shot(area), 2, 1, Color.RED, Color.GREEN);

        // a red dot sticker, added in the middle, is saved over the gap between the two cells
        click(activity, R.id.sticker_btn);
        ((RecyclerView) activity.findViewById(R.id.sticker_series_horizontal_list)).findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        ((RecyclerView) activity.findViewById(R.id.sticker_horizontal_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        click(activity, R.id.sticker_header_area);
        click(activity, R.id.sticker_series_ok_btn);
        Bitmap saved = BitmapFactory.decodeFile(save(activity).getPath());
        // The expected colour comes from the sticker asset itself, series 2 item 0 as chosen
        // above, sampled at its centre.
        Bitmap dot = BitmapFactory.decodeStream(activity.getAssets().open(StickerLibrary.stickerLists.get(2).get(0).getImagePath()));
        assertColor(dot.getPixel(dot.getWidth() / 2, dot.getHeight() / 2), saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        // The saved file keeps the 3:4 ratio chosen on screen.
        assertEquals(0.75, saved.getWidth() / (double) saved.getHeight(), 0.01);
        assertCells(saved, 2, 1, Color.RED, Color.GREEN);
    }

    @Test
    public void threePhotosReplaceOneCellAndFilterOneCell() throws Exception {
        // Needed here because the replacement photo is looked up by _ID through the media store
        // before being returned to the screen.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        SingleModelActivity activity = open(3, 0);
        View area = activity.findViewById(R.id.single_model_area);
        assertCells(shot(area), 3, 0, Color.RED, Color.GREEN, Color.BLUE);

        // a tapped cell gets the pop-up; its select button opens the system picker for that cell
        PopupWindow popup = tapCell(activity, 3, 0, 2);
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.jigsaw_select_btn).performClick();
        // The pick request for the cell is captured so that a result can be delivered to it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        String yellow = jpeg(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "y.jpg", Color.YELLOW);
        long id;
        // Finds the media-store row for the new yellow file by its DATA path; the result then
        // carries a content URI built from that _ID.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{yellow}, null)) {
            c.moveToFirst();
            id = c.getLong(0);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)));
        idle();
        assertCells(shot(area), 3, 0, Color.RED, Color.GREEN, Color.YELLOW);

        // a filter chosen in cell 0 stays with cell 0
        popup = tapCell(activity, 3, 0, 0);
        RecyclerView filters = (RecyclerView) popup.getContentView().findViewById(R.id.jigsaw_filter_horizontal_list);
        filters.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_jigsaw_filter_image).performClick();
        // Waits a fixed 100 rounds of 10 ms with no exit condition, giving the filter work time to
        // finish.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            idle();
        }
        // The filter stays with its cell: cell 0 shows position 2, cell 1 still shows position 0,
        // and cell 0 shows 2 again.
        assertEquals(2, highlightedFilter(popup));
        assertEquals(0, highlightedFilter(tapCell(activity, 3, 0, 1)));
        assertEquals(2, highlightedFilter(tapCell(activity, 3, 0, 0)));
        assertCells(shot(area), 3, 0, Color.RED, Color.GREEN, Color.YELLOW);

        // a touch elsewhere ends the selection and closes the pop-up; back then leaves
        click(activity, R.id.ratio_btn);
        // A down at window point (1, 1) closes the popup. The first back then hides the ratio
        // panel as INVISIBLE and only the second back finishes the screen.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(!popup.isShowing());
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ratio_operate_view).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savePanelOffersBlogAppDownloadAndReportsQQShareDone() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        SingleModelActivity activity = open(2, 1);
        File saved = save(activity);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.save_share_list);
        // Position 3 shows an alert with lofter_download_message.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(activity.getString(R.string.lofter_download_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        PackageInfo app = new PackageInfo();
        app.packageName = "com.tencent.mobileqq";
        // Once a package named com.tencent.mobileqq is installed, position 4 starts an intent
        // carrying the saved path under imageLocalUrl and shows the success toast text.
        shadowOf(activity.getPackageManager()).installPackage(app);
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals(saved.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("imageLocalUrl"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }
}
