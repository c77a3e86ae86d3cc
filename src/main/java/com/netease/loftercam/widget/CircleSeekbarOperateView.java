/*
 * Builds a toolbar of six colour swatch buttons and a value slider with cancel and confirm
 * buttons, all inflated from one layout into this LinearLayout. Construction inflates the layout,
 * then onFinishInflate binds every child into the fields, and every other method depends on that
 * binding having run first. The swatches are index-aligned: position i of the colour arrays paints
 * button i, and tapping container i calls setSelection(i), which hides all six rings and then
 * shows ring i. Callers attach their own click, slider, cancel and confirm listeners, and the
 * swatch wrappers move the selection ring before forwarding the click.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.loftercam.utils.ViewAnimHelper;
import com.netease.ttsbk.activity.R;

/**
 * 圆形 Seekbar 控件
 */
public class CircleSeekbarOperateView extends LinearLayout {


    /**
     * Entry i is the colour applyPastelColors gives to circleBtn i, so the array must keep six
     * entries in button order.
     */
    private static final String[] pastelColors = {"#F0AB9E", "#EBD8B9", "#F2E694", "#BBEDC3", "#A1DFE6", "#D5AEE6"};//柔和的颜色值
    /**
     * applyVividColors uses this array the same way, reading indexes 0 to 5 directly, so a shorter
     * array would throw ArrayIndexOutOfBoundsException.
     */
    private static final String[] vividColors = {"#96398E", "#FF4D4D", "#F48022", "#FFCD03", "#81D281", "#70C4D5"}; //鲜艳的颜色值


    /**
     * Container i is wired by setCircleBtnView0Listener through setCircleBtnView5Listener in the
     * same order, and a tap on it selects ring i.
     */
    private RelativeLayout circleBtnContainer0;
    private RelativeLayout circleBtnContainer1;
    private RelativeLayout circleBtnContainer2;
    private RelativeLayout circleBtnContainer3;
    private RelativeLayout circleBtnContainer4;
    private RelativeLayout circleBtnContainer5;

    private CircularButton circleBtn0;
    private CircularButton circleBtn1;
    private CircularButton circleBtn2;
    private CircularButton circleBtn3;
    private CircularButton circleBtn4;
    private CircularButton circleBtn5;

    /**
     * At most one of these rings is visible at a time, because setSelection hides all six before
     * it shows one.
     */
    private ImageView circleBtnSelected0;
    private ImageView circleBtnSelected1;
    private ImageView circleBtnSelected2;
    private ImageView circleBtnSelected3;
    private ImageView circleBtnSelected4;
    private ImageView circleBtnSelected5;

    private StartPointSeekBar circleSeekBar;
    private ImageView cancelBtn;
    private ImageView okBtn;

    private TextView detailText;

    /**
     * Kept for the ViewAnimHelper show and hide calls, which take a Context on every call.
     */
    private Context context;

    public CircleSeekbarOperateView(Context context) {
        super(context);
        this.context = context;
        loadView(context);
        // The code-only constructor calls onFinishInflate itself because Android calls it only
        // after inflating this view from XML. Without this call every field stays null and the
        // public setters throw NullPointerException.
        onFinishInflate();
    }

