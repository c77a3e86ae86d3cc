/*
 * Runs a full-screen portrait camera screen on the android.hardware.Camera API. It opens the
 * camera when the preview surface is created and the camera permission is granted, and it releases
 * the camera when the surface is destroyed. It lays out three framing modes (4:3, default and
 * square) and hands each mode's normalized crop rect to PhotoSaver when a picture is taken.
 * One-finger gestures tap to focus, drag vertically to set exposure and fling horizontally to hide
 * the exposure bar; two-finger pinches zoom. The flash, grid, camera and size modes are written to
 * the default SharedPreferences on every pause and read back in onCreate. A Handler sequences the
 * focus indicator through its timed states.
 */
package com.netease.loftercam.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.netease.loftercam.utils.ViewAnimHelper;
import com.netease.loftercam.utils.CameraPreviewManager;
import com.netease.loftercam.utils.CameraOpener;
import com.netease.loftercam.utils.PhotoSaver;
import com.netease.loftercam.utils.StatusBarUtils;
import com.netease.loftercam.utils.DisplayUtils;
import com.netease.loftercam.utils.FontUtils;
import com.netease.loftercam.utils.PermissionUtils;
import com.netease.loftercam.widget.GridLineView;
import com.netease.loftercam.widget.StartPointSeekBar;
import com.netease.mobidroid.DATracker;
import com.netease.ttsbk.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity of camera.
 */

public class UseCameraActivity extends FragmentActivity implements Camera.PictureCallback, SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener {

    /**
     * Rebuilt on every openCamera call; focusAt asks it for the focus and metering areas of the
     * current camera.
     */
    CameraPreviewManager cameraManager;
    /**
     * A new opener is made each time openCamera runs, and tryOpenCamera uses it to obtain the
     * Camera.
     */
    CameraOpener cameraOpener;

    private SurfaceView previewSurface;
    private Button takePictureButton;
    private ProgressBar progressBar;
    private ImageView galleryThumb;
    private ImageView shutterView;
    private ImageView focusRectView;
    private SurfaceHolder previewHolder;
    /**
     * The single open camera, or null while none is held. Most methods check it because
     * surfaceDestroyed, releaseCamera and failed opens all set it back to null.
     */
    private Camera camera;


    /**
     * Pixel size read once in initLayout; the layout math, the centre focus and the gesture
     * thresholds all use it.
     */
    private int screenWidth;
    private int screenHeight;

    private LinearLayout layout43Bottom;
    private LinearLayout layout43Top;
    private LinearLayout layoutSquareBottom;
    private LinearLayout layoutSquareTop;
    private LinearLayout layoutDefault;
    private Button flashButton;
    private Button frameButton;
    private Button cameraSwitchButton;

    private StartPointSeekBar exposureSeekBar;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private ImageView ratioButton;
    /**
     * Same values as FLASH_MODE_OFF, ON and AUTO below; updateButtonIcons compares flashMode
     * against this set and the rest of the class uses the other.
     */
    private final int CAMERA_FLASH_OFF = 0;
    private final int CAMERA_FLASH_ON = 1;
    private final int CAMERA_FLASH_AUTO = 2;
    /**
     * Both stay 0 until a camera reports its compensation range. While both are 0, setExposure
     * does nothing.
     */
    private int minExposure = 0;
    private int maxExposure = 0;
    /**
     * Float accumulator for drag-driven exposure, so that sub-step scroll deltas add up before
     * they are truncated to a camera step. It is reset to 0 whenever a camera opens.
     */
    private float exposureValue = 0;

    private GridLineView gridView43;
    private GridLineView gridViewDefault;
    private GridLineView gridViewSquare;

    /**
     * Zoom ratios as percentages (100 = 1x) from the camera, or null when zoom is unsupported;
     * setZoomByScale does nothing while it is null.
     */
    private List<Integer> zoomRatios = null;
    /**
     * Index into zoomRatios of the zoom the camera currently holds. It changes only after
     * setParameters succeeds.
     */
    private int zoomIndex = 0;
    private int maxZoom = 0;
    /**
     * Live grid switch that applyFrameMode keeps in step with frameMode; every layout change
     * consults it before showing a grid.
     */
    private boolean frameGridEnabled = false;

    private int cameraId; // The default value is 0, that is back camera;1, front camera
    /**
     * Persisted under loft_flash_mode. The front camera forces the flash off without touching this
     * field, so the back-camera choice survives a camera switch.
     */
    private int flashMode;
    private final int FLASH_MODE_OFF = 0;
    private final int FLASH_MODE_ON = 1;
    private final int FLASH_MODE_AUTO = 2;
    private int frameMode; // the default value is 0, that is off

    private final int FRAME_MODE_OFF = 0;
    private final int FRAME_MODE_ON = 1;
    /**
     * Persisted under loft_size_mode. 4:3 is 0, default is 1 and square is 2; switchSizeMode
     * cycles 4:3, then default, then square, then back to 4:3.
     */
    private final int SIZE_MODE_DEFAULT = 1;
    private final int SIZE_MODE_SQUARE = 2;
    private final int SIZE_MODE_4_3 = 0;
    private int sizeMode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, which the platform
        // requires, so this order cannot be swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StatusBarUtils.applyStatusBar(this);
        setContentView(R.layout.activity_use_camera);

        previewSurface = (SurfaceView) findViewById(R.id.surfaceView);
        takePictureButton = (Button) findViewById(R.id.takepicture);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        galleryThumb = (ImageView) findViewById(R.id.gallaryshow);
        focusRectView = (ImageView) findViewById(R.id.focus_rect);

        layout43Bottom = (LinearLayout) findViewById(R.id.scale0);
        layout43Top = (LinearLayout) findViewById(R.id.scale0top);
        layoutDefault = (LinearLayout) findViewById(R.id.scale1);
        layoutSquareBottom = (LinearLayout) findViewById(R.id.scale2);
        layoutSquareTop =(LinearLayout) findViewById(R.id.scale2top);
        gridView43 = (GridLineView) findViewById(R.id.grid0);
        gridViewDefault = (GridLineView) findViewById(R.id.grid1);
        gridViewSquare = (GridLineView) findViewById(R.id.grid2);


        shutterView = (ImageView) findViewById(R.id.ivCameraShutOff);
        flashButton = (Button) findViewById(R.id.btn_flash);
        frameButton = (Button) findViewById(R.id.btn_frame);
        cameraSwitchButton  = (Button) findViewById(R.id.btn_cameratransfer);
        ratioButton  = (ImageView)findViewById(R.id.ivSwitchRatio);

        previewHolder = previewSurface.getHolder();
        // The holder callbacks drive the camera lifetime: surfaceCreated opens it and
        // surfaceDestroyed releases it.
        previewHolder.addCallback(this);
        previewSurface.setFocusable(true);
        previewSurface.setFocusableInTouchMode(true);
        // Clickable, so the surface itself accepts the down event that the gesture listener's
        // onDown declines, and it keeps receiving the move and up events that taps, scrolls and
        // flings need.
        previewSurface.setClickable(true);
        // Runs after every view lookup above, because the layout pass resizes these panels and
        // grids and restores saved modes onto the buttons.
        initLayout();

