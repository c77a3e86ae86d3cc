/*
 * Paints one filled, anti-aliased circle centred in the view. Its diameter is the view's shorter
 * side, and it starts grey until setCircleColor replaces the paint colour.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 纯色圆形按钮，颜色由 setCircleColor("#RRGGBB") 设置
 */
public class CircularButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, and the
     * current colour is then kept.
     */
    public void setCircleColor(String color) {
        paint.setColor(Color.parseColor(color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side, so a 120x80 view gets a circle of radius 40 centred
        // at (60, 40), touching the top and bottom edges.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
