package com.netease.loftercam.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * A choice sheet: the content sits at the bottom across the full width over a dimmed screen, and
 * a touch outside it cancels.
 */
public class BaseChoiceDialog extends Dialog {

    public BaseChoiceDialog(Context context, int themeResId) {
        super(context, themeResId);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(0.5f);
        setCanceledOnTouchOutside(true);
    }
}
