/*
 * Robolectric tests for the camera screen on a 300x400 dp screen, with the camera and
 * preview-surface shadows listed in @Config. open() builds and resumes the activity and runs what
 * setup posted. takePhoto presses the shutter, waits until the shutter is enabled again, then
 * reads the saved path from the gallery intent that a click on the thumbnail starts. The tests
 * check photo size, rotation and mirroring, preferences written on pause, and touch gestures
 * turned into camera parameters, which are read from the activity's private camera field. They
 * also cover recovery after an early pause and after a failed save.
 */
package com.netease.loftercam.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.netease.loftercam.host.CameraStandIn;
import com.netease.ttsbk.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A 300x400 screen: the 800x600 picture keeps its 4:3 shape and the 1:1 crop is 600x600. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w300dp-h400dp", shadows = {CameraStandIn.class, CameraStandIn.PreviewSurface.class})
public class UseCameraActivityTest {
    // The application context, used for the sensor service and for the default shared preferences
    // that the activity reads and writes.
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<UseCameraActivity> controller;
    private UseCameraActivity activity;

    @Before
    public void grantCamera() {
        // Granted before every test so that opening the camera does not depend on a runtime
        // permission answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private void open() {
        controller = Robolectric.buildActivity(UseCameraActivity.class).setup();
        activity = controller.get();
        shadowOf(getMainLooper()).idle();
    }

    private void click(int id) {
        // performClick returns true only when a click listener ran, so a view with no handler
        // fails here.
        assertTrue(activity.findViewById(id).performClick());
    }

    private Camera.Parameters camera() {
        // The field is looked up by name, so renaming the activity's camera field breaks these
        // tests.
        return ((Camera) ReflectionHelpers.getField(activity, "camera")).getParameters();
    }

    // Clicking the thumbnail starts the gallery screen. getNextStartedActivity takes that intent
    // off the queue, so each call sees a fresh one.
    private List<String> reviewed() {
        click(R.id.gallaryshow);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The fallback is 1, so a missing source_activity extra fails rather than passing as 0.
        assertEquals(0, intent.getIntExtra("source_activity", 1));
        return intent.getStringArrayListExtra("photo_taken_list");
    }

    /** Takes a photo as the user does and returns it, checking it was saved to the camera folder. */
    private Bitmap takePhoto() throws InterruptedException {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // photos are named by the time
        View shutter = activity.findViewById(R.id.takepicture);
        click(R.id.takepicture);
        // The shutter stays disabled while a photo is being saved. This waits at most 250 × 20 ms,
        // about 5 s, with real sleeps so that background work can finish.
        for (int i = 0; i < 250 && !shutter.isEnabled(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(shutter.isEnabled());
        List<String> paths = reviewed();
        // The newest photo is the last entry in the list.
        File photo = new File(paths.get(paths.size() - 1));
        assertEquals("LOFTCamera", photo.getParentFile().getName());
        assertEquals("Pictures", photo.getParentFile().getParentFile().getName());
        // A temp.jpg left in the camera folder fails the test.
        assertFalse(new File(photo.getParentFile(), "temp.jpg").exists());
        return BitmapFactory.decodeFile(photo.getPath());
    }

    // Builds one event with a pointer for each y value, every pointer at the same x and with ids
    // 0, 1, 2 and so on, then sends it to the preview view. Down time is 0, event time is 10, and
    // x and y precision are 1.
    private void touch(int action, float x, float... ys) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ys.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ys.length];
        for (int i = 0; i < ys.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x;
            coords[i].y = ys[i];
        }
        activity.findViewById(R.id.surfaceView).dispatchTouchEvent(
                MotionEvent.obtain(0, 10, action, ys.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void squarePhotoFromBackCameraIsSavedAndShownAsThumbnail() throws Exception {
        open();
        click(R.id.ivSwitchRatio); // full screen -> 1:1
        Bitmap photo = takePhoto();
        // 600x600 is the 1:1 crop of the 800x600 picture; the thumbnail built from it is 200 px
        // wide.
        assertEquals(600, photo.getWidth());
        assertEquals(600, photo.getHeight());
        Bitmap thumb = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.gallaryshow)).getDrawable()).getBitmap();
        assertEquals(200, thumb.getWidth());
    }

