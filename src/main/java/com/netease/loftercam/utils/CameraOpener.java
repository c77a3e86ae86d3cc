package com.netease.loftercam.utils;

import android.hardware.Camera;

/**
 * Opens a camera by id (0 back, 1 front).
 */
public class CameraOpener {

    /** Throws a RuntimeException when the camera is missing, in use or not allowed. */
    public Camera open(int id) {
        return Camera.open(id);
    }
}
