/*
 * Robolectric tests for the settings screen, run against a local AppServer that is started and
 * reset before each test; setLatest chooses the version that an update check finds. checkForUpdate
 * clicks the row, checks the loading dialog, waits for it to close, and returns the newest dialog
 * only if it has the expected type. onWifi sets the type of the active network, and
 * startedDownload takes the next started service and returns its download URL. The tests cover the
 * sound box, the version line, the update dialog, and the confirmation asked for downloading on
 * mobile data.
 */
package com.netease.loftercam.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.netease.loftercam.host.AppServer;
import com.netease.loftercam.update.UpdateService;
import com.netease.loftercam.utils.StorageUtils;
import com.netease.loftercam.widget.UpdateDialog;
import com.netease.loftercam.widget.WifiDialog;
import com.netease.ttsbk.activity.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private AppServer server;
    private SettingActivity activity;

    @Before
    public void setUp() {
        server = AppServer.start();
        // Reset before every test. latestInstalledShowsAToast depends on no newer version having
        // been set.
        server.reset();
    }

    private SettingActivity start() {
        return activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private Dialog checkForUpdate(Class<? extends Dialog> expected) throws Exception {
        activity.findViewById(R.id.rlCheckForUpdate).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("检查更新中...", ((TextView) loading.findViewById(R.id.tvProgressing)).getText().toString());
        // Waits at most 200 × 25 ms, about 5 s, with real sleeps so that the request off the main
        // thread can finish.
        for (int i = 0; i < 200 && loading.isShowing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(loading.isShowing());
        Dialog latest = ShadowDialog.getLatestDialog();
        // When the check ends with a toast, the newest dialog is still the loading one, so this
        // returns null.
        return expected.isInstance(latest) ? latest : null;
    }

    private void onWifi(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is connected and available, with subtype 0; only its type changes between
        // wifi and mobile.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    private String startedDownload() {
        // getNextStartedService takes the intent off the queue, and null means no download was
        // started.
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        if (service == null) return null;
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        return service.getStringExtra("Key_Down_Url");
    }

    @Test
    public void soundBoxRestoresAndSavesCameraSound() {
        // Stored as true before start so the box opens checked.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putBoolean("camera_sound", true).commit();
        CheckBox sound = start().findViewById(R.id.cbSoundCheck);
        assertTrue(sound.isChecked());
        sound.performClick();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        // The fallback is true, so only a stored false passes: the click unchecked the box and
        // going back saved it.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("camera_sound", true));
    }

    @Test
    public void versionLineShowsTheManifestVersionName() {
        // The version name comes from the manifest, shown after the prefix text.
        assertEquals("版本: 1.0.0", ((TextView) start().findViewById(R.id.tvVersionName)).getText().toString());
    }

    @Test
    public void newerVersionOnWifiShowsItsDescriptionAndDownloads() throws Exception {
        server.setLatest("1.1.0", "新增滤镜");
        start();
        onWifi(true);
        Dialog dialog = checkForUpdate(UpdateDialog.class);
        assertEquals("新增滤镜", ((TextView) dialog.findViewById(R.id.update_message_view)).getText().toString());
        dialog.findViewById(R.id.update_confirm).performClick();
        assertFalse(dialog.isShowing());
        // peek leaves the intent in the queue for startedDownload to take, and keeps it so the
        // service can be run below.
        Intent service = shadowOf(activity.getApplication()).peekNextStartedService();
        assertEquals("http://update.example/apk/1.1.0.apk", startedDownload());
        // handleIntent runs the download on the test thread, so the file is complete on the next
        // line.
        Robolectric.buildIntentService(UpdateService.class, service).create().handleIntent();
        File apk = new File(StorageUtils.getDownloadDir(activity), activity.getString(R.string.app_name) + ".apk");
        // The served package is 64 KiB.
        assertEquals(64 * 1024, apk.length());
        // After the download, the service starts an install view for the file's URI with the
        // package-archive MIME type.
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void latestInstalledShowsAToast() throws Exception {
        start();
        assertNull(checkForUpdate(UpdateDialog.class));
        assertEquals("您已安装最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offWifiTheDownloadIsAskedAgain() throws Exception {
        server.setLatest("1.1.0", "新增滤镜");
        start();
        onWifi(false);
        // On mobile data, confirming the update opens WifiDialog instead of starting the download.
        checkForUpdate(UpdateDialog.class).findViewById(R.id.update_confirm).performClick();
        Dialog wifi = ShadowDialog.getLatestDialog();
        assertTrue(wifi instanceof WifiDialog && wifi.isShowing());
        assertNull(startedDownload());
        wifi.findViewById(R.id.wifi_confirm).performClick();
        // Confirming the wifi dialog starts the same download.
        assertEquals("http://update.example/apk/1.1.0.apk", startedDownload());
    }
}
