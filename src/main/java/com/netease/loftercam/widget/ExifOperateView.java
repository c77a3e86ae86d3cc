/*
 * Shows a panel of photo details inflated into this LinearLayout: six label and value pairs for
 * resolution, file size, focal length, aperture, exposure time and ISO, plus a mask image and a
 * confirm button. onFinishInflate binds the views and applies one asset font to every label, every
 * value and the button. setExifInfo then fills all six values in one call, and the two listener
 * setters pass clicks on the mask and the button to the caller.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.loftercam.utils.FontUtils;
import com.netease.ttsbk.activity.R;

/**
 * 档案页面信息显示工具栏视图
 */
public class ExifOperateView extends LinearLayout {
    //场景
    private Context context;

    //遮罩层视图
    private ImageView exifMask;

    //修图信息区域视图
    private TextView dimensionValue;
    private TextView sizeValue;
    private TextView focusValue;
    private TextView apertureValue;
    private TextView exposureValue;
    private TextView isoValue;

    //完成按钮
    private TextView confirmBtn;

    public ExifOperateView(Context context) {
        super(context);
        this.context = context;
        loadView(context);
        // Android calls onFinishInflate only after XML inflation, so a view built in code binds
        // its fields and fonts here.
        onFinishInflate();
    }

    public ExifOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadView(context);
    }

    /**
     * 加载视图布局
     */
    private void loadView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_archive_exif_operate, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        exifMask = (ImageView) findViewById(R.id.archive_exif_mask);

        // Name labels stay local because only their font is set, and their text comes from the
        // layout.
        TextView dimensionName = (TextView) findViewById(R.id.exif_dimension_name);
        dimensionValue = (TextView) findViewById(R.id.exif_dimension_value);
        // The same font asset path is applied to every label, every value and the confirm button,
        // so changing the font means changing all thirteen calls.
        FontUtils.applyFont(context, "fonts/tiny0ypK6U.ttf", dimensionName);
        FontUtils.applyFont(context, "fonts/tiny0ypK6U.ttf", dimensionValue);

        TextView sizeName = (TextView) findViewById(R.id.exif_size_name);
        sizeValue = (TextView) findViewById(R.id.exif_size_value);
        FontUtils.applyFont(context, "fonts/tiny0ypK6U.ttf", sizeName);
        FontUtils.applyFont(context, "fonts/tiny0ypK6U.ttf", sizeValue);

        TextView focusName = (TextView) findViewById(R.id.exif_focus_name);
        focusValue = (TextView) findViewById(R.id.exif_focus_value);
        FontUtils.applyFont(context, "fonts/tiny0ypK6U.ttf", focusName);
        FontUtils.applyFont(context, "fonts/tiny0ypK6U.ttf", focusValue);

        TextView apertureName = (TextView) findViewById(R.id.exif_aperture_name);
        apertureValue = (TextView) findViewById(R.id.exif_aperture_value);
        FontUtils.applyFont(context, "fonts/tiny0ypK6U.ttf", apertureName);
        FontUtils.applyFont(context, "fonts/tiny0ypK6U.ttf", apertureValue);

        TextView exposureName = (TextView) findViewById(R.id.exif_exposure_name);
        exposureValue = (TextView) findViewById(R.id.exif_exposure_value);
        FontUtils.applyFont(context, "fonts/tiny0ypK6U.ttf", exposureName);
        FontUtils.applyFont(context, "fonts/tiny0ypK6U.ttf", exposureValue);

        TextView isoName = (TextView) findViewById(R.id.exif_iso_name);
        isoValue = (TextView) findViewById(R.id.exif_iso_value);
        FontUtils.applyFont(context, "fonts/tiny0ypK6U.ttf", isoName);
        FontUtils.applyFont(context, "fonts/tiny0ypK6U.ttf", isoValue);

        confirmBtn = (TextView) findViewById(R.id.exif_confirm_btn);
        FontUtils.applyFont(context, "fonts/tiny0ypK6U.ttf", confirmBtn);
    }

    /**
     * 设置点击遮罩层时的监听器
     */
    public void setExifMaskListener(final OnClickListener listener) {
        // Passed through as is, so null clears any listener the mask had.
        exifMask.setOnClickListener(listener);
    }

    /**
     * 设置点击完成时的监听器
     */
    public void setExifConfirmListener(final OnClickListener listener) {
        confirmBtn.setOnClickListener(listener);
    }

    /**
     * 设置修图信息
     *
     * @param dimension 分辨率
     * @param size      文件大小
     * @param focus     焦距
     * @param aperture  光圈
     * @param exposure  曝光时间
     * @param iso       感光度
     */
    public void setExifInfo(String dimension, String size, String focus, String aperture, String exposure, String iso) {
        // Values are shown exactly as given, with no formatting, so callers must pass
        // display-ready text in parameter order.
        dimensionValue.setText(dimension);
        sizeValue.setText(size);
        focusValue.setText(focus);
        apertureValue.setText(aperture);
        exposureValue.setText(exposure);
        isoValue.setText(iso);
    }
}