        // Set the listeners
        setupListeners();
    }

    /**
     * Routes all button clicks to onClick and preview touches to onTouch. It also builds the
     * orientation listener, which onResume enables and onPause disables.
     */
    private void setupListeners() {
        takePictureButton.setOnClickListener(this);
        previewSurface.setOnTouchListener(this);
        shutterView.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        cameraSwitchButton.setOnClickListener(this);
        frameButton.setOnClickListener(this);
        galleryThumb.setOnClickListener(this);
        ratioButton.setOnClickListener(this);
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Skips work while no camera is open or while the device lies flat, which the
                // platform reports as ORIENTATION_UNKNOWN; the last known rotation is kept in
                // those cases.
                if (camera == null || orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }
                int rotation = computeImageRotation(orientation);
                // imageRotation is read by onPictureTaken and passed to PhotoSaver, so it always
                // reflects the latest quarter-turn posture.
                if (rotation != imageRotation) {
                    imageRotation = rotation;
                }
            }
        };
    }

    private OrientationEventListener orientationListener = null;
    private int imageRotation;
    /**
     * Converts the device orientation in degrees into the clockwise rotation a saved picture
     * needs. It combines the posture with the sensor mounting angle that Camera.getCameraInfo
     * reports for cameraId.
     */
    private int computeImageRotation(int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Rounds to the nearest quarter turn with integer division. For example, 44 becomes 0, 46
        // becomes 90 and 350 becomes 360; the modulo below folds 360 back into range.
        int imageRotation = ( orientation + 45 ) / 90 * 90;
        // Front sensors are mirrored, so the posture is subtracted. With a mount of 270 and a
        // posture of 90, (270 - 90 + 360) % 360 = 180. For the back camera with a mount of 90 and
        // a posture of 90, the result is (90 + 90) % 360 = 180.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            imageRotation = (info.orientation - imageRotation + 360) % 360;
        } else {
            imageRotation = (info.orientation + imageRotation) % 360;
        }
        return imageRotation;
    }

    /**
     * Init the layout.
     */
    private void initLayout() {
        // Screen size is read before layoutPanels, which derives every panel height and crop rect
        // from it.
        screenHeight = DisplayUtils.getScreenHeight(this);
        screenWidth = DisplayUtils.getScreenWidth(this);
        // Starts as an empty list, so saveCallback can append and the gallery thumb click can pass
        // a list before any result comes back.
        photoPaths = new ArrayList<>();

        // Must run before the exposure bar is placed, because it sets seekBarY as the square
        // frame's vertical centre.
        layoutPanels();

        scaleDetector = new ScaleGestureDetector(this, new ZoomScaleListener());
        gestureDetector = new GestureDetector(this, gestureListener);
        exposureSeekBar = (StartPointSeekBar)findViewById(R.id.ExposureSeekbar);
        // The bar spans 4/5 of the width, takes half the width as its X and sits 20 px above the
        // square frame's centre.
        exposureSeekBar.setDefaultWidth(screenWidth*4 / 5);
        exposureSeekBar.setX(screenWidth/2);
        exposureSeekBar.setY(seekBarY - 20);
        exposureSeekBar.setThumbImage("btn_exposure");
        // Bar values run from -100 to 100; exposureListener scales them to the camera's
        // compensation range.
        exposureSeekBar.setRange(-100, 100);
        exposureSeekBar.setBackgroundColor(Color.TRANSPARENT);
        exposureSeekBar.setAlpha(0.59f);
        exposureSeekBar.invalidate();
        exposureSeekBar.setOnSeekBarChangeListener(exposureListener);

        // When no preferences are available, the fields keep their defaults: flash off, grid off,
        // back camera and size mode 4:3 (0).
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs != null) {
            restorePreferences();
        }
    }

    /**
     * Pixel Y of the square crop rect's centre, taken before normalization; only the exposure bar
     * placement uses it.
     */
    private int seekBarY;
    /**
     * Sizes the 4:3 and square panels and grids, and stores each crop rect as fractions of the
     * screen. The 92 dp figure is the button bar under the preview; a frame whose spare height
     * exceeds 100 dp is centred, otherwise it is pinned to the top.
     */
    private void layoutPanels() {
        // 4:3
        int remain = screenHeight - (int)(screenWidth / (3 / 4.0f)) - DisplayUtils.dpToPx(getApplicationContext(), 92.0f);
        // In the centred case the spare height is split, with half above the frame and half added
        // to the bottom bar. With remain 624 and a 300 px threshold, the top is 312 and the bottom
        // is 276 + 312 = 588, which gives a rect from 312 to 1752, that is 1440 tall.
        if (remain > DisplayUtils.dpToPx(getApplicationContext(), 100.0f)) {
            // Calculate the layout
            RelativeLayout.LayoutParams bottomPanelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dpToPx(getApplicationContext(), 92.0f) + remain / 2);
            bottomPanelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout43Bottom.setLayoutParams(bottomPanelParams);

            RelativeLayout.LayoutParams topPanelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    remain / 2);
            topPanelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layout43Top.setLayoutParams(topPanelParams);

            // crop rect for 4:3
            previewRect43 = new RectF(0, remain / 2, screenWidth, screenHeight - remain / 2 - DisplayUtils.dpToPx(getApplicationContext(), 92.0f));

            // The grid gets exactly the frame's pixel height and top margin, so its lines cover
            // only the visible 4:3 area.
            RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) (previewRect43.bottom - previewRect43.top));
            gridParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            gridParams.setMargins((int) previewRect43.left, (int) previewRect43.top, 0, 0);

            gridView43.setLayoutParams(gridParams);

            // normalize the crop rect, width and height should be in [0.0, 1.0]
            previewRect43.left /= screenWidth;
            previewRect43.right /= screenWidth;
            previewRect43.top /= screenHeight;
            previewRect43.bottom /= screenHeight;
        }else {
            // Too little spare height: the bottom panel takes everything below the 3:4 area. On
            // 1080x1920 this is 1920 - 1440 = 480, and the top panel keeps its size but gets a
            // translucent tint.
            RelativeLayout.LayoutParams bottomPanelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    screenHeight - (int)(screenWidth / (3 / 4.0f)));
            bottomPanelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout43Bottom.setLayoutParams(bottomPanelParams);
            layout43Top.setBackgroundColor(getResources().getColor(R.color.transparentBlack));

            // crop rect for 4:3
            previewRect43 = new RectF(0, 0, screenWidth, screenHeight - remain - DisplayUtils.dpToPx(getApplicationContext(), 92.0f));

            RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) (previewRect43.bottom - previewRect43.top));
            gridParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            gridParams.setMargins((int) previewRect43.left, (int) previewRect43.top, 0, 0);

            gridView43.setLayoutParams(gridParams);

            // normalize the crop rect, width and height should be in [0.0, 1.0]
            previewRect43.left /= screenWidth;
            previewRect43.right /= screenWidth;
            previewRect43.top /= screenHeight;
            previewRect43.bottom /= screenHeight;
        }

        // Same split for a square frame. On 1080x1920 with a 276 px bar, remain = 1920 - 1080 -
        // 276 = 564.
        remain = screenHeight - screenWidth - DisplayUtils.dpToPx(getApplicationContext(), 92.0f);
        if (remain > DisplayUtils.dpToPx(getApplicationContext(), 100.0f)) {
            // Calculate the layout
            RelativeLayout.LayoutParams bottomPanelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dpToPx(getApplicationContext(), 92.0f) + remain / 2);
            bottomPanelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutSquareBottom.setLayoutParams(bottomPanelParams);

            RelativeLayout.LayoutParams topPanelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    remain / 2);
            topPanelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutSquareTop.setLayoutParams(topPanelParams);

            // crop rect for square
            previewRectSquare = new RectF(0, remain / 2, screenWidth, screenHeight - remain / 2 - DisplayUtils.dpToPx(getApplicationContext(), 92.0f));

            RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) (previewRectSquare.bottom - previewRectSquare.top));
            gridParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            gridParams.setMargins((int) previewRectSquare.left, (int) previewRectSquare.top, 0, 0);

            gridViewSquare.setLayoutParams(gridParams);

            // Captured before the division below turns the rect into fractions.
            seekBarY = (int) previewRectSquare.centerY();
            // normalize the crop rect, width and height should be in [0.0, 1.0]
            previewRectSquare.left /= screenWidth;
            previewRectSquare.right /= screenWidth;
            previewRectSquare.top /= screenHeight;
            previewRectSquare.bottom /= screenHeight;
        }else {
            RelativeLayout.LayoutParams bottomPanelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    screenHeight - screenWidth);
            bottomPanelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutSquareBottom.setLayoutParams(bottomPanelParams);
            layout43Bottom.setBackgroundColor(Color.TRANSPARENT);

            // crop rect for square
            previewRectSquare = new RectF(0, 0, screenWidth, screenHeight - remain - DisplayUtils.dpToPx(getApplicationContext(), 92.0f));

            RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) (previewRectSquare.bottom - previewRectSquare.top));
            gridParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            gridParams.setMargins((int) previewRectSquare.left, (int) previewRectSquare.top, 0, 0);

            gridViewSquare.setLayoutParams(gridParams);

            seekBarY = (int) previewRectSquare.centerY();
            // normalize the crop rect, width and height should be in [0.0, 1.0]
            previewRectSquare.left /= screenWidth;
            previewRectSquare.right /= screenWidth;
            previewRectSquare.top /= screenHeight;
            previewRectSquare.bottom /= screenHeight;
        }
    }
    private RectF previewRect43;
    private RectF previewRectSquare;
    /**
     * Reads the keys that savePreferences writes. applyFlashMode does nothing here because no
     * camera is open yet; openCamera applies the flash mode again once one is.
     */
    private void restorePreferences() {
        flashMode = prefs.getInt("loft_flash_mode", FLASH_MODE_OFF);
        applyFlashMode(flashMode);
        frameMode = prefs.getInt("loft_focus_mode", FRAME_MODE_OFF);
        applyFrameMode(frameMode);
        // Only the id is restored here; surfaceCreated opens this camera later.
        cameraId = prefs.getInt("loft_camera_mode", CAMERA_BACK);
        sizeMode = prefs.getInt("loft_size_mode", SIZE_MODE_DEFAULT);
        loadSizeMode(sizeMode);
    }

    /**
     * A stored value other than 0, 1 or 2 matches no case and leaves the layout untouched.
     */
    private void loadSizeMode(int sizeMode) {
        switch (sizeMode) {
            case SIZE_MODE_4_3:
                applySizeMode(SIZE_MODE_4_3);
                break;
            case SIZE_MODE_DEFAULT:
                applySizeMode(SIZE_MODE_DEFAULT);
                break;
            case SIZE_MODE_SQUARE:
                applySizeMode(SIZE_MODE_SQUARE);
                break;
        }
    }

    /**
     * Chooses the icon set from whichever top panel is visible, checked in this order. The 4:3 and
     * default layouts use the white variants, and the square layout, with its white top bar, uses
     * the plain ones. When none of the panels is visible, no icon changes.
     */
    private void updateButtonIcons() {
        if (layout43Top.getVisibility() == View.VISIBLE) {
            shutterView.setBackgroundResource(R.drawable.take_picture_shut_off_white);
            switch (flashMode) {
                case CAMERA_FLASH_OFF:
                    flashButton.setBackgroundResource(R.drawable.btn_flash_off_white);
                    break;
                case CAMERA_FLASH_ON:
                    flashButton.setBackgroundResource(R.drawable.btn_flash_on_white);
                    break;
                case CAMERA_FLASH_AUTO:
                    flashButton.setBackgroundResource(R.drawable.btn_flash_auto_white);
                    break;
            }
            switch (frameMode) {
                case FRAME_MODE_ON:
                    frameButton.setBackgroundResource(R.drawable.btn_frame_on_white);
                    break;
                case FRAME_MODE_OFF:
                default:
                    frameButton.setBackgroundResource(R.drawable.btn_frame_off_white);
            }
            cameraSwitchButton.setBackgroundResource(R.drawable.btn_cameratransfer_white);
            ratioButton.setBackgroundResource(R.drawable.take_photos_34);
        }else if (layoutSquareTop.getVisibility() == View.VISIBLE) {
            shutterView.setBackgroundResource(R.drawable.take_picture_shut_off);
            switch (flashMode) {
                case CAMERA_FLASH_OFF:
                    flashButton.setBackgroundResource(R.drawable.btn_flash_off);
                    break;
                case CAMERA_FLASH_ON:
                    flashButton.setBackgroundResource(R.drawable.btn_flash_on);
                    break;
                case CAMERA_FLASH_AUTO:
                    flashButton.setBackgroundResource(R.drawable.btn_flash_auto);
                    break;
            }
            switch (frameMode) {
                case FRAME_MODE_ON:
                    frameButton.setBackgroundResource(R.drawable.btn_frame_on);
                    break;
                case FRAME_MODE_OFF:
                default:
                    frameButton.setBackgroundResource(R.drawable.btn_frame_off);
            }
            cameraSwitchButton.setBackgroundResource(R.drawable.btn_cameratransfer);
            ratioButton.setBackgroundResource(R.drawable.take_photos_11);
        }else if (layoutDefault.getVisibility() == View.VISIBLE) {
            shutterView.setBackgroundResource(R.drawable.take_picture_shut_off_white);
            switch (flashMode) {
                case CAMERA_FLASH_OFF:
                    flashButton.setBackgroundResource(R.drawable.btn_flash_off_white);
                    break;
                case CAMERA_FLASH_ON:
                    flashButton.setBackgroundResource(R.drawable.btn_flash_on_white);
                    break;
                case CAMERA_FLASH_AUTO:
                    flashButton.setBackgroundResource(R.drawable.btn_flash_auto_white);
                    break;
            }
            switch (frameMode) {
                case FRAME_MODE_ON:
                    frameButton.setBackgroundResource(R.drawable.btn_frame_on_white);
                    break;
                case FRAME_MODE_OFF:
                    default:
                        frameButton.setBackgroundResource(R.drawable.btn_frame_off_white);
            }
            cameraSwitchButton.setBackgroundResource(R.drawable.btn_cameratransfer_white);
            ratioButton.setBackgroundResource(R.drawable.take_photos_916_white);
        }
    }

    private ArrayList<String> photoPaths;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the gallery launch in onClick. The returned list replaces photoPaths,
        // so deletions made in the gallery carry over.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            photoPaths = data.getStringArrayListExtra("changed_photo_list");
            // With every photo deleted, a placeholder is shown; otherwise Glide loads the last
            // path, which is the newest one appended by saveCallback.
            if (photoPaths.size() == 0){// when delete all photo, set gallery thumb to background
                galleryThumb.setImageResource(R.drawable.take_photos_blur);
            } else {
                Glide.with(this)
                        .load(photoPaths.get(photoPaths.size() - 1))
                        .into(galleryThumb);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Switch the panel in the top
     */
    private void toggleTopPanel() {
        if (layout43Bottom.getVisibility() == View.VISIBLE) {
            ViewAnimHelper.swapVisibility(null, layout43Bottom);
            ViewAnimHelper.show(getApplicationContext(), layoutDefault, 200);
            ViewAnimHelper.hide(getApplicationContext(), layout43Top, 200);
        } else {
            // Leaving the square layout, which painted the top button group white, requires
            // restoring its translucent tint.
            findViewById(R.id.topBtnGroup).setBackgroundColor(getResources().getColor(R.color.transparentBlack));
            ViewAnimHelper.swapVisibility(null, layoutSquareBottom);
            ViewAnimHelper.show(getApplicationContext(), layoutDefault, 200);
            ViewAnimHelper.hide(getApplicationContext(), layoutSquareTop, 200);
        }
        // The grid follows the layout only while the grid is enabled, so that showing the default
        // layout never turns a disabled grid on.
        if (frameGridEnabled) {
            gridView43.setVisibility(View.INVISIBLE);
            gridViewDefault.setVisibility(View.VISIBLE);
            gridViewSquare.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Puts the panels, top bar tint and grid into the state for one size mode and records it in
     * sizeMode. It is used on restore and after opening the back camera, unlike switchSizeMode,
     * which advances to the next mode.
     */
    private void applySizeMode(int sizeMode) {
        switch (sizeMode) {
            case SIZE_MODE_4_3:
                // In 4:3 the top group stays transparent and the 4:3 top panel carries the tint
                // instead.
                findViewById(R.id.topBtnGroup).setBackgroundColor(getResources().getColor(android.R.color.transparent));
                layout43Top.setBackgroundColor(getResources().getColor(R.color.transparentBlack));
                if (layoutSquareBottom.getVisibility() == View.VISIBLE) {
                    ViewAnimHelper.hide(getApplicationContext(), layoutSquareBottom, 200);
                }
                if (layoutSquareTop.getVisibility() == View.VISIBLE) {
                    ViewAnimHelper.hide(getApplicationContext(), layoutSquareTop, 200);
                }
                ViewAnimHelper.swapVisibility(layout43Bottom, layoutDefault);
                ViewAnimHelper.show(getApplicationContext(), layout43Top, 200);
                if (frameGridEnabled) {
                    gridView43.setVisibility(View.VISIBLE);
                    gridViewDefault.setVisibility(View.INVISIBLE);
                    gridViewSquare.setVisibility(View.INVISIBLE);
                }
                this.sizeMode = SIZE_MODE_4_3;
                break;

            case SIZE_MODE_DEFAULT:
                // Which panel is visible tells whether the screen is leaving 4:3 or square; both
                // exits end with the default panel shown.
                if (layout43Bottom.getVisibility() == View.VISIBLE) {
                    ViewAnimHelper.swapVisibility(null, layout43Bottom);
                    ViewAnimHelper.show(getApplicationContext(), layoutDefault, 200);
                    ViewAnimHelper.hide(getApplicationContext(), layout43Top, 200);
                } else {
                    findViewById(R.id.topBtnGroup).setBackgroundColor(getResources().getColor(R.color.transparentBlack));
                    ViewAnimHelper.swapVisibility(null, layoutSquareBottom);
                    ViewAnimHelper.show(getApplicationContext(), layoutDefault, 200);
                    ViewAnimHelper.hide(getApplicationContext(), layoutSquareTop, 200);
                }
                if (frameGridEnabled) {
                    gridView43.setVisibility(View.INVISIBLE);
                    gridViewDefault.setVisibility(View.VISIBLE);
                    gridViewSquare.setVisibility(View.INVISIBLE);
                }
                this.sizeMode = SIZE_MODE_DEFAULT;
                break;

            case SIZE_MODE_SQUARE:
                ViewAnimHelper.hide(getApplicationContext(), layoutDefault, 200);
                ViewAnimHelper.swapVisibility(layoutSquareBottom, layout43Top);
                ViewAnimHelper.show(getApplicationContext(), layoutSquareTop, 200);
                // The square layout uses a solid white top bar, which is why updateButtonIcons
                // picks the non-white icons there.
                findViewById(R.id.topBtnGroup).setBackgroundColor(Color.WHITE);
                if (frameGridEnabled) {
                    gridView43.setVisibility(View.INVISIBLE);
                    gridViewDefault.setVisibility(View.INVISIBLE);
                    gridViewSquare.setVisibility(View.VISIBLE);
                }
                this.sizeMode = SIZE_MODE_SQUARE;
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The orientation listener is enabled only while the activity is in the foreground, so
        // imageRotation is not updated in the background.
        DATracker.getInstance().resume();
        if (null != orientationListener) {
            orientationListener.enable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DATracker.getInstance().close();
        if (null != orientationListener) {
            orientationListener.disable();
        }
        // Saving on every pause means the next onCreate restores the latest flash, grid, camera
        // and size choices.
        savePreferences();
    }

    private void savePreferences() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("loft_flash_mode", flashMode);
        editor.putInt("loft_focus_mode", frameMode);
        editor.putInt("loft_camera_mode", cameraId);
        editor.putInt("loft_size_mode", sizeMode);
        // Both scroll keys are reset to 0 on every save.
        editor.putInt("loft_scrollview_x", 0);
        editor.putInt("loft_scrollview_y", 0);
        editor.apply();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending exposure-hide task and every queued focus message, so that none of
        // them runs against a destroyed activity.
        handler.removeCallbacks(hideExposureTask);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera can be opened only once the surface exists, because openCamera attaches the
        // preview to this holder. Without the permission, request code 0 sends the result to
        // onRequestPermissionsResult, which then opens it.
        if (PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
            openCamera(cameraId);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released whenever the surface goes away, for example when the activity
        // leaves the screen, and surfaceCreated reopens it with the remembered cameraId.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            // An empty grant array, as happens when the request is interrupted, counts as a denial
            // and shows the warning dialog, which ends the activity.
            if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera(cameraId);
            } else {
                showAuthorityWarning();
            }
        }
    }

    /**
     * Opens the camera with the given id and sets up its preview, exposure range and zoom table.
     * It then applies the mode for that camera and starts the preview. Any failure shows the
     * warning dialog, whose dismissal finishes the activity.
     */
    private void openCamera(int id) {
        cameraOpener = new CameraOpener();
        camera = tryOpenCamera(id);

        if (camera == null) {
            showAuthorityWarning();
        } else {
            try {
                // The preview is rotated 90 degrees to match the portrait-only layout.
                camera.setDisplayOrientation(90);

                Camera.Parameters parameters = camera.getParameters();

                /* Get the parameters of exposure */
                minExposure = parameters.getMinExposureCompensation();
                maxExposure = parameters.getMaxExposureCompensation();
                exposureValue = 0.0f;
                if (null != exposureSeekBar) {
                    exposureSeekBar.setProcessValue(0);
                }

                // setPreviewDisplay has to come before startPreview below, which the Camera API
                // requires. The flash and layout modes are applied in between.
                camera.setParameters(parameters);
                cameraManager = new CameraPreviewManager(this);
                cameraManager.setupPreview(camera, id, previewSurface);
                camera.setPreviewDisplay(previewHolder);

                // Get the zoom ratio list;
                if (parameters.isZoomSupported()) {
                    // zoomIndex restarts at 0 for every camera that is opened, and maxZoom bounds
                    // the indexes that setZoom accepts.
                    zoomRatios = parameters.getZoomRatios();
                    zoomIndex = 0;
                    maxZoom = parameters.getMaxZoom();
                } else {
                    zoomRatios = null;
                }

                // 前置：闪光灯关闭，使用默认比例
                if (CAMERA_FRONT == id){
                    ratioButton.setEnabled(false);// 前置：关闭比例切换
                    applyFlashMode(FLASH_MODE_OFF);
                    toggleTopPanel();
                    ratioButton.setBackgroundResource(R.drawable.take_photos_916_white);
                    shutterView.setBackgroundResource(R.drawable.take_picture_shut_off_white);
                    flashButton.setBackgroundResource(R.drawable.btn_flash_off_white);//前置灯直接关闭
                    cameraSwitchButton.setBackgroundResource(R.drawable.btn_cameratransfer_white);
                    switch (frameMode) {
                        case FRAME_MODE_ON:
                            frameButton.setBackgroundResource(R.drawable.btn_frame_on_white);
                            break;
                        case FRAME_MODE_OFF:
                        default:
                            frameButton.setBackgroundResource(R.drawable.btn_frame_off_white);
                    }
                }else{
                    // 后置
                    ratioButton.setEnabled(true);
                    applyFlashMode(flashMode);
                    applySizeMode(sizeMode);
                    updateButtonIcons();
                }

                camera.startPreview();
                // Only the first preview in this activity's life schedules a centre focus, 500 ms
                // later, once the preview is running; camera switches do not.
                if (firstPreview) {
                    firstPreview = false;
                    handler.sendEmptyMessageDelayed(MSG_FOCUS_CENTER, 500);
                }
            }catch (Exception exception){
                final View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_camera_authority_warning, null);
                final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).create();
                dialog.setView(dialogView, 0, 0, 0, 0);
                dialog.show();
                TextView tvKnow = (TextView) dialogView.findViewById(R.id.tvKnow);
                FontUtils.applyFont(this, "fonts/tiny0ypK6U.ttf", (TextView)dialogView.findViewById(R.id.tvAuthorityWarning));
                FontUtils.applyFont(this, "fonts/tiny0ypK6U.ttf", (TextView)dialogView.findViewById(R.id.tvAuthorityWarning1));
                FontUtils.applyFont(this, "fonts/tiny0ypK6U.ttf", tvKnow);
                tvKnow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                });
                if (camera != null) {
                    camera.release();
                    camera =null;
                }
                exception.printStackTrace();
            }
        }
    }

    /**
     * Shows the camera warning dialog. The button dismisses it, and any dismissal finishes the
     * activity, so the screen never stays open without a camera.
     */
    private void showAuthorityWarning() {
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_camera_authority_warning, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.show();
        TextView tvKnow = (TextView) dialogView.findViewById(R.id.tvKnow);
        FontUtils.applyFont(this, "fonts/tiny0ypK6U.ttf", (TextView)dialogView.findViewById(R.id.tvAuthorityWarning));
        FontUtils.applyFont(this, "fonts/tiny0ypK6U.ttf", (TextView)dialogView.findViewById(R.id.tvAuthorityWarning1));
        FontUtils.applyFont(this, "fonts/tiny0ypK6U.ttf", tvKnow);
        tvKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
    }

    private boolean firstPreview = true;

    /**
     * Turns any exception from the opener into a null result, which openCamera checks to decide
     * whether to show the warning.
     */
    private Camera tryOpenCamera(int id) {
        Camera result = null;
        try {
            result = cameraOpener.open(id);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * A null path is reported like a failed save. The shutter button, disabled when tapped, is
     * enabled again once the save ends, saved or not.
     */
    private PhotoSaver.SaveCallback saveCallback = new PhotoSaver.SaveCallback() {
        @Override
        public void onSaveSucceeded(String path) {
            if (null == path) {
                Toast.makeText(UseCameraActivity.this, "保存失败，无法获取缩略图", Toast.LENGTH_SHORT).show();
            } else {
                // The path is added to the list that the gallery thumb click passes on and that
                // onActivityResult may replace.
                photoPaths.add(path);
            }
            takePictureButton.setEnabled(true);
        }

        @Override
        public void onSaveFailed() {
            Toast.makeText(UseCameraActivity.this, "保存失败，无法获取缩略图", Toast.LENGTH_SHORT).show();
            takePictureButton.setEnabled(true);
        }
    };

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Only the back camera is cropped to the chosen frame. For the front camera no crop rect
        // is set on this saver.
        if (cameraId == CAMERA_BACK) {
            switch (sizeMode) {
                case SIZE_MODE_4_3:
                    photoSaver.setCropRect(previewRect43);
                    DATracker.getInstance().trackEvent("拍照比例: 4:3");
                    break;

                case SIZE_MODE_DEFAULT:
                    // The default size mode passes no crop rect at all.
                    photoSaver.setCropRect(null);
                    DATracker.getInstance().trackEvent("拍照比例: 默认");
                    break;

                case SIZE_MODE_SQUARE:
                    photoSaver.setCropRect(previewRectSquare);
                    DATracker.getInstance().trackEvent("拍照比例: 1:1");
                    break;
            }
        }
        photoSaver.setProgressBar(progressBar);
        photoSaver.setImageView(galleryThumb);
        // The rotation comes from the orientation listener at the moment of capture.
        photoSaver.setRotation(imageRotation);
        photoSaver.saveBitmapAsync(cameraId, data, saveCallback);

        Animation takePictureAnim = AnimationUtils.loadAnimation(this, R.anim.take_picture);
        previewSurface.startAnimation(takePictureAnim);
        if (CAMERA_FRONT == cameraId){
            DATracker.getInstance().trackEvent("实际拍照次数(前置)");
        }else{
            DATracker.getInstance().trackEvent("实际拍照次数(后置)");
        }
        // The Camera API stops the preview after takePicture, so it has to be restarted here for
        // the viewfinder to keep running.
        camera.startPreview();
    }
    /**
     * 设置曝光度
     * @param value 要设置的值
     */
    public void setExposure(int value) {
        // A range of 0 to 0 means the camera offers no compensation, or no camera has been opened
        // yet.
        if (this.camera != null && (minExposure != 0 || maxExposure != 0)) {
            Camera.Parameters parameters = this.camera.getParameters();
            // The auto-exposure lock is released, so the new compensation can take effect.
            parameters.setAutoExposureLock(false);
            int oldValue = parameters.getExposureCompensation();

            if (value < minExposure) {
                value = minExposure;
                oldValue = minExposure;
            }

            if (value > maxExposure) {
                value = maxExposure;
                oldValue = maxExposure;
            }

            if (value != oldValue) {
                // The bar runs the opposite way to the camera step: with max 12, step 6 puts the
                // bar at -100 * 6 / 12 = -50, and exposureListener maps -50 back to step 6.
                exposureSeekBar.setProcessValue((int)(-100.0f * ((float)value / maxExposure)));
                parameters.setExposureCompensation(value);

                try {
                    this.camera.setParameters(parameters);
                }catch (RuntimeException exception){
                    if (null != exception.getMessage()){
                        Log.e("ImageFilterEngine", exception.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Cancels any earlier pending hide before posting, so only the latest delay counts and the bar
     * stays visible while the user keeps adjusting.
     */
    private void scheduleHideExposure(int delay) {
        handler.removeCallbacks(hideExposureTask);
        handler.postDelayed(hideExposureTask, delay);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled;

        switch (event.getPointerCount()) {
        case 1:
            handled = gestureDetector.onTouchEvent(event);
            break;

        case 2:
            handled = scaleDetector.onTouchEvent(event);
            break;

        default:
            handled = false;
            break;
        }

        return handled;
    }

    /**
     * Set the zoom value by scale
     */
    public void setZoomByScale(float scale) {
        if (null != zoomRatios) {
            DATracker.getInstance().trackEvent("拍照焦距变换");
            // Ratios are percentages. With ratios 100, 120, 140 and 160 and zoomIndex 1, a scale
            // of 1.2 gives 1.2 * 1.2 = 1.44.
            float currentZoom = zoomRatios.get(zoomIndex) / 100.0f;
            currentZoom *= scale;
            int targetIndex = zoomIndex;
            boolean isContinue = false;

            // The ends are handled first. Reaching 1x or less gives index 0, and reaching the
            // ratio at maxZoom gives maxZoom, so neither scan below has to hit an edge.
            if (currentZoom <= 1.0f) {
                targetIndex = 0;
                isContinue = false;
            } else if (currentZoom >= zoomRatios.get(maxZoom) / 100.0f) {
                targetIndex = maxZoom;
                isContinue = false;
            } else {
                isContinue = true;
            }

            if (isContinue) {
                // Continuing the example, 1.44 scans up from index 1 and stops at 160 (index 3).
                // From index 2 (1.4), a scale of 0.9 gives 1.26, which scans down and stops at 120
                // (index 1). A scale of exactly 1.0 scans down and stays on the current index.
                if (scale > 1.0f) {
                    for (int i = zoomIndex; i < zoomRatios.size(); i++) {
                        if (zoomRatios.get(i) / 100.0f >= currentZoom) {
                            targetIndex = i;
                            break;
                        }
                    }
                } else {
                    for (int i = zoomIndex; i >= 0; i--) {
                        if (zoomRatios.get(i) / 100.0f <= currentZoom) {
                            targetIndex = i;
                            break;
                        }
                    }
                }
            }

            setZoom(targetIndex);
        }
    }

    /**
     * Clamps the index to 0 through maxZoom and applies it when it differs from the current one.
     * zoomIndex changes only if setParameters succeeds; a failed attempt is logged, and focus is
     * still reset.
     */
    public void setZoom(int index) {
        if (index < 0) {
            index = 0;
        }

        if (index > maxZoom) {
            index = maxZoom;
        }

        if (index != zoomIndex && null != camera) {
            Camera.Parameters parameters = camera.getParameters();

            if (parameters.isZoomSupported()) {
                parameters.setZoom(index);

                try {
                    camera.setParameters(parameters);
                    zoomIndex = index;
                } catch(Exception exception) {
                    if (null != exception.getMessage()) {
                        Log.e("ImageFilterEngine", exception.getMessage());
                    }
                }

                // Focus and metering areas are cleared after every zoom attempt, so the camera
                // drops the last tapped areas.
                resetFocus();
            }
        }
    }

    /**
     * Cancels any autofocus in progress and clears the focus and metering areas, on cameras that
     * support them, back to the camera's defaults. setParameters is called only when at least one
     * of the two was changed.
     */
    public void resetFocus() {
        if (null != camera) {
            try {
                camera.cancelAutoFocus();
            } catch (Exception ex) {
                if (null != ex.getMessage()) {
                    Log.e("ImageFilterEngine", ex.getMessage());
                }
            }

            boolean reset = false;
            Camera.Parameters parameters = camera.getParameters();

            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(null);
                reset = true;
            }

            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(null);
                reset = true;
            }

            if (reset) {
                camera.setParameters(parameters);
            }
        }
    }

    /**
     * The return value of onScale decides what the detector reports next. Returning true makes
     * each scale factor relative to the previous event, so setZoomByScale always receives an
     * incremental factor; without zoom support it returns false.
     */
    private class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            boolean handled = false;
            if (UseCameraActivity.this.camera != null && UseCameraActivity.this.camera.getParameters().isZoomSupported()) {
                UseCameraActivity.this.setZoomByScale(detector.getScaleFactor());
                handled = true;
            }
            return handled;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    };
    /**
     * Focus indicator stages: dim after a focus, hide after dimming, and centre focus after the
     * first preview.
     */
    private final int MSG_FOCUS_RECT_DIM = 1;
    private final int MSG_FOCUS_CENTER = 3;
    private final int MSG_FOCUS_RECT_HIDE = 4;
    /**
     * Runs on the main thread, since it is built on the activity's thread and touches views. The
     * sequence is: focusAt shows the rect, DIM halves its alpha 500 ms after focus and queues
     * HIDE, and HIDE fades it out 1 s later.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FOCUS_RECT_DIM:
                    // Both stages check visibility first, so a rect that is already hidden is not
                    // dimmed or faded again.
                    if (null != focusRectView && focusRectView.getVisibility() == View.VISIBLE) {
                        focusRectView.setAlpha(0.5f);
                        handler.sendEmptyMessageDelayed(MSG_FOCUS_RECT_HIDE, 1000);
                    }
                    break;

                case MSG_FOCUS_CENTER:
                    // The centre of the whole screen is the focus point, in the same coordinates
                    // that a tap on the full-screen preview would give.
                    focusAt(screenWidth / 2, screenHeight / 2);
                    break;

                case MSG_FOCUS_RECT_HIDE:
                    if (null != focusRectView && focusRectView.getVisibility() == View.VISIBLE) {
                        ViewAnimHelper.hide(getApplicationContext(), focusRectView, 500);
                    }
                    break;
            }
        }
    };

    private PhotoSaver photoSaver;
    private SharedPreferences prefs = null;

    /**
     * Turns a bar position from -100 to 100 into a compensation step with the sign inverted: with
     * max 12, a bar value of -50 gives (int)(-0.5 * 12) = -6, so setExposure receives 6.
     */
    private StartPointSeekBar.SeekBarListener exposureListener = new StartPointSeekBar.SeekBarListener() {
        @Override
        public void onValueChanged(StartPointSeekBar bar, Integer value) {
            bar.setVisibility(View.VISIBLE);
            int exposure = (int) (value / 100.0f * maxExposure);
            setExposure(-exposure);
        }

        @Override
        public void onTouchReleased(StartPointSeekBar bar) {
            // Once the finger lifts, the bar fades 1 s later unless another change reschedules it.
            scheduleHideExposure(1000);
        }
    };

    /**
     * Posted only through scheduleHideExposure, which cancels any earlier copy, and removed in
     * onDestroy.
     */
    private Runnable hideExposureTask = new Runnable() {
        @Override
        public void run() {
            ViewAnimHelper.hide(getApplicationContext(), exposureSeekBar, 200);
        }
    };

    /**
     * Handles single-finger gestures on the preview: a tap focuses, a vertical drag changes
     * exposure and a horizontal fling hides the exposure bar. onDown returns false, and the
     * surface's clickable state keeps later events flowing.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent event) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent event) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // Tap coordinates are relative to the preview surface, and focusAt positions the
            // indicator with them directly.
            focusAt(event.getX(), event.getY());
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float dX = e1.getX() - e2.getX();
            float dY = e1.getY() - e2.getY();

            // Only back-camera flings qualify, and only when they are fast (over 200 px/s), wide
            // (over a quarter of the width) and flat (under a tenth of the height). On 1080x1920
            // that means |dX| > 270 and |dY| < 192.
            if (cameraId == CAMERA_BACK && Math.abs(velocityX) > 200.0f &&
                    Math.abs(dX) > screenWidth / 4 &&
                    Math.abs(dY) < screenHeight / 10) {
                if (exposureSeekBar.getVisibility() == View.VISIBLE){

                    exposureSeekBar.setVisibility(View.INVISIBLE);
                }
            }

            return true;
        }
        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float dX = e1.getX() - e2.getX();
            // Measured from the gesture's start: at least a tenth of the height vertically and
            // under a tenth of the width horizontally, so diagonal drags do not change exposure.
            if (Math.abs(e1.getY() - e2.getY()) > screenHeight / 10 &&
                    Math.abs(dX) < screenWidth / 10){
                    exposureSeekBar.setVisibility(View.VISIBLE);
                // distanceY is the previous Y minus the current Y, so it is positive while the
                // finger moves up, which brightens the image.
                if(distanceY>0){
                    DATracker.getInstance().trackEvent("拍照亮度增加");
                    // Adds twice the dragged fraction of screen height times maxExposure: with
                    // height 1920 and max 12, a 160 px drag adds 2. exposureValue stays a float so
                    // small moves add up, and within the camera range so a reversed drag acts at
                    // once.
                    float delta = distanceY / screenHeight * maxExposure;
                    exposureValue = Math.max(minExposure, Math.min(maxExposure, exposureValue + delta * 2));
                    setExposure((int) exposureValue);
                }else{
                    // distanceY is negative here, so the same formula lowers exposureValue,
                    // clamped at minExposure.
                    DATracker.getInstance().trackEvent("拍照亮度减少");
                    float delta = distanceY / screenHeight * maxExposure;
                    exposureValue = Math.max(minExposure, Math.min(maxExposure, exposureValue + delta * 2));
                    setExposure((int) exposureValue);
                }
                // Each qualifying scroll pushes the bar's hide back to 2 s after the latest
                // movement.
                scheduleHideExposure(2000);
            }

            return true;
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivCameraShutOff:
                finish();
                break;
            case R.id.btn_flash:
                toggleFlash();
                break;
            case R.id.btn_frame:
                toggleFrame();
                break;
            case R.id.btn_cameratransfer:
                onSwitchCamera();
                break;
            case R.id.takepicture:
                // Disabled until saveCallback reports the end of the save, which blocks a second
                // capture while one is in progress.
                takePictureButton.setEnabled(false);
                // A fresh PhotoSaver for each shot; onPictureTaken configures the instance created
                // here.
                photoSaver = new PhotoSaver(this);
                Camera.Parameters parameters = camera.getParameters();
                List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
                // When chooseBestSize returns null, the camera keeps its current picture size.
                Camera.Size size = photoSaver.chooseBestSize(sizes, screenHeight, screenWidth);
                if (null != size) {
                    parameters.setPictureSize(size.width, size.height);
                }
                parameters.setJpegQuality(100);
                parameters.setPictureFormat(ImageFormat.JPEG);
                camera.setParameters(parameters);

                // The camera_sound preference only decides whether the empty shutterCallback is
                // passed to takePicture. Both calls deliver the JPEG to this activity's
                // onPictureTaken.
                boolean playSound = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("camera_sound", false);
                if (playSound) {
                    camera.takePicture(shutterCallback, null, null, this);
                } else {
                    camera.takePicture(null, null, null, this);
                }
                break;

            case R.id.gallaryshow:
                Intent intent = new Intent(this, PhotoGalleryActivity.class);
                intent.putExtra("source_activity", 0);
                intent.putExtra("photo_taken_list", photoPaths);
                startActivityForResult(intent, 0);

                break;
            case R.id.ivSwitchRatio:
                // The current mode is passed in, and switchSizeMode moves to the next one in the
                // cycle.
                switchSizeMode(sizeMode);
                break;
        }
    }
    /**
     * Advances the frame one step: 4:3 goes to default, default to square and square to 4:3,
     * changing the panels, tints, icons and grid directly. The new mode is stored in sizeMode at
     * the end of each case.
     */
    private void switchSizeMode(int sizeMode) {
        switch (sizeMode) {
            case SIZE_MODE_4_3:
                ratioButton.setBackgroundResource(R.drawable.take_photos_916_white);
                // Visibility of the 4:3 bottom panel tells which layout is currently showing, and
                // each branch hides the panels of the layout being left.
                if (layout43Bottom.getVisibility() == View.VISIBLE) {
                    findViewById(R.id.topBtnGroup).setBackgroundColor(getResources().getColor(R.color.transparentBlack));
                    ViewAnimHelper.show(getApplicationContext(), layoutDefault, 200);
                    layout43Bottom.setVisibility(View.INVISIBLE);
                    layout43Top.setVisibility(View.INVISIBLE);
                    layoutSquareBottom.setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.topBtnGroup).setBackgroundColor(getResources().getColor(R.color.transparentBlack));
                    ViewAnimHelper.show(getApplicationContext(), layoutSquareBottom, 200);
                    layoutDefault.setVisibility(View.INVISIBLE);
                    layoutSquareTop.setVisibility(View.INVISIBLE);
                }

                if (frameGridEnabled) {
                    gridView43.setVisibility(View.INVISIBLE);
                    gridViewDefault.setVisibility(View.VISIBLE);
                    gridViewSquare.setVisibility(View.INVISIBLE);
                }

                this.sizeMode = SIZE_MODE_DEFAULT;
                break;
            case SIZE_MODE_DEFAULT:
                // Entering square uses the plain icon set to suit the white top bar that is set
                // below.
                shutterView.setBackgroundResource(R.drawable.take_picture_shut_off);
                switch (flashMode) {
                    case FLASH_MODE_OFF:
                        flashButton.setBackgroundResource(R.drawable.btn_flash_off);
                        break;
                    case FLASH_MODE_ON:
                        flashButton.setBackgroundResource(R.drawable.btn_flash_on);
                        break;
                    case FLASH_MODE_AUTO:
                        flashButton.setBackgroundResource(R.drawable.btn_flash_auto);
                        break;
                }
                switch (frameMode) {
                    case FRAME_MODE_ON:
                        frameButton.setBackgroundResource(R.drawable.btn_frame_on);
                        break;
                    case FRAME_MODE_OFF:
                    default:
                        frameButton.setBackgroundResource(R.drawable.btn_frame_off);
                }
                cameraSwitchButton.setBackgroundResource(R.drawable.btn_cameratransfer);
                ratioButton.setBackgroundResource(R.drawable.take_photos_11);
                ViewAnimHelper.show(getApplicationContext(), layoutSquareTop, 200);
                ViewAnimHelper.show(getApplicationContext(), layoutSquareBottom, 200);
                layout43Bottom.setVisibility(View.INVISIBLE);
                layoutDefault.setVisibility(View.INVISIBLE);
                findViewById(R.id.topBtnGroup).setBackgroundColor(Color.WHITE);

                if (frameGridEnabled) {
                    gridView43.setVisibility(View.INVISIBLE);
                    gridViewDefault.setVisibility(View.INVISIBLE);
                    gridViewSquare.setVisibility(View.VISIBLE);
                }

                this.sizeMode = SIZE_MODE_SQUARE;
                break;
            case SIZE_MODE_SQUARE:
                // Returning to 4:3 brings back the white icon set on the translucent top bar.
                shutterView.setBackgroundResource(R.drawable.take_picture_shut_off_white);
                switch (flashMode) {
                    case FLASH_MODE_OFF:
                        flashButton.setBackgroundResource(R.drawable.btn_flash_off_white);
                        break;
                    case FLASH_MODE_ON:
                        flashButton.setBackgroundResource(R.drawable.btn_flash_on_white);
                        break;
                    case FLASH_MODE_AUTO:
                        flashButton.setBackgroundResource(R.drawable.btn_flash_auto_white);
                        break;
                }
                switch (frameMode) {
                    case FRAME_MODE_ON:
                        frameButton.setBackgroundResource(R.drawable.btn_frame_on_white);
                        break;
                    case FRAME_MODE_OFF:
                    default:
                        frameButton.setBackgroundResource(R.drawable.btn_frame_off_white);
                }
                cameraSwitchButton.setBackgroundResource(R.drawable.btn_cameratransfer_white);
                ratioButton.setBackgroundResource(R.drawable.take_photos_34);
                findViewById(R.id.topBtnGroup).setBackgroundColor(getResources().getColor(R.color.transparentBlack));
                ViewAnimHelper.show(getApplicationContext(), layout43Bottom, 200);
                layoutSquareBottom.setVisibility(View.INVISIBLE);
                layoutSquareTop.setVisibility(View.INVISIBLE);
                layoutDefault.setVisibility(View.INVISIBLE);

                if (frameGridEnabled) {
                    gridView43.setVisibility(View.VISIBLE);
                    gridViewDefault.setVisibility(View.INVISIBLE);
                    gridViewSquare.setVisibility(View.INVISIBLE);
                }

                this.sizeMode = SIZE_MODE_4_3;
                break;
        }
    }

    /**
     * Decides the new mode from the live frameGridEnabled flag rather than from frameMode, then
     * applies it.
     */
    private void toggleFrame() {
        if (frameGridEnabled) {
            frameMode = FRAME_MODE_OFF;
        } else {
            frameMode = FRAME_MODE_ON;
        }

        applyFrameMode(frameMode);
    }
    /**
     * Sets frameGridEnabled and the frame icon variant for whichever top panel is visible. Turning
     * the grid on shows only the grid that matches the current sizeMode, and turning it off hides
     * all three grids.
     */
    private void applyFrameMode(int frameMode){
        switch (frameMode) {
            case FRAME_MODE_ON:
                frameGridEnabled = true;
                if (layout43Top.getVisibility() == View.VISIBLE) {
                    frameButton.setBackgroundResource(R.drawable.btn_frame_on_white);
                } else if (layoutSquareTop.getVisibility() == View.VISIBLE) {
                    frameButton.setBackgroundResource(R.drawable.btn_frame_on);
                } else {
                    frameButton.setBackgroundResource(R.drawable.btn_frame_on_white);
                }
                if (sizeMode == SIZE_MODE_4_3) {
                    gridView43.setVisibility(View.VISIBLE);
                } else if (sizeMode == SIZE_MODE_DEFAULT) {
                    gridViewDefault.setVisibility(View.VISIBLE);
                } else if (sizeMode == SIZE_MODE_SQUARE) {
                    gridViewSquare.setVisibility(View.VISIBLE);
                }

                break;

            case FRAME_MODE_OFF:
            default:
                frameGridEnabled = false;
                if (layout43Top.getVisibility() == View.VISIBLE) {
                    frameButton.setBackgroundResource(R.drawable.btn_frame_off_white);
                } else if (layoutSquareTop.getVisibility() == View.VISIBLE) {
                    frameButton.setBackgroundResource(R.drawable.btn_frame_off);
                } else {
                    frameButton.setBackgroundResource(R.drawable.btn_frame_off_white);
                }

                gridView43.setVisibility(View.INVISIBLE);
                gridViewDefault.setVisibility(View.INVISIBLE);
                gridViewSquare.setVisibility(View.INVISIBLE);
                break;
        }
    }
    /**
     * Has no body; onClick passes it to takePicture only when the camera_sound preference is set.
     */
    private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
        }
    };

    /**
     * Nothing happens until a camera is open, so a tap during a failed or pending open does not
     * try to switch.
     */
    private void onSwitchCamera() {
        if (camera != null){
            DATracker.getInstance().trackEvent("拍照前后镜头切换");
            doSwitchCamera();
        }
    }

    /**
     * With only one camera a toast is shown; otherwise the current camera is released before the
     * next is opened, since a camera can be held by only one client at a time.
     */
    private void doSwitchCamera() {
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras <= 1) {
            Toast.makeText(this, "无其他摄像头可供切换", Toast.LENGTH_SHORT).show();
        } else {
            releaseCamera();
            // Cycles through every camera id: with two cameras, 0 goes to 1 and 1 goes back to 0.
            cameraId = (cameraId + 1) % numberOfCameras;

            openCamera(cameraId);
        }
    }

    /**
     * Clears the preview callback, stops the preview and releases the camera. Setting the field to
     * null afterwards keeps later calls from using the released object.
     */
    public void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Cycles the back camera's flash off, then on, then auto, starting from the mode the camera
     * itself reports rather than from flashMode. Any other reported mode matches no case and
     * changes nothing.
     */
    private void toggleFlash() {
        if (camera != null && CAMERA_FRONT != cameraId) {//前置灭灯，不可触发开灯事件
            Camera.Parameters parameters = camera.getParameters();
            String flashModeStr = parameters.getFlashMode();
            // 不支持闪光灯时没有闪光模式
            if (null == flashModeStr) {
                return;
            }

            switch (flashModeStr) {
                case Camera.Parameters.FLASH_MODE_OFF:
                    flashMode = FLASH_MODE_ON;
                    applyFlashMode(flashMode);
                    Toast.makeText(getApplicationContext(), "闪光灯开启", Toast.LENGTH_SHORT).show();
                    DATracker.getInstance().trackEvent("拍照闪光灯开启");
                    break;

                case Camera.Parameters.FLASH_MODE_ON:
                    flashMode = FLASH_MODE_AUTO;
                    applyFlashMode(flashMode);
                    Toast.makeText(getApplicationContext(), "自动闪光灯开启", Toast.LENGTH_SHORT).show();
                    DATracker.getInstance().trackEvent("拍照自动闪光灯开启");
                    break;

                case Camera.Parameters.FLASH_MODE_AUTO:
                    flashMode = FLASH_MODE_OFF;
                    applyFlashMode(flashMode);
                    Toast.makeText(getApplicationContext(), "闪光灯关闭", Toast.LENGTH_SHORT).show();
                    DATracker.getInstance().trackEvent("拍照闪光灯关闭");
                    break;
            }
        }
    }

    /**
     * Sets the flash icon variant for the visible top panel and writes the matching camera flash
     * mode. Without an open camera it does nothing at all, icon included, and cameras that report
     * no flash mode keep their settings.
     */
    private void applyFlashMode(int flashMode){
        if (null != camera) {
            Camera.Parameters parameters = camera.getParameters();
            switch (flashMode) {
                case FLASH_MODE_ON:
                    if (layout43Top.getVisibility() == View.VISIBLE) {
                        flashButton.setBackgroundResource(R.drawable.btn_flash_on_white);
                    } else if (layoutSquareTop.getVisibility() == View.VISIBLE) {
                        flashButton.setBackgroundResource(R.drawable.btn_flash_on);
                    } else {
                        flashButton.setBackgroundResource(R.drawable.btn_flash_on_white);
                    }
                    if (null != parameters.getFlashMode()) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    }
                    break;

                case FLASH_MODE_AUTO:
                    if (layout43Top.getVisibility() == View.VISIBLE) {
                        flashButton.setBackgroundResource(R.drawable.btn_flash_auto_white);
                    } else if (layoutSquareTop.getVisibility() == View.VISIBLE) {
                        flashButton.setBackgroundResource(R.drawable.btn_flash_auto);
                    } else {
                        flashButton.setBackgroundResource(R.drawable.btn_flash_auto_white);
                    }
                    if (null != parameters.getFlashMode()) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    }
                    break;

                case FLASH_MODE_OFF:
                default:
                    if (layout43Top.getVisibility() == View.VISIBLE) {
                        flashButton.setBackgroundResource(R.drawable.btn_flash_off_white);
                    } else if (layoutSquareTop.getVisibility() == View.VISIBLE) {
                        flashButton.setBackgroundResource(R.drawable.btn_flash_off);
                    } else {
                        flashButton.setBackgroundResource(R.drawable.btn_flash_off_white);
                    }
                    if (null != parameters.getFlashMode()) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    }
                    break;
            }

            // The parameters are written back even when only the icon changed, in which case they
            // are identical to what the camera returned.
            camera.setParameters(parameters);
        }
    }

    /**
     * Moves the focus indicator to the point and shows it at full alpha. It then runs an
     * auto-focus on an area around the point when the camera supports FOCUS_MODE_AUTO; without
     * that mode the indicator simply dims 500 ms later.
     */
    private void focusAt(float x, float y) {
        int widthOffset = (int)getResources().getDimension(R.dimen.focus_rect_width) / 2;
        int heightOffset = (int)getResources().getDimension(R.dimen.focus_rect_height) / 2;

        // The rect is centred on the point using half of each dimension: with a 150 px width and a
        // tap at x 540, it spans 465 to 615.
        focusRectView.layout((int)(x - widthOffset), (int)(y - heightOffset),
                (int)(x + widthOffset), (int)(y + heightOffset));
        focusRectView.setAlpha(1.0f);
        ViewAnimHelper.show(getApplicationContext(), focusRectView, 1000);
        if (null != camera) {
            // Any focus still in progress is cancelled before the new areas are set.
            camera.cancelAutoFocus();
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();

            if (!focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                handler.sendEmptyMessageDelayed(MSG_FOCUS_RECT_DIM, 500);
            } else {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                // The focus area uses factor 1.0 and the metering area factor 1.5; a null rect
                // leaves that kind of area unset.
                Rect focusRect = cameraManager.calculateArea(x, y, 1.0f, camera);
                Rect meterRect = cameraManager.calculateArea(x, y, 1.5f, camera);

                if (parameters.getMaxNumFocusAreas() > 0 && focusRect != null) {
                    List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                    // 1000 is the highest weight a Camera.Area accepts; each list holds a single
                    // area.
                    focusAreas.add(new Camera.Area(focusRect, 1000));
                    parameters.setFocusAreas(focusAreas);
                }

                if (parameters.getMaxNumMeteringAreas() > 0 && meterRect != null) {
                    List<Camera.Area> meterAreas = new ArrayList<Camera.Area>();
                    meterAreas.add(new Camera.Area(meterRect, 1000));
                    parameters.setMeteringAreas(meterAreas);
                }

                camera.setParameters(parameters);

                try {
                    // Only a successful focus starts the dim and hide sequence, so after a failed
                    // focus the indicator stays at full alpha.
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (success) {
                                handler.sendEmptyMessageDelayed(MSG_FOCUS_RECT_DIM, 500);
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Compared against cameraId. CAMERA_BACK is also the default restored from preferences, and
     * CAMERA_FRONT is the id that disables flash and ratio switching in openCamera.
     */
    private static final int CAMERA_BACK = 0;
    private static final int CAMERA_FRONT = 1;
}
