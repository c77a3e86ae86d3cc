/*
 * View that owns one Matrix and returns it by reference, so changing it changes the mapping for
 * every sticker that shares it.
 */
package com.netease.loftercam.sticker.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

/**
 * 贴纸容器：贴纸坐标经 getImageViewMatrix() 映射到视图坐标
 */
public class StickerContainerView extends View {

    private final Matrix imageViewMatrix = new Matrix();

    public StickerContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Matrix getImageViewMatrix() {
        return imageViewMatrix;
    }
}
