/*
 * Checks that a failed update download ends with no activity started: the AppServer is told to
 * fail the update URL prefix, then UpdateService handles an intent whose Key_Down_Url points under
 * that prefix.
 */
package com.netease.loftercam.update;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.netease.loftercam.host.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Test
    public void failedDownloadStartsNoInstaller() {
        AppServer server = AppServer.start();
        server.reset();
        server.fail("http://update.example/apk/");
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, UpdateService.class).putExtra("Key_Down_Url", "http://update.example/apk/1.0.0.apk");
        // handleIntent runs the service's onHandleIntent on the test thread, so the download
        // attempt has finished before the assertion reads the next started activity.
        Robolectric.buildIntentService(UpdateService.class, start).create().handleIntent();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
