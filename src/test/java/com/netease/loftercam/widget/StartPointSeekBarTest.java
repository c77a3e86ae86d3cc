package com.netease.loftercam.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.netease.ttsbk.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartPointSeekBarTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Integer> values = new ArrayList<>();
    private int released;

    private StartPointSeekBar bar(int min, int max) {
        StartPointSeekBar bar = new StartPointSeekBar(min, max, activity);
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        bar.layout(0, 0, 400, bar.getMeasuredHeight());
        bar.setOnSeekBarChangeListener(new StartPointSeekBar.SeekBarListener() {
            @Override
            public void onValueChanged(StartPointSeekBar bar, Integer value) {
                values.add(value);
            }

            @Override
            public void onTouchReleased(StartPointSeekBar bar) {
                released++;
            }
        });
        return bar;
    }

    private void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 5, 0));
    }

    @Test
    public void tapMapsPositionOntoRangeAndReportsBeforeRelease() {
        StartPointSeekBar centred = bar(-100, 100);
        centred.setProcessValue(40);
        tap(centred, 100);
        // the first report is the value before the jump, the last one the value under the finger
        assertEquals(40, (int) values.get(0));
        assertEquals(-50, (int) values.get(values.size() - 1));
        assertEquals(-50, centred.getCurrentSeekValue());
        assertEquals(1, released);

        values.clear();
        StartPointSeekBar fromLeft = bar(0, 100);
        tap(fromLeft, 300);
        assertEquals(75, (int) values.get(values.size() - 1));
        tap(fromLeft, 900);
        assertEquals(100, fromLeft.getCurrentSeekValue());
        tap(fromLeft, -20);
        assertEquals(0, fromLeft.getCurrentSeekValue());
    }

    @Test
    public void thumbImageIsFoundByNameAndSizesTheBar() {
        StartPointSeekBar bar = bar(-100, 100);
        BitmapFactory.Options raw = new BitmapFactory.Options();
        raw.inScaled = false;
        int exposureHeight = BitmapFactory.decodeResource(activity.getResources(), R.drawable.btn_exposure, raw).getHeight();
        int defaultHeight = bar.getMeasuredHeight();
        bar.setThumbImage("btn_exposure");
        bar.requestLayout();
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(exposureHeight, bar.getMeasuredHeight());
        assertTrue(exposureHeight != defaultHeight);
        bar.setThumbImage("no_such_drawable");
        bar.requestLayout();
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(exposureHeight, bar.getMeasuredHeight());
    }
}
