/*
 * BitmapDrawable that keeps its size as floats for StickerView's matrices, while its drawing
 * bounds are the same size rounded.
 */
package com.netease.loftercam.sticker.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * 贴纸图片：以 stickerWidth x stickerHeight 的大小绘制在 (0, 0) 处，位置、缩放与旋转由 StickerView 的矩阵决定
 */
public class ImageSticker extends BitmapDrawable {

    private float stickerWidth;
    private float stickerHeight;

    public ImageSticker(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        setStickerSize(bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * setStickerSize(10.4f, 20.6f) gives bounds 10 x 21, while the getters still return the exact
     * floats.
     */
    public void setStickerSize(float width, float height) {
        stickerWidth = width;
        stickerHeight = height;
        setBounds(0, 0, Math.round(width), Math.round(height));
    }

    public float getStickerWidth() {
        return stickerWidth;
    }

    public float getStickerHeight() {
        return stickerHeight;
    }
}
