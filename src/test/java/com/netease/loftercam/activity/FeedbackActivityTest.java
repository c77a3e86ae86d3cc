/*
 * Runs the feedback screen under Robolectric against the local AppServer, reset for each test
 * along with a fresh activity. Tests attach screenshots through the grid's pick flow, press send,
 * and check the recorded feedback fields and uploaded bytes along with toasts and whether the
 * screen finishes. Failure tests make the server fail one URL or take the network offline. They
 * then check that the screen stays open and that nothing is stored.
 */
package com.netease.loftercam.activity;

import static com.netease.loftercam.activity.FilterStoreFragmentTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.netease.loftercam.host.AppServer;
import com.netease.ttsbk.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    /**
     * Holds the generated screenshot files and deletes them after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private AppServer server;
    private FeedbackActivity activity;

    @Before
    public void setUp() {
        server = AppServer.start();
        server.reset();
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    /**
     * Writes a 40x30 JPEG of one solid colour, named by the colour value so different colours get
     * different files. It then taps grid cell 0, expects an ACTION_PICK for a result, and answers
     * with the file. A second call relies on cell 0 still being the add cell after a pick.
     */
    private File pick(int color) throws Exception {
        File file = tmp.newFile("shot" + color + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        GridView grid = activity.findViewById(R.id.gvScreenshot);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    private Map<String, String> send() throws Exception {
        activity.findViewById(R.id.ivSend).performClick();
        // Polls up to 200 times at 25 ms, about 5 seconds in all, idling the main looper each time
        // so callbacks from background work can run.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // Exactly one feedback record must exist, and its fields are returned for the caller to
        // check.
        assertEquals(1, server.feedback().size());
        return server.feedback().get(0);
    }

    @Test
    public void feedbackWithTwoScreenshotsReachesTheServer() throws Exception {
        ((EditText) activity.findViewById(R.id.etInputComment)).setText("滤镜很好用");
        ((EditText) activity.findViewById(R.id.etContactWay)).setText("me@mail.example");
        File first = pick(Color.RED), second = pick(Color.BLUE);
        // Two screenshots plus the add cell make three grid items.
        assertEquals(3, ((GridView) activity.findViewById(R.id.gvScreenshot)).getAdapter().getCount());

        Map<String, String> sent = send();
        assertEquals("滤镜很好用", sent.get("content"));
        assertEquals("me@mail.example", sent.get("contact"));
        assertEquals("1.0.0", sent.get("verId"));
        // The pic field joins the upload folder and the file names with '%'. Files are numbered in
        // pick order, and the next assertions check byte for byte that each one reached its key.
        assertEquals("feedback%fb1.jpg%fb2.jpg", sent.get("pic"));
        Map<String, byte[]> uploads = server.uploads();
        assertArrayEquals(Files.readAllBytes(first.toPath()), uploads.get("feedback/fb1.jpg"));
        assertArrayEquals(Files.readAllBytes(second.toPath()), uploads.get("feedback/fb2.jpg"));
    }

    @Test
    public void emptyCommentWithAScreenshotSendsADash() throws Exception {
        pick(Color.GREEN);
        Map<String, String> sent = send();
        // An empty comment is sent as "-" and an empty contact as an empty string; one screenshot
        // means exactly one upload.
        assertEquals("-", sent.get("content"));
        assertEquals("", sent.get("contact"));
        assertEquals(1, server.uploads().size());
    }

    private void deleteOnlyScreenshot() {
        GridView grid = activity.findViewById(R.id.gvScreenshot);
        // Position 1 is the first screenshot. Tapping it opens a confirm dialog, and confirming
        // leaves only the add cell.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvConfirm).performClick();
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void deletingTheOnlyScreenshotDisablesSend() throws Exception {
        pick(Color.GREEN);
        assertTrue(activity.findViewById(R.id.ivSend).isEnabled());
        deleteOnlyScreenshot();
        // With no text and no screenshot left, send must be disabled.
        assertFalse(activity.findViewById(R.id.ivSend).isEnabled());
    }

    @Test
    public void deletingTheOnlyScreenshotKeepsSendForTypedText() throws Exception {
        ((EditText) activity.findViewById(R.id.etInputComment)).setText("你好");
        pick(Color.GREEN);
        deleteOnlyScreenshot();
        // Typed text alone keeps send enabled after the screenshot is deleted.
        assertTrue(activity.findViewById(R.id.ivSend).isEnabled());
    }

    /** Sends while the server fails the given request: the screen stays and shows the failure. */
    private void sendFails(String failingUrl) throws Exception {
        server.fail(failingUrl);
        activity.findViewById(R.id.ivSend).performClick();
        // Waits for the attempt to end, shown either by the screen finishing or by send being
        // enabled again. The test then requires that the screen did not finish.
        waitFor(() -> activity.isFinishing() || activity.findViewById(R.id.ivSend).isEnabled());
        assertFalse(activity.isFinishing());
        assertEquals("发送失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedSendKeepsTheScreenAndSendingAgainWorks() throws Exception {
        ((EditText) activity.findViewById(R.id.etInputComment)).setText("滤镜很好用");
        pick(Color.RED);
        sendFails("http://appops.example/api/feedback/mobile/add");

        // Resetting the server clears the failure, and the same screen then sends successfully;
        // the retry's single picture is recorded as fb1.
        server.reset();
        Map<String, String> sent = send();
        assertEquals("滤镜很好用", sent.get("content"));
        assertEquals("feedback%fb1.jpg", sent.get("pic"));
    }

    @Test
    public void aFailedUploadTokenFailsTheSend() throws Exception {
        pick(Color.GREEN);
        // A failed upload-token request fails the whole send, so no feedback record is stored.
        sendFails("http://appops.example/api/nos/feedback/token");
        assertTrue(server.feedback().isEmpty());
    }

    @Test
    public void offlineSendAsksForNetworkAndSendsNothing() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A DISCONNECTED Wi-Fi network makes the app treat the device as offline. The toast is
        // expected right after the click with no waiting, and nothing may reach the server.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        ((EditText) activity.findViewById(R.id.etInputComment)).setText("你好");
        activity.findViewById(R.id.ivSend).performClick();
        assertEquals("网络错误，请开启网络重试", ShadowToast.getTextOfLatestToast());
        assertTrue(server.feedback().isEmpty());
    }
}
