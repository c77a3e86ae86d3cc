package com.netease.loftercam.host;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Stands in for the device camera under Robolectric, whose camera hands onPictureTaken an empty
 * array and whose surfaces are never created. Use with
 * {@code @Config(shadows = {CameraStandIn.class, CameraStandIn.PreviewSurface.class})}.
 * Cameras: 0 back and 1 front, unless a test registered its own with ShadowCamera.addCameraInfo,
 * each listing a phone's 16:9 and 4:3 picture and preview sizes and keeping its sensor orientation. Focus succeeds on the main thread.
 * Once released, a camera throws when its parameters or focus are used, as a device's does.
 * A picture is a real JPEG of the chosen picture size, made from a generated frame: the left half
 * red, the right half blue.
 */
@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
    public static final int LEFT_COLOR = Color.rgb(220, 40, 40);
    public static final int RIGHT_COLOR = Color.rgb(40, 60, 220);

    @RealObject
    private Camera camera;

    private static final String SIZES = "1920x1080,1280x720,800x600,640x480";

    @Implementation
    protected static Camera open(int id) {
        Camera camera = ShadowCamera.open(id);
        camera.getParameters().set("picture-size-values", SIZES);
        camera.getParameters().set("preview-size-values", SIZES);
        return camera;
    }

    @Implementation
    protected static int getNumberOfCameras() {
        addDefaultCameras();
        return ShadowCamera.getNumberOfCameras();
    }

    @Implementation
    protected static void getCameraInfo(int id, Camera.CameraInfo info) {
        addDefaultCameras();
        ShadowCamera.getCameraInfo(id, info);
    }

    private static void addDefaultCameras() {
        if (ShadowCamera.getNumberOfCameras() == 0) {
            addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
            addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        }
    }

    private static Camera.CameraInfo info(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    /** Keeps the camera's sensor orientation, which Robolectric's camera overwrites with the display orientation. */
    @Implementation
    protected void setDisplayOrientation(int degrees) {
        Camera.CameraInfo sensor = new Camera.CameraInfo();
        getCameraInfo(getLastOpenedCameraId(), sensor);
        super.setDisplayOrientation(degrees);
        addCameraInfo(getLastOpenedCameraId(), sensor);
    }

    @Implementation
    protected Camera.Parameters getParameters() {
        checkNotReleased();
        return super.getParameters();
    }

    @Implementation
    protected void cancelAutoFocus() {
        checkNotReleased();
        super.cancelAutoFocus();
    }

    private void checkNotReleased() {
        if (isReleased()) throw new RuntimeException("Method called after release()");
    }

    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback cb) {
        super.autoFocus(cb);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (hasRequestedAutoFocus()) invokeAutoFocusCallback(true, camera);
            }
        });
    }

    /** Like a device, stops the preview and delivers the picture later on the main thread. */
    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback postview, final Camera.PictureCallback jpeg) {
        stopPreview();
        Camera.Size size = getParameters().getPictureSize();
        final byte[] data = frame(size.width, size.height);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) shutter.onShutter();
                if (jpeg != null) jpeg.onPictureTaken(data, camera);
            }
        });
    }

    private static byte[] frame(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(LEFT_COLOR);
        canvas.drawRect(0, 0, width / 2f, height, paint);
        paint.setColor(RIGHT_COLOR);
        canvas.drawRect(width / 2f, 0, width, height, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    /**
     * Creates a SurfaceView's surface when the view is first drawn, as a window does, destroys it
     * when the view's activity stops and creates it again at the first draw after it starts.
     */
    @Implements(SurfaceView.class)
    public static class PreviewSurface extends ShadowSurfaceView {
        @RealObject
        private SurfaceView view;
        private boolean created;

        @Implementation
        protected void onAttachedToWindow() {
            createOnNextDraw();
            ((Activity) view.getContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    createOnNextDraw();
                    view.requestLayout();
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    if (!created) return;
                    created = false;
                    for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
                        callback.surfaceDestroyed(getFakeSurfaceHolder());
                    }
                }

                @Override public void onActivityCreated(Activity activity, Bundle state) {}
                @Override public void onActivityResumed(Activity activity) {}
                @Override public void onActivityPaused(Activity activity) {}
                @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
                @Override public void onActivityDestroyed(Activity activity) {}
            });
        }

        private void createOnNextDraw() {
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (created) return true;
                    created = true;
                    FakeSurfaceHolder holder = getFakeSurfaceHolder();
                    for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                        callback.surfaceCreated(holder);
                    }
                    holder.emitSurfaceChanged(PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
                    return true;
                }
            });
        }
    }
}
