package com.netease.loftercam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.netease.loftercam.gpuimage.GPUImageView;

/**
 * 对比按钮：按住时渲染视图显示原图，松开后恢复编辑效果
 */
public class ContrastImageView extends ImageView {

    private GPUImageView originListener;

    public ContrastImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnOriginListener(GPUImageView gpuImageView) {
        originListener = gpuImageView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (originListener != null) {
                    originListener.setShowOrigin(true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (originListener != null) {
                    originListener.setShowOrigin(false);
                }
                return true;
            default:
                return true;
        }
    }
}
