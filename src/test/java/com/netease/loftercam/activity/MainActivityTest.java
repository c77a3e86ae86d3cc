/*
 * Drives MainActivity under Robolectric against JPEGs written into the emulated external Pictures
 * folder, checking the all-photos grid, the album spinner, the collections tab, the collage strip
 * and a refused storage permission, plus the GuideNewActivity first-launch flow. setUp writes the
 * fixtures and registers the media provider. start() grants the permission, builds the activity
 * and polls the main looper until the picker grid has items, so tests that need photos must call
 * it before touching photoPickerFragment2. Grid contents are read through gridPaths and taps go
 * through tapPhoto, and both force a window layout first so RecyclerView item views exist.
 */
package com.netease.loftercam.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.netease.loftercam.activity.login.config.AppConfig;
import com.netease.loftercam.adapter.PhotoAdapter;
import com.netease.loftercam.entity.Album;
import com.netease.loftercam.entity.Photo;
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
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Paths of the fixture photos per folder, filled by setUp; trips and pets are compared as
     * sets, while works is compared as an ordered list.
     */
    private final List<String> trips = new ArrayList<>();
    private final List<String> pets = new ArrayList<>();
    private final List<String> works = new ArrayList<>();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Registers MediaStoreStandIn under MediaStore.AUTHORITY so the activity's resolver
        // queries and notifyChange calls reach it. Robolectric gives each test a fresh
        // environment, so this runs again before every test.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Writes t0..t2 at 400 pixels into Trips and p0..p2 at 300 pixels into Pets, three photos
        // per album.
        for (int i = 0; i < 3; i++) {
            trips.add(photo(new File(pictures, "Trips"), "t" + i, 400));
            pets.add(photo(new File(pictures, "Pets"), "p" + i, 300));
        }
        // A 150-pixel photo in Trips that is never added to trips; the all-photos assertion
        // expects it to be absent from the grid.
        photo(new File(pictures, "Trips"), "small", 150);
        // the works folder under this test's storage (SAVE_DIR keeps the first test's storage root)
        works.add(photo(new File(pictures, new File(AppConfig.Paths.SAVE_DIR).getName()), "w0", 300));
    }

    /**
     * Creates the folder, writes a blank size-by-size bitmap as a quality-80 JPEG named name.jpg,
     * and returns the path string that grid paths are compared against.
     */
    private static String photo(File folder, String name, int size) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file.getPath();
    }

    private void start() throws Exception {
        // Granted before the activity is built so setup() already runs with storage access;
        // refusedStorageShowsTheWarningAndCloses deliberately skips this.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the media scanner reports the photos once the tabs are attached, and the album loader reloads
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        RecyclerView grid = grid(activity.photoPickerFragment2.getView());
        // Polls up to 200 times with 20 ms pauses (about 4 s) because the album load finishes off
        // the main thread, and idling the main looper delivers its result. If nothing arrives the
        // loop simply ends and the test's later assertions fail.
        for (int i = 0; i < 200 && grid.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    private void layout() {
        View root = activity.getWindow().getDecorView();
        // Measures the decor view at exactly 480 by 2400 and lays it out, so RecyclerViews create
        // child views; findViewByPosition returns null for positions without a laid-out child.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2400);
    }

    private RecyclerView grid(View fragmentView) {
        // Lays out again on every lookup so the adapter's latest data is bound to views before
        // they are read or tapped.
        layout();
        return fragmentView.findViewById(R.id.rvPhotos);
    }

    /** Taps a photo of the grid; returns the activity it started, if any. */
    private Intent tapPhoto(View fragmentView, int position) {
        // Clicks the photo image of the laid-out item, then idles the looper so posted work runs.
        // getNextStartedActivity returns and consumes the next started intent, or null when the
        // tap only ticked a photo.
        View item = grid(fragmentView).getLayoutManager().findViewByPosition(position);
        assertTrue(item.findViewById(R.id.iv_photo).performClick());
        shadowOf(getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private List<String> gridPaths(View fragmentView) {
        PhotoAdapter adapter = (PhotoAdapter) grid(fragmentView).getAdapter();
        List<String> paths = new ArrayList<>();
        // Reads the chosen album's photos when the adapter has an album, otherwise its current
        // list, keeping adapter order.
        for (Photo photo : adapter.getAlbum() == null ? adapter.getCurrentPhotos() : adapter.getAlbum().getPhotos()) {
            paths.add(photo.getPath());
        }
        return paths;
    }

    @Test
    public void guideShowsOnceThenLaunchGoesHome() {
        // A first guide launch stays open until ivToStart is tapped; the tap starts MainActivity,
        // finishes the guide and stores false under loft_guide_300. The read uses a default of
        // true, so false proves the value was written.
        GuideNewActivity guide = Robolectric.buildActivity(GuideNewActivity.class).setup().get();
        assertFalse(guide.isFinishing());
        assertTrue(guide.findViewById(R.id.ivToStart).performClick());
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(guide).getBoolean("loft_guide_300", true));

        // A second guide, built after the flag was stored, finishes straight away and forwards to
        // MainActivity.
        GuideNewActivity again = Robolectric.buildActivity(GuideNewActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void albumsListTheirPhotosAndATapOpensTheEditor() throws Exception {
        start();
        View picker = activity.photoPickerFragment2.getView();
        List<String> all = new ArrayList<>(trips);
        all.addAll(pets);
        // Compared as sets so the assertion is independent of grid order; the union holds six
        // photos, without the small one and without the works photo.
        assertEquals(new HashSet<>(all), new HashSet<>(gridPaths(picker)));

        activity.findViewById(R.id.spinnerLayout).performClick();
        ListView albums = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.spinner_list);
        // Three entries: the all-photos entry at index 0 plus Trips and Pets; the works folder is
        // not listed even though it lies under Pictures.
        assertEquals(3, albums.getAdapter().getCount());
        // Trips and Pets may come in either order at positions 1 and 2, so the test picks
        // whichever position holds Pets.
        int pos = "Pets".equals(((Album) albums.getAdapter().getItem(1)).getName()) ? 1 : 2;
        albums.performItemClick(null, pos, 0);
        shadowOf(getMainLooper()).idle();
        assertEquals("Pets", ((android.widget.TextView) activity.findViewById(R.id.tvDirectoryName)).getText().toString());
        assertEquals(new HashSet<>(pets), new HashSet<>(gridPaths(picker)));

        // The path is read before the tap so it can be compared with the imgPath extra the editor
        // intent carries.
        String path = gridPaths(picker).get(1);
        Intent editor = tapPhoto(picker, 1);
        assertEquals(ImageRenderActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(path, editor.getStringExtra("imgPath"));
    }

    @Test
    public void theChosenAlbumStaysShownWhenANewAlbumArrives() throws Exception {
        start();
        activity.findViewById(R.id.spinnerLayout).performClick();
        ListView albums = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.spinner_list);
        // Chooses Pets with the same position rule as the previous test.
        albums.performItemClick(null, "Pets".equals(((Album) albums.getAdapter().getItem(1)).getName()) ? 1 : 2, 0);
        shadowOf(getMainLooper()).idle();

        // a newer photo in a new folder: its album is listed right after all photos
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File zoo = new File(photo(new File(pictures, "Zoo"), "z0", 400));
        // Stamps the Zoo photo one hour (3,600,000 ms) after the first Pets photo, making it the
        // newest; the assertion below expects Zoo at index 1.
        assertTrue(zoo.setLastModified(new File(pets.get(0)).lastModified() + 3600 * 1000));
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // Waits up to about 4 s for the reload to list a fourth album.
        for (int i = 0; i < 200 && albums.getAdapter().getCount() < 4; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("Zoo", ((Album) albums.getAdapter().getItem(1)).getName());
        // After the reload the grid still shows the Pets photos, not all photos.
        assertEquals(new HashSet<>(pets), new HashSet<>(gridPaths(activity.photoPickerFragment2.getView())));
    }

    @Test
    public void collectionsShowTheSavedWorksAndOpenTheViewer() throws Exception {
        start();
        // llCollections switches to photoPickerFragment, which lists only the works photo; with
        // one photo the hidden empty notice is INVISIBLE.
        activity.findViewById(R.id.llCollections).performClick();
        View collections = activity.photoPickerFragment.getView();
        assertEquals(works, gridPaths(collections));
        assertEquals(View.INVISIBLE, collections.findViewById(R.id.noImageNotice).getVisibility());
        Intent intent = tapPhoto(collections, 0);
        assertEquals(PhotoGalleryActivity.class.getName(), intent.getComponent().getClassName());
        // The viewer receives the whole works list under archive_list, not just the tapped path.
        assertEquals(works, intent.getStringArrayListExtra("archive_list"));

        // the collage strip shows on the two photo tabs only
        View strip = activity.findViewById(R.id.rlJigsaw);
        // The strip is VISIBLE on the collections tab, GONE on the filter-store and printer tabs,
        // and VISIBLE again on llSelectImage.
        assertEquals(View.VISIBLE, strip.getVisibility());
        activity.findViewById(R.id.llFilterStore).performClick();
        assertEquals(View.GONE, strip.getVisibility());
        activity.findViewById(R.id.rl_in_printer).performClick();
        assertEquals(View.GONE, strip.getVisibility());
        activity.findViewById(R.id.llSelectImage).performClick();
        assertEquals(View.VISIBLE, strip.getVisibility());
    }

    @Test
    public void threeTickedPhotosFillTheStripAndATemplateOpensTheCollage() throws Exception {
        start();
        View picker = activity.photoPickerFragment2.getView();
        // Tapping rlJigsaw_text enters multi-select, so each of the next taps ticks a photo and
        // starts nothing.
        assertTrue(activity.findViewById(R.id.rlJigsaw_text).performClick());
        List<String> paths = gridPaths(picker);
        for (int i = 0; i < 3; i++) {
            assertEquals(null, tapPhoto(picker, i));
        }
        assertEquals(View.GONE, activity.findViewById(R.id.rlJigsaw_text).getVisibility());
        RecyclerView strip = activity.findViewById(R.id.rlJigsaw_list);
        // After three ticks the hint is GONE and the strip holds four items.
        assertEquals(4, strip.getAdapter().getItemCount());

        // Lays out the whole window again so the strip's item views exist for findViewByPosition.
        grid(picker);
        // Tapping strip position 1 starts SingleModelActivity with the first three grid paths in
        // tap order, three slots and template id 1.
        assertTrue(strip.getLayoutManager().findViewByPosition(1).performClick());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleModelActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(paths.subList(0, 3), intent.getStringArrayListExtra("selected_paths"));
        assertEquals(3, intent.getIntExtra("num_of_slots", 0));
        assertEquals(1, intent.getIntExtra("id_of_template", -1));

        // A fourth tick is accepted and a fifth is refused with over_max_count_tips; the strip
        // still has four items. The later loop unticks positions 0 to 3, which clears every tick
        // only because the fifth was never added.
        tapPhoto(picker, 3);
        tapPhoto(picker, 4);
        assertEquals(activity.getString(R.string.over_max_count_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.rlJigsaw_list)).getAdapter().getItemCount());

        // unticking every photo ends multi-select: a plain tap opens the editor again
        for (int i = 0; i < 4; i++) {
            assertEquals(null, tapPhoto(picker, i));
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlJigsaw_text).getVisibility());
        // With no photo ticked the hint returns and a plain tap opens ImageRenderActivity again.
        assertEquals(ImageRenderActivity.class.getName(), tapPhoto(picker, 0).getComponent().getClassName());
    }

    @Test
    public void refusedStorageShowsTheWarningAndCloses() {
        // Built without granting the permission; the denial is then delivered directly with
        // request code 0.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Tapping tvStorageKnow finishes the activity once the looper has run the posted work.
        assertTrue(dialog.findViewById(R.id.tvStorageKnow).performClick());
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