    public CircleSeekbarOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // When this view is inflated from XML, the framework calls onFinishInflate after this
        // constructor returns, so binding happens there.
        loadView(context);
    }

    /**
     * 加载视图布局
     */
    private void loadView(Context context) {
        // Inflating with this view as an attached root puts the layout's children directly under
        // this LinearLayout, where findViewById in onFinishInflate can reach them.
        LayoutInflater.from(context).inflate(R.layout.view_circle_seekbar_operate, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //绑定相关视图控件
        circleBtnContainer0 = (RelativeLayout) findViewById(R.id.circle_btn_view_0);
        circleBtnContainer1 = (RelativeLayout) findViewById(R.id.circle_btn_view_1);
        circleBtnContainer2 = (RelativeLayout) findViewById(R.id.circle_btn_view_2);
        circleBtnContainer3 = (RelativeLayout) findViewById(R.id.circle_btn_view_3);
        circleBtnContainer4 = (RelativeLayout) findViewById(R.id.circle_btn_view_4);
        circleBtnContainer5 = (RelativeLayout) findViewById(R.id.circle_btn_view_5);

        circleBtn0 = (CircularButton) findViewById(R.id.circle_btn_0);
        circleBtn1 = (CircularButton) findViewById(R.id.circle_btn_1);
        circleBtn2 = (CircularButton) findViewById(R.id.circle_btn_2);
        circleBtn3 = (CircularButton) findViewById(R.id.circle_btn_3);
        circleBtn4 = (CircularButton) findViewById(R.id.circle_btn_4);
        circleBtn5 = (CircularButton) findViewById(R.id.circle_btn_5);

        circleBtnSelected0 = (ImageView) findViewById(R.id.circle_btn_selected_0);
        circleBtnSelected1 = (ImageView) findViewById(R.id.circle_btn_selected_1);
        circleBtnSelected2 = (ImageView) findViewById(R.id.circle_btn_selected_2);
        circleBtnSelected3 = (ImageView) findViewById(R.id.circle_btn_selected_3);
        circleBtnSelected4 = (ImageView) findViewById(R.id.circle_btn_selected_4);
        circleBtnSelected5 = (ImageView) findViewById(R.id.circle_btn_selected_5);

        circleSeekBar = (StartPointSeekBar) findViewById(R.id.circle_seekbar);
        // Fixes the slider range at 0 to 100 before any value is set, and values later passed to
        // setCircleSeekbarValue are placed within this range.
        circleSeekBar.setRange(0, 100);
        cancelBtn = (ImageView) findViewById(R.id.circle_seekbar_cancel_btn);
        okBtn = (ImageView) findViewById(R.id.circle_seekbar_ok_btn);
        detailText = (TextView) findViewById(R.id.circle_seekbar_detail_text);
    }

    public void setCircleSeekbarName(int resId) {
        // Takes a string resource id, not literal text.
        detailText.setText(resId);
    }

    /**
     * 隐藏所有选中的圆形背景图片
     */
    private void hideAllSelections() {
        // All six rings are hidden whichever one was showing, so no field has to track the current
        // selection.
        ViewAnimHelper.hide(context, circleBtnSelected0, 0);
        ViewAnimHelper.hide(context, circleBtnSelected1, 0);
        ViewAnimHelper.hide(context, circleBtnSelected2, 0);
        ViewAnimHelper.hide(context, circleBtnSelected3, 0);
        ViewAnimHelper.hide(context, circleBtnSelected4, 0);
        ViewAnimHelper.hide(context, circleBtnSelected5, 0);
    }

    /**
     * 设置为柔和的颜色
     */
    public void applyPastelColors() {
        circleBtn0.setCircleColor(pastelColors[0]);
        circleBtn1.setCircleColor(pastelColors[1]);
        circleBtn2.setCircleColor(pastelColors[2]);
        circleBtn3.setCircleColor(pastelColors[3]);
        circleBtn4.setCircleColor(pastelColors[4]);
        circleBtn5.setCircleColor(pastelColors[5]);

        // Each button is invalidated after its colour changes so Android schedules a redraw with
        // the new colour, and applyVividColors does the same.
        circleBtn0.invalidate();
        circleBtn1.invalidate();
        circleBtn2.invalidate();
        circleBtn3.invalidate();
        circleBtn4.invalidate();
        circleBtn5.invalidate();
    }

    /**
     * 设置为鲜艳的颜色
     */
    public void applyVividColors() {
        circleBtn0.setCircleColor(vividColors[0]);
        circleBtn1.setCircleColor(vividColors[1]);
        circleBtn2.setCircleColor(vividColors[2]);
        circleBtn3.setCircleColor(vividColors[3]);
        circleBtn4.setCircleColor(vividColors[4]);
        circleBtn5.setCircleColor(vividColors[5]);

        circleBtn0.invalidate();
        circleBtn1.invalidate();
        circleBtn2.invalidate();
        circleBtn3.invalidate();
        circleBtn4.invalidate();
        circleBtn5.invalidate();
    }

    /**
     * 设置当前选中的图片
     */
    public void setSelection(int index) {
        // Hiding first keeps at most one ring visible. An index outside 0 to 5 matches no case, so
        // every ring ends up hidden.
        hideAllSelections();
        switch (index) {
            case 0:
                ViewAnimHelper.show(context, circleBtnSelected0, 0);
                break;
            case 1:
                ViewAnimHelper.show(context, circleBtnSelected1, 0);
                break;
            case 2:
                ViewAnimHelper.show(context, circleBtnSelected2, 0);
                break;
            case 3:
                ViewAnimHelper.show(context, circleBtnSelected3, 0);
                break;
            case 4:
                ViewAnimHelper.show(context, circleBtnSelected4, 0);
                break;
            case 5:
                ViewAnimHelper.show(context, circleBtnSelected5, 0);
                break;
        }
    }

    /**
     * Replaces any earlier click listener on container 0 with a wrapper, and the five setters
     * below do the same for indexes 1 to 5.
     */
    public void setCircleBtnView0Listener(final OnClickListener listener) {
        circleBtnContainer0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ring moves before the caller's listener runs, so the caller already sees the
                // new selection. A null listener still gets the ring update.
                setSelection(0);
                if (null != listener) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void setCircleBtnView1Listener(final OnClickListener listener) {
        circleBtnContainer1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelection(1);
                if (null != listener) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void setCircleBtnView2Listener(final OnClickListener listener) {
        circleBtnContainer2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelection(2);
                if (null != listener) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void setCircleBtnView3Listener(final OnClickListener listener) {
        circleBtnContainer3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelection(3);
                if (null != listener) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void setCircleBtnView4Listener(final OnClickListener listener) {
        circleBtnContainer4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelection(4);
                if (null != listener) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void setCircleBtnView5Listener(final OnClickListener listener) {
        circleBtnContainer5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelection(5);
                if (null != listener) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void setCircleSeekbarListener(StartPointSeekBar.SeekBarListener listener) {
        // Passes the listener straight to the slider with no wrapper, unlike the swatch setters.
        circleSeekBar.setOnSeekBarChangeListener(listener);
    }

    public void setCircleSeekbarValue(int value) {

        // Sets the slider position from code within the 0 to 100 range fixed in onFinishInflate.
        circleSeekBar.setProcessValue(value);
    }

    public void setCircleSeekbarCancelListener(OnClickListener listener) {
        // The cancel and confirm buttons take the caller's listener as is, so passing null clears
        // any earlier listener.
        cancelBtn.setOnClickListener(listener);
    }

    public void setCircleSeekbarOkListener(OnClickListener listener) {
        okBtn.setOnClickListener(listener);
    }
}
