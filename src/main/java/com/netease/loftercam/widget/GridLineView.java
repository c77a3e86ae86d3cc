/*
 * Draws a thirds grid from the view's current size on each draw. The colour and stroke width are
 * set once in the constructor, and the one-argument constructor delegates to the XML one.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Composition grid over the camera preview: two vertical and two horizontal lines cutting the
 * view into thirds.
 */
public class GridLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GridLineView(Context context) {
        this(context, null);
    }

    public GridLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 160 of 255 keeps the white lines partly transparent so the preview shows through.
        paint.setColor(Color.argb(160, 255, 255, 255));
        // One density-independent pixel wide, but never thinner than one physical pixel on
        // low-density screens.
        paint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // i = 1 and 2 place lines at a third and two thirds; a 300x600 view gets vertical lines at
        // x 100 and 200 and horizontal ones at y 200 and 400.
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(w * i / 3, 0, w * i / 3, h, paint);
            canvas.drawLine(0, h * i / 3, w, h * i / 3, paint);
        }
    }
}
