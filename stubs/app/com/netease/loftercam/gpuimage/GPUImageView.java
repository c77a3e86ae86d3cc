// Stand-in for the GPU filter renderer view (com.netease.loftercam.gpuimage; no GL under Robolectric):
// shows the image fitted into the view, keeps the edit document it is given, and returns bitmaps unfiltered.
package com.netease.loftercam.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.loftercam.gpuimage.listener.OnLoadingFinishListener;
import com.netease.loftercam.utils.BitmapUtils;
import com.netease.loftercam.widget.ScaleMode;

import org.dom4j.Document;

public class GPUImageView extends FrameLayout {

    private final ImageView imageView;
    private String imagePath;
    private Bitmap bitmap;
    private Bitmap originBitmap;
    private Document document;
    private OnLoadingFinishListener onLoadingFinishListener;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnLoadingFinishListener(OnLoadingFinishListener listener) {
        onLoadingFinishListener = listener;
    }

    /** Loads the image (upright by its EXIF orientation) once the view has a size, then reports loading finished. */
    public void setImage(String path) {
        imagePath = path;
        load();
    }

    private void load() {
        if (imagePath == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        originBitmap = BitmapUtils.decodeBitmap(imagePath, getWidth(), getHeight(), ScaleMode.FIT);
        setImageBitmap(originBitmap);
        imagePath = null;
        if (onLoadingFinishListener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    onLoadingFinishListener.onLoadingFinish();
                }
            });
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        load();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    /** Keeps the document; without GL nothing is rendered from it. */
    public void applyDocument(Document document, boolean render) {
        this.document = document;
    }

    /** While true the original image (before crop) is shown. */
    public void setShowOrigin(boolean showOrigin) {
        imageView.setImageBitmap(showOrigin && originBitmap != null ? originBitmap : bitmap);
    }

    /** Renders the named filter on a bitmap: unfiltered here. */
    public Bitmap renderFilter(Bitmap bitmap, String filterName) {
        return bitmap;
    }

    /** Renders the kept document on a bitmap: unfiltered here. */
    public Bitmap renderBitmap(Bitmap bitmap) {
        return bitmap;
    }

    public int getOutputWidth() {
        return fittedSize()[0];
    }

    public int getOutputHeight() {
        return fittedSize()[1];
    }

    public int getResizedWidth() {
        return fittedSize()[0];
    }

    public int getResizedHeight() {
        return fittedSize()[1];
    }

    /** Size of the shown bitmap fitted into the view. */
    private int[] fittedSize() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return new int[]{getWidth(), getHeight()};
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        return new int[]{Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale)};
    }
}
