/*
 * Application object that makes itself reachable through getInstance, prepares the filter loader,
 * starts an update check against the server URL from resources, and reads the store's filter
 * version on a background thread. getInstance returns null until onCreate has run, and
 * getFilterVersion returns 0 until the background read finishes.
 */
package com.netease.loftercam.activity;

import android.app.Application;

import com.netease.loftercam.entity.UpdateInfo;
import com.netease.loftercam.update.UpdateChecker;
import com.netease.loftercam.utils.FilterLoader;
import com.netease.ttsbk.activity.R;

public class AppContext extends Application {
    private static AppContext instance;
    /**
     * Volatile because the thread started in onCreate writes it while other threads read it.
     */
    private volatile int filterVersion;
    private UpdateInfo updateInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FilterLoader.init(this);
        new UpdateChecker(this).check(getString(R.string.serverurl), new UpdateChecker.UpdateCallback() {
            @Override
            public void onUpdateInfo(UpdateInfo info) {
                updateInfo = info;
            }
        });
        new Thread() {
            @Override
            public void run() {
                filterVersion = FilterLoader.loadStoreVersion();
            }
        }.start();
    }

    public static AppContext getInstance() {
        return instance;
    }

    public int getFilterVersion() {
        return filterVersion;
    }

    /** The answer of the update check made at start; null until it arrives or when there is no newer version. */
    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }
}
