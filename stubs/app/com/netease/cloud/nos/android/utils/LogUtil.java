// Stand-in for the NOS upload SDK (com.netease.cloud.nos.android): log level of the upload messages.
package com.netease.cloud.nos.android.utils;

public class LogUtil {
    static int level = android.util.Log.WARN;

    public static void setLevel(int level) {
        LogUtil.level = level;
    }

    public static void w(String message, Throwable t) {
        if (level <= android.util.Log.WARN) android.util.Log.w("NOS", message, t);
    }
}
