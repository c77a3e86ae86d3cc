package com.netease.loftercam.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.netease.ttsbk.activity.R;

/**
 * Fits the camera preview to its surface and maps touches on the surface to camera areas.
 */
public class CameraPreviewManager {
    // UseCameraActivity turns the preview by 90 degrees for its portrait screen.
    private static final int DISPLAY_ORIENTATION = 90;
    private final Context context;
    private SurfaceView surface;
    private boolean mirrored;

    public CameraPreviewManager(Context context) {
        this.context = context;
    }

    /**
     * Sets the preview size whose shape is closest to the surface's, the largest of equal shapes.
     */
    public void setupPreview(Camera camera, int id, SurfaceView surface) {
        this.surface = surface;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        // The front preview is shown mirrored.
        mirrored = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.Parameters parameters = camera.getParameters();
        // Turned by 90 degrees, the sensor's width runs along the surface's height.
        float target = (float) surface.getHeight() / surface.getWidth();
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            float diff = Math.abs((float) size.width / size.height - target);
            if (diff < bestDiff - 0.01f || (diff <= bestDiff + 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
        }
    }

    /**
     * The area in camera coordinates (-1000 to 1000 on both axes) under a focus rect scaled by
     * coefficient and centred on (x, y) of the surface, moved inside the frame at its edges. Null
     * before the surface has a size.
     */
    public Rect calculateArea(float x, float y, float coefficient, Camera camera) {
        float halfWidth = context.getResources().getDimension(R.dimen.focus_rect_width) * coefficient / 2;
        float halfHeight = context.getResources().getDimension(R.dimen.focus_rect_height) * coefficient / 2;
        // Camera coordinates to surface coordinates; its inverse takes the touch to the camera.
        Matrix toSurface = new Matrix();
        toSurface.setScale(mirrored ? -1 : 1, 1);
        toSurface.postRotate(DISPLAY_ORIENTATION);
        toSurface.postScale(surface.getWidth() / 2000f, surface.getHeight() / 2000f);
        toSurface.postTranslate(surface.getWidth() / 2f, surface.getHeight() / 2f);
        Matrix toCamera = new Matrix();
        if (!toSurface.invert(toCamera)) {
            return null;
        }
        RectF area = new RectF(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
        toCamera.mapRect(area);
        area.offset(Math.max(-1000 - area.left, Math.min(0, 1000 - area.right)),
                Math.max(-1000 - area.top, Math.min(0, 1000 - area.bottom)));
        return new Rect(Math.round(area.left), Math.round(area.top), Math.round(area.right), Math.round(area.bottom));
    }
}
