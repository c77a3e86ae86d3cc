/*
 * Reads the installed versionName, sends it to the given URL through HttpUtils on a new thread,
 * and parses the JSON answer into an UpdateInfo. The result, null or not, is posted to the main
 * looper, so the callback runs once per check() on the UI thread.
 */
package com.netease.loftercam.update;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.netease.loftercam.entity.UpdateInfo;
import com.netease.loftercam.utils.HttpUtils;

import org.json.JSONObject;

/** Asks the update server about the installed version; answers on the main thread. */
public class UpdateChecker {
    private final Context context;

    public interface UpdateCallback {
        /** info is null when there is no newer version or the check failed. */
        void onUpdateInfo(UpdateInfo info);
    }

    public UpdateChecker(Context context) {
        // Keeping the application context means the worker thread does not hold on to an Activity
        // that was passed in.
        this.context = context.getApplicationContext();
    }

    public void check(final String url, final UpdateCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final UpdateInfo info = request(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUpdateInfo(info);
                    }
                });
            }
        }).start();
    }

    private UpdateInfo request(String url) {
        try {
            String version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            String query = new Uri.Builder().appendQueryParameter("version", version).build().getEncodedQuery();
            // Expects an object whose result holds hasNew and, when that is true, description and
            // url; a missing key throws and is treated as a failure.
            JSONObject result = new JSONObject(HttpUtils.request(url, query)).getJSONObject("result");
            if (!result.getBoolean("hasNew")) {
                return null;
            }
            return new UpdateInfo(true, result.getString("description"), result.getString("url"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
