/*
 * Shows an update prompt with a message and confirm and cancel buttons, and applies one bundled
 * font to all three texts. The views are looked up in onCreate, which Dialog runs on the first
 * show() or create(), so setMessage and both listener setters must be called after that, or the
 * fields are still null.
 */
package com.netease.loftercam.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.loftercam.utils.FontUtils;
import com.netease.ttsbk.activity.R;

public class UpdateDialog extends Dialog {

    private TextView mConfirmButton, mCancelButton, mMessageView;
    private Context mContext;

    public UpdateDialog(Context context) {
        // Always uses the shared dialog style; the caller can't choose another theme.
        super(context, R.style.dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alert_dialog_update);
        mMessageView = (TextView) findViewById(R.id.update_message_view);
        mConfirmButton = (TextView) findViewById(R.id.update_confirm);
        mCancelButton = (TextView) findViewById(R.id.update_cancel);

        FontUtils.applyFont(mContext, "fonts/tiny0ypK6U.ttf", mMessageView);
        FontUtils.applyFont(mContext, "fonts/tiny0ypK6U.ttf", mConfirmButton);
        FontUtils.applyFont(mContext, "fonts/tiny0ypK6U.ttf", mCancelButton);
    }

    /**
     * Sets the text on the view found in onCreate, so it must be called after the dialog is
     * created.
     */
    public void setMessage(String message) {
        mMessageView.setText(message);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        mConfirmButton.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        mCancelButton.setOnClickListener(listener);
    }

}
