/*
 * Exercises PhotoGalleryActivity under Robolectric on solid-colour JPEGs written into
 * Pictures/LOFTCamera. Photos are opened either as an archive (archive_list plus a zero-based
 * current_index, built by browse) or as a review of new photos (source_activity 0 with
 * photo_taken_list). open() builds the activity with the intent and idles the main looper so
 * posted page setup runs. Tests then read text views and click through the small helpers to check
 * the page counter, bar toggling, the EXIF panel, deletion with its confirm dialog, edit-again and
 * the share list.
 */
package com.netease.loftercam.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.netease.loftercam.host.MediaStoreStandIn;
import com.netease.ttsbk.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryActivityTest {
    private File folder;
    private PhotoGalleryActivity activity;

    @Before
    public void setUp() {
        // Registers MediaStoreStandIn under MediaStore.AUTHORITY, repeated for each test's fresh
        // environment.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "LOFTCamera");
        folder.mkdirs();
    }

    /**
     * Writes a 640 by 480 single-colour JPEG at quality 90; this size is what the EXIF panel later
     * reports as 640*480.
     */
    private String photo(String name) throws Exception {
        File file = new File(folder, name + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    private void open(Intent intent) {
        // The helpers build intents without a component, so the target class is set here before
        // the activity is built.
        intent.setClass(RuntimeEnvironment.getApplication(), PhotoGalleryActivity.class);
        activity = Robolectric.buildActivity(PhotoGalleryActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    private Intent browse(int index, String... paths) {
        // current_index is zero-based, so browse(1, a, b, c) opens on the second photo and the
        // counter reads 2 / 3.
        return new Intent().putExtra("archive_list", new ArrayList<>(Arrays.asList(paths))).putExtra("current_index", index);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    @Test
    public void swipesCountPagesAndTapTogglesBars() throws Exception {
        open(browse(1, photo("a"), photo("b"), photo("c")));
        assertEquals("2 / 3", text(R.id.tvPhotoPreviewGuide));
        ViewPager pager = activity.findViewById(R.id.vp_photos);
        pager.setCurrentItem(2);
        shadowOf(getMainLooper()).idle();
        assertEquals("3 / 3", text(R.id.tvPhotoPreviewGuide));
        // Tapping the image of the pager's first child hides both the toolbar and the title as
        // INVISIBLE, and a second tap shows the toolbar again.
        pager.getChildAt(0).findViewById(R.id.iv_pager).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.llGalleryToolbar).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rlPhotoPreviewTitle).getVisibility());
        pager.getChildAt(0).findViewById(R.id.iv_pager).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llGalleryToolbar).getVisibility());
    }

    @Test
    public void exifPanelShowsThePhotosTagsAndDashesForMissingOnes() throws Exception {
        String tagged = photo("tagged");
        ExifInterface exif = new ExifInterface(tagged);
        // Exposure 0.0333 s is expected as 1/30s, since 1 / 0.0333 is about 30.03 and rounds to
        // 30; the rational 420/100 is expected as 4.2mm.
        exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, "420/100");
        exif.setAttribute(ExifInterface.TAG_F_NUMBER, "2.2");
        exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, "0.0333");
        exif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, "200");
        // saveAttributes rewrites the JPEG, so the file length read below already includes the new
        // tags.
        exif.saveAttributes();
        open(browse(0, tagged, photo("plain")));
        click(R.id.llGalleryInfo);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exif_view).getVisibility());
        assertEquals("640*480", text(R.id.exif_dimension_value));
        // Size is whole kilobytes from integer division, e.g. 20,000 bytes gives 19 KB.
        assertEquals(new File(tagged).length() / 1024 + " KB", text(R.id.exif_size_value));
        assertEquals("4.2mm", text(R.id.exif_focus_value));
        assertEquals("2.2", text(R.id.exif_aperture_value));
        assertEquals("1/30s", text(R.id.exif_exposure_value));
        assertEquals("200", text(R.id.exif_iso_value));
        click(R.id.exif_confirm_btn);
        // Only checks that the panel is no longer VISIBLE after confirming, whether it is
        // INVISIBLE or GONE.
        assertFalse(activity.findViewById(R.id.exif_view).getVisibility() == View.VISIBLE);

        ((ViewPager) activity.findViewById(R.id.vp_photos)).setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        click(R.id.llGalleryInfo);
        // The untagged second photo shows -- for missing focal length and ISO.
        assertEquals("--", text(R.id.exif_focus_value));
        assertEquals("--", text(R.id.exif_iso_value));
    }

    @Test
    public void deletingFromReviewRemovesPhotoAndEditFileAndReturnsTheRest() throws Exception {
        // Named 1000 and 2000 so the two can be told apart; the .edit file shares its base name
        // with the newer photo.
        String older = photo("1000"), newer = photo("2000");
        File edit = new File(folder, "2000.edit");
        assertTrue(edit.createNewFile());
        open(new Intent().putExtra("source_activity", 0)
                .putStringArrayListExtra("photo_taken_list", new ArrayList<>(Arrays.asList(older, newer))));
        assertEquals("1 / 2", text(R.id.tvPhotoPreviewGuide)); // newest first
        click(R.id.llGalleryDelete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.tvConfirm).performClick());
        // Confirming deletes the shown newer photo together with 2000.edit, keeps the older one
        // and drops the counter to 1 / 1.
        assertFalse(new File(newer).exists());
        assertFalse(edit.exists());
        assertTrue(new File(older).exists());
        assertEquals("1 / 1", text(R.id.tvPhotoPreviewGuide));
        // Leaving a review returns RESULT_OK with the photos that remain under changed_photo_list.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(older), shadowOf(activity).getResultIntent().getStringArrayListExtra("changed_photo_list"));
    }

    @Test
    public void deletingTheOnlyArchivedPhotoClosesTheViewer() throws Exception {
        String only = photo("only");
        // Deleting the last remaining archive photo finishes the viewer rather than showing an
        // empty pager.
        open(browse(0, only));
        click(R.id.llGalleryDelete);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        assertFalse(new File(only).exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editAgainOpensTheEditorWithThePath() throws Exception {
        String path = photo("again");
        open(browse(0, path));
        // Edit starts ImageRenderActivity with the shown path under imgPath and finishes the
        // viewer.
        click(R.id.llGalleryEdit);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageRenderActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(path, editor.getStringExtra("imgPath"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void momentsShareSaysWeChatMissingElseHandsItThePhotoAtMoments() throws Exception {
        String path = photo("share");
        open(browse(0, path));
        click(R.id.llGalleryShare);
        shadowOf(getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.archive_share_list);
        // Position 0 of the share list first shows the not-installed toast and starts nothing.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        PackageInfo app = new PackageInfo();
        app.packageName = "com.tencent.mm";
        // Installing a package named com.tencent.mm into the shadow package manager makes the same
        // item start an intent aimed at that package, carrying scene 1 and the photo path.
        shadowOf(activity.getPackageManager()).installPackage(app);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals(1, sent.getIntExtra("scene", -1));
        assertEquals(path, sent.getStringExtra("imagePath"));
    }
}
