/*
 * Shows a fixed-layout notice with a message and a confirm text view, both given the same bundled
 * font once the dialog is created.
 */
package com.netease.loftercam.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.loftercam.utils.FontUtils;
import com.netease.ttsbk.activity.R;

/**
 * 图片不存在提示框
 */

public class ImageNotExistDialog extends Dialog {

    /**
     * Kept because the font is applied in onCreate, after the constructor has returned.
     */
    private Context context;

    private TextView confirmView;

    public ImageNotExistDialog(Context context) {
        super(context, R.style.dialog);

        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog_image_not_exist);

        TextView messageView = (TextView)findViewById(R.id.image_not_exist_message_view);
        confirmView = (TextView)findViewById(R.id.image_not_exist_confirm);

        FontUtils.applyFont(context, "fonts/tiny0ypK6U.ttf", messageView);
        FontUtils.applyFont(context, "fonts/tiny0ypK6U.ttf", confirmView);
    }

    /**
     * confirmView is set only in onCreate, so call this after the dialog is created, for example
     * after show(). The dialog itself does nothing on confirm, so the listener must dismiss it if
     * needed.
     */
    public void setConfirmListener(View.OnClickListener confirmListener) {
        confirmView.setOnClickListener(confirmListener);
    }
}
