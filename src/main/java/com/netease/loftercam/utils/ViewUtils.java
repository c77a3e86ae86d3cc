package com.netease.loftercam.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** Flying copies of grid cells for the filter sorter's move animation. */
public class ViewUtils {

    /** An ImageView showing a snapshot of the filter cell, or null when the cell has no size. */
    public static ImageView getFilterImageView(Context context, View cell) {
        if (cell.getWidth() <= 0 || cell.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(bitmap));
        ImageView view = new ImageView(context);
        view.setImageBitmap(bitmap);
        return view;
    }

    /** A transparent layer over the whole window to animate views in. */
    public static ViewGroup createAnimLayout(Activity activity) {
        FrameLayout layer = new FrameLayout(activity);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(layer,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layer;
    }

    /** Adds view to the layer at location (window coordinates). */
    public static View addViewToAnimLayout(ViewGroup layer, View view, int[] location) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = location[0];
        params.topMargin = location[1];
        layer.addView(view, params);
        return view;
    }
}
