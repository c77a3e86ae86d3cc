/*
 * Saves a JPEG from camera data and reports the result on the UI. Callers set the image view,
 * progress bar, rotation and crop rect, then call saveBitmapAsync, which hides the preview, shows
 * the progress bar and runs SaveTask. The task calls saveBitmap off the main thread, then shows a
 * 200x200 thumbnail or a fallback image and calls SaveCallback. saveBitmap keeps the raw bytes in
 * temp.jpg for their EXIF, decodes, rotates, mirrors and crops the image, writes it to a
 * timestamped file under Pictures/LOFTCamera, and asks the media scanner to index it.
 * chooseBestSize stands apart and picks a camera size.
 */
package com.netease.loftercam.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.netease.loftercam.widget.ScaleMode;
import com.netease.ttsbk.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class PhotoSaver {

    /**
     * Evaluated once, at class load, from the public Pictures directory.
     */
    private static final String saveDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES) + File.separator + "LOFTCamera";
    private ImageView imageView;
    private ProgressBar progressBar;
    private int rotation;
    /**
     * Crop bounds as fractions of the bitmap's width and height, from 0 to 1; null means no crop.
     */
    private RectF cropRect;
    /**
     * A value of 1 flips the image horizontally before saving; any other value leaves it as it is.
     */
    private int mirrored;
    private Context context;
    /**
     * Set only once a photo file has been written; showResult reads it for the thumbnail and the
     * callback.
     */
    private String savedPath;
    private PhotoSaver.SaveCallback callback;

    public PhotoSaver(Context context) {
        this.context = context;
    }

    /**
     * 异步保存拍照图片
     *
     * @param mirrored 前置摄像头数据左右翻转才能保存为正常数据
     */
    public void saveBitmapAsync(int mirrored, byte[] data, PhotoSaver.SaveCallback callback) {
        // imageView and progressBar are used right away, so their setters must be called first;
        // callback is stored for SaveTask to call later.
        this.mirrored = mirrored;
        imageView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        this.callback = callback;
        new SaveTask(data).execute();
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setImageView(ImageView previewImg) {
        this.imageView = previewImg;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setCropRect(RectF cropRect) {
        this.cropRect = cropRect;
    }


    public boolean saveBitmap(byte[] data, int rotation) {
        boolean result = true;
        // 新建一个临时文件用以存放照片信息
        FileOutputStream out = null;
        // The untouched bytes go to temp.jpg so their EXIF can later be copied onto the processed
        // file; a failed write is only logged and saving continues.
        File tempFile = createFile(saveDir, "temp");
        if (null != tempFile) {
            try {
                out = new FileOutputStream(tempFile);
                out.write(data);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        Matrix matrix = new Matrix();
        Bitmap rawBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // Only landscape bitmaps are rotated, so a decoded image that is already taller than wide
        // stays as it is.
        if (rotation != 0) {// 图片旋转
            if (rawBitmap.getWidth() > rawBitmap.getHeight()) {
                matrix.postRotate(rotation);
            }
        }
        if (1 == mirrored) {
            matrix.postScale(-1f, 1f);
        }
        // When the matrix is identity, createBitmap may return the source object itself, which is
        // why equals is checked before the original is recycled.
        Bitmap rotatedBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(), rawBitmap.getHeight(), matrix, true);
        if (!rotatedBitmap.equals(rawBitmap) && !rawBitmap.isRecycled()) {
            rawBitmap.recycle();
        }
        if (cropRect != null) {
            RectF rect;
            // cropRect is used as given when the saver's rotation is 90 or 270; otherwise its axes
            // are swapped. Example on a 1000x800 bitmap with cropRect (0.25, 0, 0.75, 1): at 90
            // the crop is x 250, y 0, size 500x800; at 0 the rect becomes (0, 0.25, 1, 0.75) and
            // the crop is x 0, y 200, size 1000x400.
            if (this.rotation == 90 || this.rotation == 270) {
                rect = cropRect;
            } else {
                rect = new RectF(cropRect.top, cropRect.left, cropRect.bottom, cropRect.right);
            }
            int leftBound = (int) (rect.left * rotatedBitmap.getWidth());
            int topBound = (int) (rect.top * rotatedBitmap.getHeight());
            int cropWidth = (int) ((rect.right - rect.left) * rotatedBitmap.getWidth());
            int cropHeight = (int) ((rect.bottom - rect.top) * rotatedBitmap.getHeight());
            Bitmap croppedBitmap = Bitmap.createBitmap(rotatedBitmap, leftBound, topBound, cropWidth, cropHeight);
            if (!croppedBitmap.equals(rotatedBitmap) && !rotatedBitmap.isRecycled()) {
                rotatedBitmap.recycle();
            }
            rotatedBitmap = croppedBitmap;
        }

        // The file name is the current time in milliseconds plus ".jpg".
        File photoFile = createFile(saveDir, String.valueOf(System.currentTimeMillis()));
        if (photoFile != null) {
            try {
                out = new FileOutputStream(photoFile);
                // Quality 100. result takes compress's return value, and a thrown exception forces
                // it to false.
                result = rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                if (!rotatedBitmap.isRecycled()) {
                    rotatedBitmap.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // EXIF is copied from temp.jpg to the new file first, and only then is temp.jpg
            // deleted.
            if (tempFile != null) {
                FontUtils.copyExif(tempFile, photoFile);
                tempFile.delete();
            }
            // 修改图片的EXIF信息
            FontUtils.updateExif(photoFile.getPath(), -1);
            // 通知媒体库更新        // notify system
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(photoFile));
            // The scan broadcast makes the new photo visible to gallery apps.
            context.sendBroadcast(mediaScanIntent);
            savedPath = photoFile.getAbsolutePath();
        } else {
            // No file could be created, so nothing is written and savedPath keeps its earlier
            // value.
            result = false;
        }
        return result;
    }

    /**
     * Returns dir/fileName.jpg after making the directory and deleting any existing file at that
     * path. It returns null if the directory can't be created or the old file can't be removed,
     * and it does not create the file itself.
     */
    private File createFile(String path, String fileName) {
        File file = null;
        File dir = new File(path);
        if (dir.exists() || dir.mkdirs()) {
            fileName += ".jpg";
            file = new File(dir.getPath(), fileName);
            if (file.exists()) {
                if (!file.delete()) {
                    file = null;
                }
            }
        }
        return file;
    }

    /**
     * 选择最适合预览尺寸
     *
     * @param sizes 可选预览尺寸
     */
    public Camera.Size chooseBestSize(List<Camera.Size> sizes, int height, int width) {
        // The target ratio is height over width, and it is matched against each size's width over
        // height within 0.1.
        double targetRatio = (double) height / width;
        final double ASPECT_TOLERANCE = 0.1;
        Camera.Size size = null;
        // Null sizes yield null, as does a list in which every size has a side of 499 or less.
        if (sizes == null) return size;
        double minHeightDiff = Double.MAX_VALUE;
        // Try to find an size match aspect ratio and size
        for (Camera.Size curSize : sizes) {
            double ratio = (double) curSize.width / curSize.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            // Among sizes within the ratio and over 499 on both sides, this keeps the one whose
            // height is closest to the height argument; on a tie the first stays. Example with
            // height 1920 and width 1080: the target is 1.78, so 1920x1080 passes with a height
            // diff of 840, while 1280x960 at 1.33 is skipped.
            if (curSize.width > 499 && curSize.height > 499 && Math.abs(curSize.height - height) < minHeightDiff) {
                size = curSize;
                minHeightDiff = Math.abs(curSize.height - height);
            }
        }
        // Cannot find the one match the aspect ratio, ignore the requirement
        if (size == null) {
            // The second pass ignores the ratio and keeps only the size and closest-height rules.
            minHeightDiff = Double.MAX_VALUE;
            for (Camera.Size curSize : sizes) {
                if (curSize.width > 499 && curSize.height > 499 && Math.abs(curSize.height - height) < minHeightDiff) {
                    size = curSize;
                    minHeightDiff = Math.abs(curSize.height - height);
                }
            }
        }
        return size;
    }

    public interface SaveCallback {
        void onSaveSucceeded(String savedPath);

        void onSaveFailed();
    }

    /**
     * As an inner class, it reads the saver's rotation, savedPath, views and callback when it runs
     * rather than holding copies of them.
     */
    public class SaveTask extends AsyncTask<Void, Void, Boolean> {
        private byte[] imageData;

        public SaveTask(byte[] data) {
            this.imageData = data;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return saveInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showResult(result);
        }

        protected Boolean saveInBackground(Void... params) {
            boolean isSucceeded;
            try {
                isSucceeded = saveBitmap(imageData, rotation);
            } catch (Exception | OutOfMemoryError e) {
                isSucceeded = false;
            }
            return isSucceeded;
        }

        /**
         * Runs on the main thread, and callback must be non-null here. The progress bar is hidden
         * in both outcomes.
         */
        protected void showResult(Boolean result) {
            progressBar.setVisibility(View.INVISIBLE);
            if (result) {
                Bitmap bitmap = BitmapUtils.decodeBitmap(savedPath, 200, 200, ScaleMode.FIT);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(bitmap);
                callback.onSaveSucceeded(savedPath);
            } else {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.take_photos_blur);
                callback.onSaveFailed();
            }
        }
    }

}
