// Stand-in for the NOS upload SDK (com.netease.cloud.nos.android): upload contexts kept per file in preferences.
package com.netease.cloud.nos.android.utils;

import android.content.Context;

public class Util {
    public static String getData(Context context, String key) {
        return context.getSharedPreferences("nos_upload", Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setData(Context context, String key, String value) {
        context.getSharedPreferences("nos_upload", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
