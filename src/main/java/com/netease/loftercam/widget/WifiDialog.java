/*
 * Shows a fixed Wi-Fi prompt with confirm and cancel buttons, and applies one bundled font to the
 * message and both buttons. The message comes only from the layout, as no setter exists for it.
 * The buttons are looked up in onCreate, so both listener setters need the dialog created first,
 * for example by show().
 */
package com.netease.loftercam.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.loftercam.utils.FontUtils;
import com.netease.ttsbk.activity.R;

public class WifiDialog extends Dialog {

    private TextView mConfirmButton, mCancelButton;
    private Context mContext;

    public WifiDialog(Context context) {
        super(context, R.style.dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alert_dialog_wifi);
        // The message view is kept local, since nothing changes it after creation.
        TextView messageView = (TextView) findViewById(R.id.wifi_message_view);
        mConfirmButton = (TextView) findViewById(R.id.wifi_confirm);
        mCancelButton = (TextView) findViewById(R.id.wifi_cancel);

        FontUtils.applyFont(mContext, "fonts/tiny0ypK6U.ttf", messageView);
        FontUtils.applyFont(mContext, "fonts/tiny0ypK6U.ttf", mConfirmButton);
        FontUtils.applyFont(mContext, "fonts/tiny0ypK6U.ttf", mCancelButton);
    }

    /**
     * Uses the view found in onCreate, so call this after the dialog is created.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        mConfirmButton.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        mCancelButton.setOnClickListener(listener);
    }

}
