/*
 * Shows a gender picker with three choices and a cancel entry. The constructor inflates the layout
 * and sets it as the dialog content before attaching the click handlers, because the handlers need
 * the looked-up views. Each choice hands a fixed Chinese string to the registered listener and
 * then cancels the dialog. The listener can be set at any time before a click.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.ttsbk.activity.R;

/**
 * GenderChoice选择弹出框
 */

public class GenderChooserDialog extends BaseChoiceDialog {

    private LinearLayout femaleLayout;
    private LinearLayout maleLayout;
    private LinearLayout unknownLayout;
    private TextView cancelView;

    private OnGenderSelectedListener genderListener;

    public GenderChooserDialog(Context context, int themeResId) {
        super(context, themeResId);

        inflateView(context);
        bindClickListeners();
    }


    /**
     * A choice click with no listener registered does nothing and leaves the dialog open; only the
     * cancel entry closes it unconditionally.
     */
    private void bindClickListeners() {
        maleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (genderListener != null) {
                    // The listener is notified before cancel(), so it runs while the dialog is
                    // still showing.
                    genderListener.onGenderSelected("男");
                    cancel();
                }
            }
        });

        femaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (genderListener != null) {
                    genderListener.onGenderSelected("女");
                    cancel();
                }
            }
        });

        unknownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (genderListener != null) {
                    genderListener.onGenderSelected("未知");
                    cancel();
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    private void inflateView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_window_gender_chosen, null);
        femaleLayout = (LinearLayout)view.findViewById(R.id.ll_gender_female);
        maleLayout = (LinearLayout)view.findViewById(R.id.ll_gender_male);
        unknownLayout = (LinearLayout)view.findViewById(R.id.ll_gender_unknown);
        cancelView = (TextView)view.findViewById(R.id.tv_gender_selected_cancel);

        setContentView(view);
    }

    /**
     * Replaces any earlier listener; passing null turns the three choices back into no-ops.
     */
    public void setGenderListener(OnGenderSelectedListener genderListener) {
        this.genderListener = genderListener;
    }

    /**
     * Receives one of the literal strings 男, 女 or 未知, not a code or enum.
     */
    public interface OnGenderSelectedListener {
        void onGenderSelected(String gender);
    }
}