    @Test
    public void fourThreePhotoTurnsWithTheDevice() throws Exception {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before open() so it already exists when the activity sets up
        // its sensors.
        shadowOf(sensors).addSensor(accelerometer);
        open();
        click(R.id.ivSwitchRatio);
        click(R.id.ivSwitchRatio); // 1:1 -> 4:3
        // With no sensor event yet, the 4:3 photo comes out landscape, 800x600.
        Bitmap flat = takePhoto();
        assertEquals(800, flat.getWidth());
        assertEquals(600, flat.getHeight());
        // Gravity along the device's y axis means it is held upright, so the next photo comes out
        // portrait, 600 wide and 800 high.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 9.81f, 0}).setTimestamp(1).build());
        Bitmap upright = takePhoto();
        assertEquals(600, upright.getWidth());
        assertEquals(800, upright.getHeight());
        int top = upright.getPixel(300, 10); // the back sensor's 90°: the frame's red half on top
        assertTrue(Color.red(top) > Color.blue(top));
        click(R.id.btn_cameratransfer);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0.5f, 9.81f, 0}).setTimestamp(2).build());
        Bitmap front = takePhoto();
        assertEquals(600, front.getWidth());
        int bottom = front.getPixel(300, 790); // the front sensor's 270°: red below
        assertTrue(Color.red(bottom) > Color.blue(bottom));
    }

    @Test
    public void frontCameraPhotoIsMirroredAndUncropped() throws Exception {
        open();
        click(R.id.ivSwitchRatio); // 1:1 is for the back camera only
        click(R.id.btn_cameratransfer);
        // Switching to the front camera disables the ratio button.
        assertFalse(activity.findViewById(R.id.ivSwitchRatio).isEnabled());
        Bitmap photo = takePhoto();
        // The photo is 800 wide even though 1:1 was chosen before the switch, so the front camera
        // does not crop.
        assertEquals(800, photo.getWidth());
        int left = photo.getPixel(10, 300), right = photo.getPixel(790, 300);
        // Blue on the left and red on the right check that the picture is flipped horizontally.
        assertTrue(Color.blue(left) > Color.red(left));
        assertTrue(Color.red(right) > Color.blue(right));
        controller.pause();
        // Pausing stores the front camera as loft_camera_mode 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt("loft_camera_mode", 0));
    }

    @Test
    public void flashIsRestoredFromPreferencesAndCycles() {
        // Stored before open() so the activity restores flash mode 1, which the next line shows to
        // be FLASH_MODE_ON.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("loft_flash_mode", 1).commit();
        open();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera().getFlashMode());
        // Each click moves flash to the next mode and shows a toast: from on to auto, then from
        // auto to off.
        click(R.id.btn_flash);
        assertEquals("自动闪光灯开启", ShadowToast.getTextOfLatestToast());
        click(R.id.btn_flash);
        assertEquals("闪光灯关闭", ShadowToast.getTextOfLatestToast());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getFlashMode());
        controller.pause();
        // The fallback is -1, so the check passes only if pause actually wrote 0 for off.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(context).getInt("loft_flash_mode", -1));
    }

    @Test
    public void switchingWithOneCameraGivesToast() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        // Only camera id 0 is registered, so a switch has no other camera to go to and camera 0
        // stays the last one opened.
        ShadowCamera.addCameraInfo(0, back);
        open();
        click(R.id.btn_cameratransfer);
        assertEquals("无其他摄像头可供切换", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void gridFollowsTheCaptureShape() {
        open();
        click(R.id.btn_frame);
        // grid1 is the guide grid for the full-screen shape. After the switch to 1:1 it hides and
        // grid2 shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.grid1).getVisibility());
        click(R.id.ivSwitchRatio);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.grid2).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.grid1).getVisibility());
        controller.pause();
        // The grid being on is saved under loft_focus_mode as 1 when the screen pauses.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt("loft_focus_mode", 0));
    }

    @Test
    public void tapFocusesAndMetersWhereTouched() {
        open();
        // (75, 200) on a 300x400 screen is halfway between the left edge and the centre, and
        // exactly at the vertical centre.
        touch(MotionEvent.ACTION_DOWN, 75, 200);
        touch(MotionEvent.ACTION_UP, 75, 200);
        View frame = activity.findViewById(R.id.focus_rect);
        assertEquals(View.VISIBLE, frame.getVisibility());
        // The frame's left and top are both the touch point minus 35.
        assertEquals(40, frame.getLeft());
        assertEquals(165, frame.getTop());
        // The preview is turned by 90 degrees: halfway to the left edge is halfway to the camera's bottom.
        Rect focus = camera().getFocusAreas().get(0).rect;
        Rect meter = camera().getMeteringAreas().get(0).rect;
        // Camera areas span -1000 to 1000. The vertical centre gives x 0, and the point halfway to
        // the left edge gives y 500 once the preview is turned.
        assertEquals(0, focus.centerX());
        assertEquals(500, focus.centerY());
        // The metering area is one and a half times the focus area's width, within 2 units for
        // rounding.
        assertEquals(focus.width() * 3 / 2, meter.width(), 2);
        assertTrue(shadowOf((Camera) ReflectionHelpers.getField(activity, "camera")).hasRequestedAutoFocus());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3)); // focused: the frame dims, then hides
        assertEquals(View.INVISIBLE, frame.getVisibility());
    }

    @Test
    public void pinchZoomsToTheNextStep() {
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        // Camera 0 is given three zoom steps, 1x, 1.5x and 2x, written in hundredths, before the
        // activity opens it.
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "2");
        parameters.set("zoom-ratios", "100,150,200");
        camera.release();
        open();
        touch(MotionEvent.ACTION_DOWN, 150, 100);
        // The pointer index, 1, is packed into the action bits, so the second finger goes down at
        // y 300, 200 px from the first.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 100, 300);
        touch(MotionEvent.ACTION_MOVE, 150, 70, 330); // the pinch starts
        // The spread goes from 260 px at the start of the pinch to 350 px, 350/260 ≈ 1.35, and the
        // zoom snaps up to index 1.
        touch(MotionEvent.ACTION_MOVE, 150, 25, 375); // 1.35x, snapped up to the 1.5x step
        assertEquals(1, camera().getZoom());
    }

    @Test
    public void upwardSwipeBrightensAndShowsTheSlider() {
        open();
        touch(MotionEvent.ACTION_DOWN, 150, 300);
        // The finger moves up by 100 of the screen's 400 px.
        touch(MotionEvent.ACTION_MOVE, 150, 200); // a quarter of the height: 2 x 1/4 x max 6
        assertEquals(3, camera().getExposureCompensation());
        // The swipe also shows the exposure slider.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ExposureSeekbar).getVisibility());
    }

    @Test
    public void leavingRightAfterOpeningAndComingBackKeepsTheCameraWorking() throws Exception {
        open();
        controller.pause().stop(); // the preview surface goes, and the camera with it
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // the first center focus comes due
        controller.restart().resume();
        // An 800-wide photo after restart shows that the camera was reopened and still captures.
        assertEquals(800, takePhoto().getWidth());
    }

    @Test
    public void aFailedSaveIsReportedAndTheShutterWorksAgain() throws Exception {
        open();
        takePhoto();
        // The folder is found from the first photo's path.
        File folder = new File(reviewed().get(0)).getParentFile();
        File moved = new File(folder.getParentFile(), "moved");
        assertTrue(folder.renameTo(moved));
        assertTrue(folder.createNewFile()); // a file in the camera folder's place: the photo can't be written
        click(R.id.takepicture);
        // Waits until any toast appears, at most about 5 s.
        for (int i = 0; i < 250 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // The folder is restored before the toast is checked, so a failed assertion still does not
        // leave a file in its place for later tests.
        assertTrue(folder.delete() && moved.renameTo(folder));
        assertEquals("保存失败，无法获取缩略图", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.takepicture).isEnabled());
        // The failed photo is not added to the taken list, and the next photo after it saves
        // normally.
        assertEquals(1, reviewed().size());
        takePhoto();
        assertEquals(2, reviewed().size());
    }

    @Test
    public void reviewHandsOverTheListAndTakesBackWhatRemains() throws Exception {
        open();
        takePhoto();
        takePhoto();
        List<String> taken = reviewed();
        assertEquals(2, taken.size());
        // The gallery's result replaces the taken list with the list in changed_photo_list, here
        // only the first photo.
        Intent result = new Intent().putExtra("changed_photo_list", new ArrayList<>(taken.subList(0, 1)));
        shadowOf(activity).receiveResult(new Intent(activity, PhotoGalleryActivity.class), Activity.RESULT_OK, result);
        assertEquals(taken.subList(0, 1), reviewed());
        result.putExtra("changed_photo_list", new ArrayList<String>());
        shadowOf(activity).receiveResult(new Intent(activity, PhotoGalleryActivity.class), Activity.RESULT_OK, result);
        // An empty result list empties the taken list as well.
        assertEquals(Arrays.asList(), reviewed());
    }
}
