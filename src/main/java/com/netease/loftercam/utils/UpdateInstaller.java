package com.netease.loftercam.utils;

import android.content.Context;
import android.content.Intent;

import com.netease.loftercam.update.UpdateService;

public class UpdateInstaller {
    /** Downloads the APK at url in UpdateService, which then hands it to the installer. */
    public static void install(Context context, String url) {
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra("Key_Down_Url", url);
        context.startService(intent);
    }
}
