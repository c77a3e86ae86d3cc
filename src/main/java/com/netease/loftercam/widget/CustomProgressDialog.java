/*
 * A progress dialog built with the theme passed in, showing a single text view whose typeface is
 * set from a bundled font asset and whose text callers change through setMessage.
 */
package com.netease.loftercam.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.loftercam.utils.FontUtils;
import com.netease.ttsbk.activity.R;

/**
 * 自定义ProgressDialog
 */

public class CustomProgressDialog extends Dialog {

    private TextView progressText;

    public CustomProgressDialog(Context context, int themeResId) {
        super(context, themeResId);

        setContentView(R.layout.custom_progress_dialog);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;

        progressText = (TextView)findViewById(R.id.tvProgressing);
        FontUtils.applyFont(context, "fonts/tiny0ypK6U.ttf", progressText);
    }

    /**
     * Can be called before or after show(), since the text view is looked up in the constructor.
     */
    public void setMessage(String message) {
        progressText.setText(message);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
