/*
 * Press-and-hold button that switches the attached render view to the unedited image while a
 * finger is down and back when the gesture ends. With no render view attached it only updates its
 * own pressed state.
 */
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

    private GPUImageView renderView;

    public ContrastImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnOriginListener(GPUImageView gpuImageView) {
        renderView = gpuImageView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every action returns true, so the view claims ACTION_DOWN and receives the rest of the
        // gesture. CANCEL is handled like UP so the render view never stays on the original when
        // the gesture is taken away.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (renderView != null) {
                    renderView.setShowOrigin(true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (renderView != null) {
                    renderView.setShowOrigin(false);
                }
                return true;
            default:
                return true;
        }
    }
}
