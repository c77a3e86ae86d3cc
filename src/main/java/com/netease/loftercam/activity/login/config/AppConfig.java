/*
 * Fixed storage paths; SAVE_DIR is computed once, when Paths loads, from the public Pictures
 * directory.
 */
package com.netease.loftercam.activity.login.config;

import android.os.Environment;

import java.io.File;

public class AppConfig {

    public static class Paths {
        // 编辑、拼图保存目录：相册中以该目录名作为本应用的作品集（AlbumLoader）
        public static final String SAVE_DIR = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + File.separator + "LOFTCam";
    }
}
