/*
 * Checks that a newer version published on AppServer is offered when MainActivity launches. The
 * server is set up once in @BeforeClass. The test then waits for the application's update check to
 * deliver its info before it builds the activity, which shows an UpdateDialog carrying the
 * server's release message.
 */
package com.netease.loftercam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.netease.loftercam.host.AppServer;
import com.netease.loftercam.widget.UpdateDialog;
import com.netease.ttsbk.activity.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchUpdatePromptTest {
    @BeforeClass
    public static void newerVersionOnTheServer() {
        AppServer server = AppServer.start();
        server.reset();
        // This is set before any test runs, so the application's update check sees version 1.1.0.
        server.setLatest("1.1.0", "新增滤镜");
    }

    @Test
    public void newerVersionIsOfferedAtLaunch() throws Exception {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Up to 200 rounds, each sleeping 25 ms of real time and then idling the looper, about 5 s
        // in all, wait for getUpdateInfo to become non-null.
        for (int i = 0; i < 200 && app.getUpdateInfo() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The activity is built only after the info has arrived, and the dialog is checked
        // straight after setup.
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
        assertEquals("新增滤镜", ((TextView) dialog.findViewById(R.id.update_message_view)).getText().toString());
    }
}
