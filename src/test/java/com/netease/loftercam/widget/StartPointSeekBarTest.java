/*
 * Drives StartPointSeekBar laid out 400 pixels wide. Taps must map x onto min..max and report
 * values and a release through the listener. A thumb drawable picked by name must set the measured
 * height, and a centred bar must draw correctly. Three operate panels built in code are also
 * checked through their setters. The listener appends every reported value and counts releases in
 * fields that the assertions read.
 */
package com.netease.loftercam.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.ttsbk.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartPointSeekBarTest {
    /**
     * JUnit makes a new instance per test, so values and released start empty for each test
     * method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Integer> values = new ArrayList<>();
    private int released;

    /**
     * Measures exactly 400 pixels wide with unspecified height, so the bar chooses its own height,
     * and lays it out so that getWidth and getHeight are set before touches or drawing.
     */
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

    /**
     * Sends DOWN then UP at the same x, 10 ms apart, through dispatchTouchEvent so the bar's own
     * touch handling runs.
     */
    private void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 5, 0));
    }

    @Test
    public void tapMapsPositionOntoRangeAndReportsBeforeRelease() {
        StartPointSeekBar centred = bar(-100, 100);
        // Sets the starting value that the first report of the tap repeats.
        centred.setProcessValue(40);
        tap(centred, 100);
        // the first report is the value before the jump, the last one the value under the finger
        assertEquals(40, (int) values.get(0));
        // The expected mapping is linear over the full 400 pixels: 100 / 400 of the 200-wide
        // range, counted from -100, gives -50.
        assertEquals(-50, (int) values.get(values.size() - 1));
        assertEquals(-50, centred.getCurrentSeekValue());
        // One tap must give exactly one release.
        assertEquals(1, released);

        // Values are shared between bars, so they are cleared before the second bar's reports are
        // read.
        values.clear();
        StartPointSeekBar fromLeft = bar(0, 100);
        // 300 / 400 of 0..100 gives 75.
        tap(fromLeft, 300);
        assertEquals(75, (int) values.get(values.size() - 1));
        // Taps past either end clamp: x = 900 gives the maximum of 100, and x = -20 gives the
        // minimum of 0.
        tap(fromLeft, 900);
        assertEquals(100, fromLeft.getCurrentSeekValue());
        tap(fromLeft, -20);
        assertEquals(0, fromLeft.getCurrentSeekValue());
    }

    @Test
    public void thumbImageIsFoundByNameAndSizesTheBar() {
        StartPointSeekBar bar = bar(-100, 100);
        BitmapFactory.Options raw = new BitmapFactory.Options();
        // Without density scaling the decoded height equals the drawable's pixel height, which the
        // bar's measured height must match.
        raw.inScaled = false;
        int exposureHeight = BitmapFactory.decodeResource(activity.getResources(), R.drawable.btn_exposure, raw).getHeight();
        int defaultHeight = bar.getMeasuredHeight();
        bar.setThumbImage("btn_exposure");
        // requestLayout forces the next measure to recompute instead of reusing the cached result
        // for the same spec.
        bar.requestLayout();
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(exposureHeight, bar.getMeasuredHeight());
        // This guards against passing by chance when the default thumb already has the same
        // height.
        assertTrue(exposureHeight != defaultHeight);
        // An unknown drawable name must keep the previous thumb, so the measured height stays at
        // the exposure image's height.
        bar.setThumbImage("no_such_drawable");
        bar.requestLayout();
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(exposureHeight, bar.getMeasuredHeight());
    }

    @Test
    public void smallValueInCentreModeLeavesTheLeftHalfGrey() {
        StartPointSeekBar bar = bar(-100, 100);
        // With a value of 1 in a centred range, only the area just right of the centre may be
        // filled.
        bar.setProcessValue(1);
        Bitmap drawn = Bitmap.createBitmap(400, bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        // x = 50 lies in the left half at mid-height, so it must still show the unfilled track
        // colour.
        assertEquals(0xffd5d5d5, drawn.getPixel(50, bar.getHeight() / 2));
    }

    @Test
    public void panelsMadeInCodeTakeTheirSetters() {
        SingleSeekbarOperateView single = new SingleSeekbarOperateView(activity);
        single.setSingleSeekbarTextName(R.string.temperature);
        // The test expects R.string.temperature to resolve to this text in the resources it runs
        // with.
        assertEquals("色温", ((TextView) single.findViewById(R.id.single_seekbar_detail_text)).getText().toString());

        final List<View> clicked = new ArrayList<>();
        PsOperateView ps = new PsOperateView(activity);
        ps.setPsOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.add(v);
            }
        });
        // The listener set through setPsOkListener must be the one attached to ps_ok_btn; one
        // click gives one call.
        ps.findViewById(R.id.ps_ok_btn).performClick();
        assertEquals(1, clicked.size());

        ExifOperateView exif = new ExifOperateView(activity);
        exif.setExifInfo("4000x3000", "2MB", "4mm", "f/2", "1/60", "100");
        // setExifInfo takes dimension first, so its first argument must appear in
        // exif_dimension_value.
        assertEquals("4000x3000", ((TextView) exif.findViewById(R.id.exif_dimension_value)).getText().toString());
    }
}
