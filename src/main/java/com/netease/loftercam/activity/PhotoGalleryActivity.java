/*
 * Shows a swipeable gallery of image paths and lets the user re-edit, inspect EXIF data, share or
 * delete the photo on screen. The "source_activity" intent extra picks one of two modes. Mode 0
 * reads "photo_taken_list", reversed into display order, and reports the remaining list back
 * through setResult. Any other value (default 1) reads "archive_list" and opens at
 * "current_index". initViews builds everything, the pager callback keeps currentPath and
 * currentIndex in step with the visible page, and the edit, info, share and delete actions act on
 * those two fields.
 */
package com.netease.loftercam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.loftercam.adapter.GalleryPagerAdapter;
import com.netease.loftercam.adapter.ShareAdapter;
import com.netease.loftercam.callback.ItemClickListener;
import com.netease.loftercam.share.ImageShare;
import com.netease.loftercam.utils.AppUtils;
import com.netease.loftercam.utils.ExifFormatUtils;
import com.netease.loftercam.utils.StatusBarUtils;
import com.netease.loftercam.utils.ViewAnimHelper;
import com.netease.loftercam.widget.ExifOperateView;
import com.netease.loftercam.widget.ShareOperateView;
import com.netease.mobidroid.DATracker;
import com.netease.ttsbk.activity.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class PhotoGalleryActivity extends Activity implements View.OnClickListener {
    private ViewPager photoPager;
    private LinearLayout toolbar;
    private RelativeLayout titleLayout;
    private TextView guideText;
    private ImageView backImage;
    private LinearLayout noPhotoHint;

    /**
     * Paths in display order; in mode 0 this is the reverse of the list the caller passed in, so
     * it is reversed again before being returned.
     */
    private ArrayList<String> photoList;
    /**
     * Path of the page on screen; stays null in mode 0 when no photos were passed in, which turns
     * edit into a no-op.
     */
    private String currentPath;
    /**
     * 0 or 1 as read from "source_activity"; decides where the list comes from and how leaving the
     * screen reports back.
     */
    private int sourceActivity;
    /**
     * Page index used as the delete target; it is assigned only in the pager's page callback.
     */
    private int currentIndex;
    private GalleryPagerAdapter pagerAdapter;

    private ShareOperateView shareView;
    private ExifOperateView exifView;

    /**
     * Display strings filled by loadExifInfo; each is "--" when its value is unavailable.
     */
    private String imageSize;
    private String fileSize;
    private String focalLength;
    private String fNumber;
    private String exposureTime;
    private String isoSpeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);
        initViews();
        StatusBarUtils.applyStatusBar(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DATracker.getInstance().resume();
    }

    @Override
    protected void onPause() {
        DATracker.getInstance().close();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Open overlays are closed first, the EXIF panel before the share panel, so back only
        // leaves the screen when neither is visible.
        if (exifView.getVisibility() == View.VISIBLE) {
            ViewAnimHelper.hide(this, exifView, 0);
        } else if (shareView.getVisibility() == View.VISIBLE) {
            ViewAnimHelper.hide(this, shareView, 0);
        } else {
            // In mode 0 the caller gets the list back in its original order without deleted paths,
            // e.g. passed [a, b, c], shown [c, b, a], b deleted, returned [a, c].
            if (sourceActivity == 0) {
                ArrayList<String> changedPhotoList = new ArrayList<>();
                for (String photoPath : photoList) {
                    changedPhotoList.add(0, photoPath);
                }

                Intent intent = new Intent();
                intent.putExtra("changed_photo_list", changedPhotoList);
                setResult(RESULT_OK, intent);
                finish();
            }

            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llGalleryBack:
                // Gives the same result as the back key: mode 0 returns the list in the caller's
                // order before finishing.
                if (sourceActivity == 0) {
                    ArrayList<String> changedPhotoList = new ArrayList<>();
                    for (String photoPath : photoList) {
                        changedPhotoList.add(0, photoPath);
                    }

                    Intent intent = new Intent();
                    intent.putExtra("changed_photo_list", changedPhotoList);
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            case R.id.llGalleryEdit:
                DATracker.getInstance().trackEvent("再次编辑的次数");
                // currentPath is null in mode 0 when the list started empty.
                if (currentPath != null) {
                    openEditor(currentPath, AppUtils.getFileName(currentPath));
                    // In mode 1 this screen closes once the editor opens; in mode 0 it stays
                    // underneath.
                    if (sourceActivity == 1) finish();
                }
                break;
            case R.id.llGalleryInfo:
                // Recomputes the EXIF fields for the current path on every open, so the panel
                // never shows the previous photo's values.
                loadExifInfo(currentPath);
                exifView.setExifInfo(imageSize, fileSize, focalLength, fNumber, exposureTime, isoSpeed);
                ViewAnimHelper.show(this, exifView, 0);
                DATracker.getInstance().trackEvent("查看EXIF的次数");
                break;
            case R.id.llGalleryShare:
                ViewAnimHelper.show(this, shareView, 0);
                break;
            case R.id.llGalleryDelete:
                DATracker.getInstance().trackEvent("用户删除照片");
                showDeleteDialog(currentIndex);
                break;
            case R.id.ivPhotoPreviewBack:
                Intent mainIntent = new Intent(PhotoGalleryActivity.this, MainActivity.class);
                startActivity(mainIntent);
                finish();
                break;
            case R.id.ivPreviewCameraBtn:
                // Returns the list without checking the mode; the button is hidden in mode 1 by
                // initViews.
                ArrayList<String> changedPhotoList = new ArrayList<>();
                for (String photoPath : photoList) {
                    changedPhotoList.add(0, photoPath);
                }

                Intent intent = new Intent();
                intent.putExtra("changed_photo_list", changedPhotoList);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.archive_exif_mask:
            case R.id.exif_confirm_btn:
                ViewAnimHelper.hide(this, exifView, 0);
                break;
            case R.id.archive_share_mask:
            case R.id.archive_share_cancel:
                ViewAnimHelper.hide(this, shareView, 0);
            default:
                break;
        }
    }

    private void initViews() {
        photoPager = (ViewPager) findViewById(R.id.vp_photos);
        ((LinearLayout) findViewById(R.id.llGalleryBack)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.llGalleryEdit)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.llGalleryInfo)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.llGalleryShare)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.llGalleryDelete)).setOnClickListener(this);

        toolbar = (LinearLayout) findViewById(R.id.llGalleryToolbar);
        titleLayout = (RelativeLayout) findViewById(R.id.rlPhotoPreviewTitle);
        guideText = (TextView) findViewById(R.id.tvPhotoPreviewGuide);
        backImage = (ImageView) findViewById(R.id.ivPhotoPreviewBack);
        backImage.setOnClickListener(this);
        ImageView cameraButton = (ImageView) findViewById(R.id.ivPreviewCameraBtn);
        cameraButton.setOnClickListener(this);
        noPhotoHint = (LinearLayout) findViewById(R.id.llPhotoPreviewNoPhotoHint);

        photoList = new ArrayList<>();
        // A missing extra means mode 1.
        sourceActivity = getIntent().getIntExtra("source_activity", 1);
        if (sourceActivity == 0) {
            ArrayList<String> takenPhotoList = getIntent().getStringArrayListExtra("photo_taken_list");
            titleLayout.setVisibility(View.VISIBLE);
            // An empty taken list switches to the empty-state layout: hint and back image shown,
            // pager hidden, toolbar gone.
            if (takenPhotoList.size() < 1) {
                backImage.setVisibility(View.VISIBLE);
                guideText.setVisibility(View.INVISIBLE);
                photoPager.setVisibility(View.INVISIBLE);
                noPhotoHint.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.GONE);
            } else {
                // Inserting each path at index 0 reverses the list, so the last path in the extra
                // becomes page 1.
                for (String photoPath : takenPhotoList) {
                    photoList.add(0, photoPath);
                }
                guideText.setText("1 / " + photoList.size());
                backImage.setVisibility(View.INVISIBLE);
                guideText.setVisibility(View.VISIBLE);
                noPhotoHint.setVisibility(View.INVISIBLE);
                currentPath = photoList.get(0);
            }
        } else {
            cameraButton.setVisibility(View.INVISIBLE);

            int currentPoint = getIntent().getIntExtra("current_index", 0);
            photoList = getIntent().getStringArrayListExtra("archive_list");
            // Expects current_index to be a valid position in archive_list.
            currentPath = photoList.get(currentPoint);

            guideText.setText((currentPoint + 1) + " / " + photoList.size());
            backImage.setVisibility(View.INVISIBLE);
            guideText.setVisibility(View.VISIBLE);
        }

        pagerAdapter = new GalleryPagerAdapter(this, photoList, toggleListener);
        pagerAdapter.setPageListener(new GalleryPagerAdapter.PageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                guideText.setText((position + 1) + " / " + photoList.size());

                // In mode 0 the list can be emptied by deletes, so the size is checked before
                // indexing.
                if (sourceActivity == 0 && photoList.size() > 0) {
                    currentPath = photoList.get(position);
                    currentIndex = position;
                } else if (sourceActivity == 1) {
                    currentPath = photoList.get(position);
                    currentIndex = position;
                }
            }
        });
        photoPager.setAdapter(pagerAdapter);
        // Mode 0 always opens at the first page, mode 1 at the requested index.
        photoPager.setCurrentItem(sourceActivity == 0 ? 0 : getIntent().getIntExtra("current_index", 0));
        // Keeps up to five pages on each side of the current one alive, so nearby photos are not
        // rebuilt on each swipe.
        photoPager.setOffscreenPageLimit(5);

        exifView = (ExifOperateView) findViewById(R.id.exif_view);
        exifView.setExifMaskListener(this);
        exifView.setExifConfirmListener(this);

        shareView = (ShareOperateView) findViewById(R.id.share_view);
        ShareAdapter adapter = new ShareAdapter(this);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Sharing is skipped when the file at currentPath no longer exists; shareImage
                // converts the Uri back to a path and checks again.
                if (currentPath != null && AppUtils.isFileExists(currentPath)) {
                    shareImage(position, AppUtils.getImageUri(PhotoGalleryActivity.this, currentPath));
                }
            }
        });
        shareView.setAdapter(adapter);
        shareView.setShareCancelListener(this);
        shareView.setShareMaskListener(this);
    }

    private void openEditor(String path, String name) {
        Intent intent = new Intent(this, ImageRenderActivity.class);
        intent.putExtra("edited", true);
        intent.putExtra("imgPath", path);
        intent.putExtra("fileName", name);
        startActivity(intent);
    }

    // Shows or hides the title bar and toolbar
    private View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both bars are shown only when both are invisible, and hidden only when the toolbar
            // is visible, so a toolbar set GONE by the empty state is left alone; both animations
            // run for 200 ms.
            if (titleLayout.getVisibility() == View.INVISIBLE && toolbar.getVisibility() == View.INVISIBLE) {
                ViewAnimHelper.show(getApplicationContext(), titleLayout, 200);
                ViewAnimHelper.show(getApplicationContext(), toolbar, 200);
            } else if (toolbar.getVisibility() == View.VISIBLE) {
                ViewAnimHelper.hide(getApplicationContext(), titleLayout, 200);
                ViewAnimHelper.hide(getApplicationContext(), toolbar, 200);
            }
        }
    };

    /**
     * Confirm removes the photo at position, its ".edit" sidecar file and its media entry, then
     * updates the list, counter and pager for the current mode.
     */
    private void showDeleteDialog(final int position) {
        View dialogView = LayoutInflater.from(PhotoGalleryActivity.this).inflate(R.layout.alert_dialog_view, null);
        final AlertDialog dialog = new AlertDialog.Builder(PhotoGalleryActivity.this,
                R.style.dialog).create();
        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.show();

        TextView confirm = (TextView) dialogView.findViewById(R.id.tvConfirm);
        TextView cancel = (TextView) dialogView.findViewById(R.id.tvCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = photoList.get(position);
                if (path != null) {
                    // The sidecar path replaces ".jpg" and everything after it with ".edit", e.g.
                    // "/x/p.jpg" gives "/x/p.edit".
                    String noExtPath = path.substring(0, path.indexOf(".jpg"));
                    File editedFile = new File(noExtPath + ".edit");
                    if (editedFile.exists()) {
                        editedFile.delete();
                    }

                    // The image itself is removed through the content resolver by its content Uri
                    // rather than by File.delete.
                    Uri uri = AppUtils.getImageUri(PhotoGalleryActivity.this, path);
                    if (uri != null) {
                        getContentResolver().delete(uri, null, null);
                    }

                    if (sourceActivity == 1) {
                        // More than one photo remains before removal. If the deleted page was the
                        // last one, the view steps back one: 3 photos, delete index 2, size
                        // becomes 2, show index 1 as "2 / 2"; delete index 0 and it stays at 0, "1
                        // / 2".
                        if (photoList.size() - 1 > 0) {
                            photoList.remove(position);
                            int nextPosition = position == photoList.size() ? position - 1 : position;
                            currentPath = photoList.get(nextPosition);
                            guideText.setText((nextPosition + 1) + " / " + photoList.size());
                            pagerAdapter.notifyDataSetChanged();
                        } else {
                            // Deleting the only photo in mode 1 empties the list and closes the
                            // screen.
                            photoList.remove(0);
                            pagerAdapter.notifyDataSetChanged();
                            finish();
                        }
                    } else if (sourceActivity == 0) {
                        if (photoList.size() - 1 > 0) {
                            photoList.remove(position);
                            // Mode 0 stays on currentIndex unless the last page was removed.
                            int nextPosition = position == photoList.size() ? position - 1 : currentIndex;
                            currentPath = photoList.get(nextPosition);
                            guideText.setText(Integer.toString(nextPosition + 1) + " / " + Integer.toString(photoList.size()));
                            pagerAdapter.notifyDataSetChanged();
                        } else {
                            // Deleting the only photo in mode 0 keeps the screen open and switches
                            // to the same empty-state layout initViews uses for an empty taken
                            // list.
                            photoList.remove(0);
                            pagerAdapter.notifyDataSetChanged();
                            backImage.setVisibility(View.VISIBLE);
                            guideText.setVisibility(View.INVISIBLE);
                            photoPager.setVisibility(View.INVISIBLE);
                            noPhotoHint.setVisibility(View.VISIBLE);
                            toolbar.setVisibility(View.GONE);
                        }
                    }

                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Maps the share adapter's item position to a share target, and logs an analytics event for
     * each target. Positions 0 to 7 must match the item order in ShareAdapter, and any other
     * position does nothing.
     */
    private void shareImage(int position, Uri uri) {
        String imagePath = AppUtils.getPathFromUri(this, uri);
        // The Uri is resolved back to a filesystem path because the share helpers take paths.
        if (uri == null || imagePath == null || !AppUtils.isFileExists(imagePath)) return;

        switch (position) {
            case 0:
                DATracker.getInstance().trackEvent("作品集分享到朋友圈");
                ImageShare.shareImageToWeChat(this, imagePath, SendMessageToWX.Req.WXSceneTimeline);
                break;
            case 1:
                DATracker.getInstance().trackEvent("作品集分享到微信好友");
                ImageShare.shareImageToWeChat(this, imagePath, SendMessageToWX.Req.WXSceneSession);
                break;
            case 2:
                DATracker.getInstance().trackEvent("作品集分享到微博");
                ImageShare.shareImageToWeibo(this, imagePath);
                break;
            case 3:
                DATracker.getInstance().trackEvent("作品集分享到LOFTER");
                ImageShare.shareLofterImage(this, imagePath);
                break;
            case 4:
                DATracker.getInstance().trackEvent("作品集分享到QQ好友");
                ImageShare.shareImageToQQ(this, imagePath, 2);
                break;
            case 5:
                DATracker.getInstance().trackEvent("作品集分享到易信");
                ImageShare.shareImageToYixin(this, imagePath, 0);
                break;
            case 6:
                DATracker.getInstance().trackEvent("作品集分享到易信朋友圈");
                ImageShare.shareImageToYixin(this, imagePath, 1);
                break;
            case 7:
                DATracker.getInstance().trackEvent("作品集分享到更多");
                ImageShare.shareImageToSystem(this, imagePath);
                break;
            default:
                break;
        }
    }

    /**
     * Every field is reset to "--" first, so a null path, an IOException or a missing tag leaves
     * placeholders rather than the previous photo's values.
     */
    private void loadExifInfo(String path) {
        imageSize = "--";
        fileSize = "--";
        focalLength = "--";
        fNumber = "--";
        exposureTime = "--";
        isoSpeed = "--";
        if (path == null) return;

        try {
            ExifInterface exifInterface = new ExifInterface(path);

            imageSize = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH) + "*" + exifInterface
                    .getAttribute(ExifInterface.TAG_IMAGE_LENGTH);

            // The cast applies to length() before the division, so the size is truncated to whole
            // kilobytes.
            int fileSizeKb = (int) new File(path).length() / 1024;
            // Under 1024 KB the size is shown as whole KB, otherwise as MB to two decimals: 500000
            // bytes gives "488 KB"; 2621440 bytes gives 2560 KB, shown as "2.50 MB".
            if (fileSizeKb < 1024) {
                fileSize = fileSizeKb + " KB";
            } else {
                DecimalFormat decimalFormat = new DecimalFormat("##0.00");
                fileSize = decimalFormat.format((float) fileSizeKb / 1024) + " MB";
            }

            String rawFocalLength = exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
            focalLength = rawFocalLength == null ? "--" : ExifFormatUtils.formatFocalLength(rawFocalLength);

            String rawFNumber = exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER);
            // A value containing "-" has its first character dropped, e.g. "-2.8" becomes "2.8".
            fNumber = rawFNumber != null ? (rawFNumber.contains("-") ? exifInterface.getAttribute(ExifInterface
                    .TAG_F_NUMBER).substring(1) : rawFNumber) : "--";

            String rawExposureTime = exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
            exposureTime = rawExposureTime == null ? "--" : ExifFormatUtils.formatExposureTime(rawExposureTime);

            String rawIso = exifInterface.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
            isoSpeed = rawIso == null ? "--" : rawIso;
        } catch (IOException e) {
            // An unreadable file leaves the remaining fields at "--".
            e.printStackTrace();
        }
    }
}
