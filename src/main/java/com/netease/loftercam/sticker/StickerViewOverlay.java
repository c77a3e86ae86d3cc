/*
 * Keeps the sticker list and at most one selected sticker, draws them in list order, and turns
 * touch events into calls on the selected StickerView. Gesture state (mode, control, last
 * position, last pinch distance and angle) lasts across the events of one gesture: ACTION_DOWN
 * picks the mode, ACTION_MOVE applies it, and up events reset it. Returning true for every event
 * while touch is enabled keeps the whole gesture coming to this view.
 */
package com.netease.loftercam.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.netease.loftercam.sticker.view.StickerContainerView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 贴纸层：绘制全部贴纸，选中的贴纸带边框和控制点。开启触摸后，单指拖动贴纸、拖动右下角控制点或双指
 * 可移动、缩放、旋转，点击删除或镜像控制点触发贴纸的监听。
 */
public class StickerViewOverlay extends StickerContainerView {

    private static final int MODE_NONE = 0, MODE_MOVE = 1, MODE_CONTROL = 2, MODE_PINCH = 3;

    /**
     * Copy-on-write, so the for-each loop in onDraw walks a snapshot that adds or removes made
     * meanwhile do not disturb.
     */
    private final List<StickerView> mStickerList = new CopyOnWriteArrayList<>();
    private StickerView mCurStickerView;
    private boolean touchEnabled;
    private boolean forceSingleSelection;

    private int mode = MODE_NONE;
    private int control;
    private float lastX, lastY;
    private float lastDistance, lastAngle;

    public StickerViewOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** true 时已选中的贴纸只能由 setSelectedStickerView 改变，点击别处不会改选或取消选中 */
    public void setForceSingleSelection(boolean forceSingleSelection) {
        this.forceSingleSelection = forceSingleSelection;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    /**
     * Returns the live list; changes made through it do not call invalidate().
     */
    public List<StickerView> getmStickerList() {
        return mStickerList;
    }

    /** 用给定列表的贴纸替换当前贴纸（复制元素，不持有调用者的列表） */
    public void setmStickerList(List<StickerView> stickerList) {
        mStickerList.clear();
        if (stickerList != null) {
            mStickerList.addAll(stickerList);
        }
        // Drops the selection when the selected sticker is not in the new list, so a sticker that
        // was removed gets no more touch calls.
        if (!mStickerList.contains(mCurStickerView)) {
            mCurStickerView = null;
        }
        invalidate();
    }

    public StickerView getmCurStickerView() {
        return mCurStickerView;
    }

    public void setSelectedStickerView(StickerView stickerView) {
        mCurStickerView = stickerView;
        invalidate();
    }

    public void addStickerView(StickerView stickerView) {
        mStickerList.add(stickerView);
        invalidate();
    }

    public void deleteCurrentSticker() {
        if (mCurStickerView != null) {
            mStickerList.remove(mCurStickerView);
            mCurStickerView = null;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Later entries are drawn on top; findSticker scans backwards, so a tap hits the topmost
        // one.
        for (StickerView stickerView : mStickerList) {
            stickerView.draw(canvas, stickerView == mCurStickerView);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = MODE_NONE;
                // The selected sticker's controls are checked before any hit test, so a control
                // circle that sticks out past the sticker still works.
                control = mCurStickerView == null ? StickerView.CONTROL_NONE : mCurStickerView.findControl(x, y);
                if (control != StickerView.CONTROL_NONE) {
                    mode = MODE_CONTROL;
                } else if (!forceSingleSelection || mCurStickerView == null) {
                    setSelectedStickerView(findSticker(x, y));
                    mode = mCurStickerView == null ? MODE_NONE : MODE_MOVE;
                } else if (mCurStickerView.contains(x, y)) {
                    mode = MODE_MOVE;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts only when the second finger lands; a third finger neither
                // restarts nor stops it.
                if (mCurStickerView != null && event.getPointerCount() == 2) {
                    mode = MODE_PINCH;
                    lastDistance = distance(event);
                    lastAngle = angle(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE) {
                    mCurStickerView.translate(lastX, lastY, x, y);
                } else if (mode == MODE_CONTROL && control == StickerView.CONTROL_ROTATE) {
                    mCurStickerView.dragRotateControl(lastX, lastY, x, y);
                } else if (mode == MODE_PINCH && event.getPointerCount() >= 2 && lastDistance > 0) {
                    float d = distance(event), a = angle(event);
                    mCurStickerView.scaleRotate(d / lastDistance, a - lastAngle);
                    lastDistance = d;
                    lastAngle = a;
                }
                break;
            // Lifting either finger ends the gesture; the finger left down does nothing until a
            // new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                mode = MODE_NONE;
                break;
            case MotionEvent.ACTION_UP:
                // A control fires only if the finger lifts over the same control it went down on,
                // like a click; sliding off it cancels.
                if (mode == MODE_CONTROL && mCurStickerView != null && mCurStickerView.findControl(x, y) == control) {
                    mCurStickerView.performControl(control);
                }
                mode = MODE_NONE;
                break;
            // Any other action, such as ACTION_CANCEL, ends the gesture.
            default:
                mode = MODE_NONE;
                break;
        }
        // Stored after every event so translate and dragRotateControl get the step since the
        // previous event; with several fingers down this is the first pointer's position.
        lastX = x;
        lastY = y;
        return true;
    }

    private StickerView findSticker(float x, float y) {
        for (int i = mStickerList.size() - 1; i >= 0; i--) {
            if (mStickerList.get(i).contains(x, y)) {
                return mStickerList.get(i);
            }
        }
        return null;
    }

    private static float distance(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
