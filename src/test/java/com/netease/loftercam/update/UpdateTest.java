package com.netease.loftercam.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.netease.loftercam.entity.UpdateInfo;
import com.netease.loftercam.host.AppServer;
import com.netease.loftercam.utils.StorageUtils;
import com.netease.loftercam.utils.UpdateInstaller;
import com.netease.ttsbk.activity.R;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private AppServer server;
    private Application app;

    @Before
    public void setUp() {
        server = AppServer.start();
        server.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private UpdateInfo check() throws Exception {
        final AtomicReference<UpdateInfo> result = new AtomicReference<>();
        final boolean[] called = {false};
        new UpdateChecker(app).check(app.getString(R.string.serverurl), new UpdateChecker.UpdateCallback() {
            @Override
            public void onUpdateInfo(UpdateInfo info) {
                result.set(info);
                called[0] = true;
            }
        });
        for (int i = 0; i < 200 && !called[0]; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(called[0]);
        return result.get();
    }

    @Test
    public void newerVersionOnTheServerIsOffered() throws Exception {
        server.setLatest("1.2.0", "修复了一些问题");
        UpdateInfo info = check();
        assertTrue(info.hasNewVersion());
        assertEquals("修复了一些问题", info.getDescription());
        assertEquals("http://update.example/apk/1.2.0.apk", info.getDownloadUrl());
    }

    @Test
    public void sameVersionOnTheServerGivesNone() throws Exception {
        assertNull(check());
    }

    @Test
    public void installerDownloadsTheApkAndStartsTheInstaller() throws Exception {
        server.setLatest("1.1.0", "");
        UpdateInstaller.install(app, "http://update.example/apk/1.1.0.apk");
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildIntentService(UpdateService.class, start).create().get().onHandleIntent(start);

        File apk = new File(StorageUtils.getDownloadDir(app), app.getString(R.string.app_name) + ".apk");
        assertEquals(64 * 1024, apk.length());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void failedDownloadStartsNoInstaller() {
        server.fail("http://update.example/apk/");
        Intent start = new Intent(app, UpdateService.class).putExtra("Key_Down_Url", "http://update.example/apk/1.0.0.apk");
        Robolectric.buildIntentService(UpdateService.class, start).create().get().onHandleIntent(start);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
