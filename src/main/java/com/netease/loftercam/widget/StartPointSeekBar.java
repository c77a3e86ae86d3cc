/*
 * Custom horizontal seek bar that draws its own track and bitmap thumb and reports integer values
 * to a SeekBarListener. The position is stored as normalizedValue, a fraction from 0 to 1, and is
 * converted into the min..max range only when reporting or drawing. setRange chooses the mode:
 * with a minimum of 0 the track fills from the left end, and with any other minimum it fills from
 * value 0's position, with a gap drawn at the center. onTouchEvent turns the active pointer's x
 * into a fraction and notifies the listener during drags and on release. onDraw reads the same
 * fraction to place the highlight and the thumb.
 */
package com.netease.loftercam.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.netease.ttsbk.activity.R;

import java.math.BigDecimal;

public class StartPointSeekBar extends View {

    /**
     * Every path that sets this field passes an Integer, so ValueType.of resolves to INTEGER and
     * the cast in updateCurrentValue holds.
     */
    private Integer minValue;
    private double minValueDouble;
    private double maxValueDouble;
    private final ValueType valueType;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Thumb position as a fraction of the track, where 0 is the left edge and 1 is the right. It
     * starts at the middle.
     */
    private double normalizedValue = 0.5d;

    // 0 -- 代表以左端为起始点，1 -- 代表以中点为起始点
    private int barMode = 1;

    /**
     * Never changed in this class; while true, every move with the thumb pressed reports the
     * value.
     */
    private boolean notifyWhileDragging = true;

    private SeekBarListener seekListener;

    /**
     * Fill color of the highlighted part of the track in both modes.
     */
    public final int highlightColor = Color.argb(0xff, 0x14, 0xc7, 0x7f);

    private Bitmap thumbBitmap;
    private float thumbWidth;
    private float thumbHalfWidth;
    private float thumbHalfHeight;
    private float barThickness;
    /**
     * Set to 0 by both constructors and never changed here, so the track spans the full width. It
     * still enters every conversion between x and fraction.
     */
    private float horizontalPadding;
    /**
     * Pixel distance a pressed finger must move before a non-dragging press turns into a drag. The
     * value comes from ViewConfiguration, scaled for the display.
     */
    private int touchSlop;
    private boolean thumbPressed;

    private int activePointerId = INVALID_POINTER_ID;
    /**
     * Marker value held until the first ACTION_DOWN stores a real pointer id.
     */
    private static final int INVALID_POINTER_ID = 255;
    private boolean dragging;
    /**
     * X of the active pointer at its last down. The slop test in ACTION_MOVE measures movement
     * from here.
     */
    private float touchX;

    /**
     * Optional upper bound on the measured width; 0 means no bound.
     */
    private int defaultWidth = 0;

    /**
     * Integer value from the last updateCurrentValue call. That call is made by every listener
     * notification and, in middle mode, by every draw.
     */
    private int currentValue = 0;

    // Only used when this widget is created in the code
    public StartPointSeekBar(final Integer minValue, final Integer maxValue, final Context context) {
        super(context);

        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ps_thumb);

        thumbWidth = thumbBitmap.getWidth();
        thumbHalfWidth = 0.5f * thumbWidth;
        thumbHalfHeight = 0.5f * thumbBitmap.getHeight();
        // The track is 2dp thick, rounded to whole pixels by dpToPx.
        barThickness = dpToPx(2f);
        horizontalPadding = 0;

        // Sets the bounds and the fill mode. valueType is final, so it is assigned only in the
        // constructors.
        this.setRange(minValue, maxValue);
        this.valueType = ValueType.of(minValue);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setBackgroundColor(getResources().getColor(R.color.ps_background_white));
        initTouchSlop();
    }

    // Only used when this widget is created from a layout file
    public StartPointSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ps_thumb);

        thumbWidth = thumbBitmap.getWidth();
        thumbHalfWidth = 0.5f * thumbWidth;
        thumbHalfHeight = 0.5f * thumbBitmap.getHeight();
        barThickness = dpToPx(2f);
        horizontalPadding = 0;

        //Default range is 0 - 100
        this.setRange(0, 100);
        // Reads the minValue field that setRange stored on the line above. Swapping the two lines
        // would pass null, and ValueType.of would throw at number.getClass().
        this.valueType = ValueType.of(minValue);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setBackgroundColor(getResources().getColor(R.color.ps_background_white));
        initTouchSlop();
    }

    public void setOnSeekBarChangeListener(final SeekBarListener seekListener) {
        this.seekListener = seekListener;
    }

    /**
     * Stores only the bounds and the mode; normalizedValue is left as is, so the thumb keeps its
     * fraction while the value it maps to changes. Example: a thumb at 0.5 means 50 in 0..100 but
     * 0 in -100..100. Equal bounds make normalize return 0.
     */
    public void setRange(Integer minValue, Integer maxValue) {
        // 如果minValue为0，则以左端为起始点，否则以中点为起始点
        this.minValue = minValue;
        this.minValueDouble = minValue;
        this.maxValueDouble = maxValue;
        if (minValue != 0) {
            barMode = 1;
        } else {
            barMode = 0;
        }
    }

    /**
     * Looks up a drawable by name in the fixed package given to getIdentifier; when there is no
     * match (identifier 0), the current thumb is kept. inScaled=false keeps the bitmap's stored
     * pixel size instead of scaling it for screen density. A new height takes effect on the next
     * measure pass.
     */
    public void setThumbImage(String id) {
        int identifier = getResources().getIdentifier(id, "drawable", "com.netease.loftercam.activity");
        if (identifier != 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            thumbBitmap = BitmapFactory.decodeResource(getResources(), identifier, options);
            thumbWidth = thumbBitmap.getWidth();
            thumbHalfWidth = 0.5f * thumbWidth;
            thumbHalfHeight = 0.5f * thumbBitmap.getHeight();
        }
    }

    /**
     * Converts a value within min..max to a fraction and redraws. Example: range -100..100 and
     * value 50 give (50+100)/200 = 0.75. The result is not clamped, and the listener and
     * currentValue are left unchanged.
     */
    public void setProcessValue(int value){
        normalizedValue = normalize(value);
        invalidate();
    }

    private final void initTouchSlop() {
        // Read once per constructor; ACTION_MOVE compares finger travel against it.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private int dpToPx(final float dp) {
        // Rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width = 500;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            if (defaultWidth > 0 && defaultWidth < width) {
                width = defaultWidth;
            }
        }
        int height = thumbBitmap.getHeight();
        setMeasuredDimension(width, height);
    }

    public void setDefaultWidth(int width){
        this.defaultWidth = width;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Takes the last pointer in the event as the active one.
                activePointerId = event.getPointerId(event.getPointerCount() - 1);
                touchX = event.getX(event.findPointerIndex(activePointerId));

                // A down away from the thumb still counts as a press when a listener exists: the
                // listener first hears the old value, then updateFromTouch jumps the thumb to the
                // finger. Without a listener, thumbPressed stays false, so moves are ignored until
                // release, though the value still jumps.
                thumbPressed = isOnThumb(touchX);
                if (!thumbPressed && seekListener != null) {
                    seekListener.onValueChanged(this, updateCurrentValue(normalizedValue));
                    thumbPressed = true;
                }

                setPressed(true);
                invalidate();
                // Because down already sets dragging, every move in this gesture takes the
                // dragging branch directly.
                startDragging();
                updateFromTouch(event);
                // Keeps a scrolling parent from taking over the gesture once the bar has claimed
                // it.
                disallowParentIntercept();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // The newest finger becomes the active pointer, and its x becomes the new slop
                // reference.
                final int index = event.getPointerCount() - 1;
                touchX = event.getX(index);
                activePointerId = event.getPointerId(index);
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves count only if down marked the thumb as pressed.
                if (thumbPressed) {
                    if (dragging) {
                        updateFromTouch(event);
                    } else {
                        // Start dragging once the finger has moved past the touch slop
                        if (Math.abs(event.getX(event.findPointerIndex(activePointerId)) - touchX) > touchSlop) {
                            setPressed(true);
                            invalidate();
                            startDragging();
                            updateFromTouch(event);
                            disallowParentIntercept();
                        }
                    }
                    // Fires on every move while pressed, even when the value has not changed, so
                    // listeners can receive repeats.
                    if (notifyWhileDragging && seekListener != null) {
                        seekListener.onValueChanged(this, updateCurrentValue(normalizedValue));
                    }

                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(event);
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                // Both branches end with the value taken from the release point and dragging off.
                // Only the dragging branch calls setPressed(false).
                if (dragging) {
                    updateFromTouch(event);
                    stopDragging();
                    setPressed(false);
                } else {
                    // Tap
                    startDragging();
                    updateFromTouch(event);
                    stopDragging();
                }
                thumbPressed = false;
                invalidate();
                // The final value is always sent before onTouchReleased, so the listener has it
                // when the release callback arrives.
                if (seekListener != null) {
                    seekListener.onValueChanged(this, updateCurrentValue(normalizedValue));
                    seekListener.onTouchReleased(this);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // Cancel keeps the last value and sends no callback; the next down resets
                // thumbPressed.
                if (dragging) {
                    stopDragging();
                    setPressed(false);
                }
                invalidate();
                break;
        }
        return true;
    }

    private final void handlePointerUp(final MotionEvent event) {
        // Takes the leaving pointer's index from the action bits. If it was the active pointer,
        // the finger at index 1 takes over when index 0 left, otherwise index 0 does, and touchX
        // moves to that finger. A non-active pointer leaving changes nothing.
        final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = event.getPointerId(pointerIndex);

        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            touchX = event.getX(newPointerIndex);
            activePointerId = event.getPointerId(newPointerIndex);
        }
    }

    private void disallowParentIntercept() {
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private final void updateFromTouch(final MotionEvent event) {
        // Reads the active pointer's x, converts it to a clamped fraction, stores it and redraws.
        setNormalizedValue(positionToNormalized(event.getX(event.findPointerIndex(activePointerId))));
    }

    /**
     * Maps an x coordinate to a fraction clamped to 0..1. Example: with width 1000 and padding 0,
     * x 250 gives 0.25, x -30 gives 0 and x 1200 gives 1. When the width is not larger than twice
     * the padding, such as 0 before layout, it returns 0.
     */
    private double positionToNormalized(final float screenCoord) {
        final int width = getWidth();
        if (width <= horizontalPadding * 2) {
            // prevent division by zero, simply return 0.
            return 0d;
        } else {
            final double result = (screenCoord - horizontalPadding) / (width - horizontalPadding * 2);
            return Math.min(1d, Math.max(0d, result));
        }
    }

    /**
     * Returns the cached value, not a fresh conversion. In left-end mode, setProcessValue alone
     * leaves it stale until the next listener notification.
     */
    public int getCurrentSeekValue(){
        return currentValue;
    }

    private Integer updateCurrentValue(final double scaledValue) {
        // Maps a fraction back into the range; the int conversion truncates toward zero. Example:
        // for range -100..100, 0.7525 gives -100 + 150.5 = 50.5, so 50; 0.2475 gives -50.5, so
        // -50.
        currentValue = (Integer) (valueType.convert(minValueDouble + scaledValue * (maxValueDouble - minValueDouble)));
        return currentValue;
    }

    private double normalize(final double value) {
        // Inverse of updateCurrentValue, without truncation; returns 0 when min equals max to
        // avoid dividing by zero. Example: value 0 maps to 0.5 in -100..100 and to 0 in 0..100.
        return 0 != maxValueDouble - minValueDouble ? (value - minValueDouble) / (maxValueDouble - minValueDouble) : 0;
    }

    public void setNormalizedValue(final double value) {
        // Clamps only the low end; touch input already arrives capped at 1 by
        // positionToNormalized. No listener is called.
        normalizedValue = Math.max(0d, value);
        invalidate();
    }

    void startDragging() {
        // The dragging flag selects which ACTION_MOVE and ACTION_UP branch runs.
        dragging = true;
    }

    void stopDragging() {
        dragging = false;
    }

    private boolean isOnThumb(final float screenCoord) {
        // Hit test against the thumb's current position.
        return isThumbAt(screenCoord, normalizedValue);
    }

    private boolean isThumbAt(final float screenCoord, final double value) {
        // A touch hits when it lies within half the thumb's width of the thumb's center. Example:
        // a center at 400 with a 60 px thumb accepts 370..430.
        return Math.abs(screenCoord - normalizedToX(value)) <= thumbHalfWidth;
    }

    private float normalizedToX(final double value) {
        // Inverse of positionToNormalized: 0 maps to the left padding edge and 1 to the width
        // minus the padding.
        return (float) (horizontalPadding + value * (getWidth() - 2 * horizontalPadding));
    }

    /**
     * Rectangles are allocated on every draw, which the lint suppression acknowledges.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Left-end mode draws a full grey track, then overlays the highlight between value 0's x
        // and the thumb's x.
        if (barMode == 0) {
            final RectF rect = new RectF(horizontalPadding, 0.5f * (getHeight() - barThickness), getWidth() - horizontalPadding, 0.5f * (getHeight() + barThickness));
            paint.setColor(Color.argb(0xff, 0xd5, 0xd5, 0xd5));
            canvas.drawRect(rect, paint);
            // Orders the edges so left stays at or below right whichever side the thumb is on.
            // With a minimum of 0, value 0 sits at the left edge, so the fill grows from there.
            if (normalizedToX(normalize(0)) < normalizedToX(normalizedValue)) {
                rect.left = normalizedToX(normalize(0));
                rect.right = normalizedToX(normalizedValue);
            } else {
                rect.right = normalizedToX(normalize(0));
                rect.left = normalizedToX(normalizedValue);
            }
            paint.setColor(highlightColor);
            canvas.drawRect(rect, paint);
        } else if (barMode == 1) {
            // draw seek bar background line
            paint.setColor(Color.argb(0xff, 0xd5, 0xd5, 0xd5));
            // Middle mode splits the grey track at width/2 with a 3dp gap on each side. The gap is
            // measured from the view's center, not from value 0's position.
            final RectF rightRect = new RectF(getWidth() / 2 + dpToPx(3f), 0.5f * (getHeight() - barThickness), getWidth(), 0.5f * (getHeight() + barThickness));
            canvas.drawRect(rightRect, paint);

            final RectF leftRect = new RectF(0, 0.5f * (getHeight() - barThickness), getWidth() / 2 - dpToPx(3f), 0.5f * (getHeight() + barThickness));
            // The condition below calls updateCurrentValue, so each redraw in this mode also
            // refreshes currentValue.
            canvas.drawRect(leftRect, paint);

            // Nothing is highlighted at value 0, nor while the thumb is within the 3dp gap.
            // Otherwise the highlight starts 3dp from the zero point so the center gap stays clear.
            if (updateCurrentValue(normalizedValue) != 0) {
                // leftRect is reused as the highlight after being drawn in grey. Example: width
                // 1000, density 1 (so 3dp is 3 px), range -100..100 and fraction 0.6 put zero at
                // 500 and the thumb at 600, so the fill spans 503..600. A thumb within 3 px of
                // zero gets an empty rectangle.
                if (normalizedToX(normalize(0)) + dpToPx(3f) < normalizedToX(normalizedValue)) {
                    leftRect.left = normalizedToX(normalize(0)) + dpToPx(3f);
                    leftRect.right = normalizedToX(normalizedValue);
                } else if (normalizedToX(normalize(0)) - dpToPx(3f) > normalizedToX(normalizedValue)){
                    leftRect.right = normalizedToX(normalize(0)) - dpToPx(3f);
                    leftRect.left = normalizedToX(normalizedValue);
                } else {
                    leftRect.setEmpty();
                }

                paint.setColor(highlightColor);
                canvas.drawRect(leftRect, paint);
            }

            // A grey tick 2dp wide and 6dp tall is drawn last, over the gap, to mark the view's
            // center.
            final RectF centerRect = new RectF(getWidth() / 2 - dpToPx(1f), getHeight() / 2 - dpToPx(3f), getWidth() / 2 + dpToPx(1f), getHeight() / 2 + dpToPx(3f));
            paint.setColor(Color.argb(0xff, 0xd5, 0xd5, 0xd5));
            canvas.drawRect(centerRect, paint);
        }

        // draw seek bar thumb
        drawThumb(normalizedToX(normalizedValue), canvas);
    }

    /**
     * Keeps a span of half-width offset, centered on x, inside leftOffset..rightOffset. Example:
     * with width 1000 and offset 30, x 10 becomes 30, x 990 becomes 970 and x 500 stays 500.
     */
    private float clamp(final float x, final float offset, final float leftOffset, final float rightOffset) {
        float result;
        if (x - offset <= leftOffset) {
            result = leftOffset + offset;
        } else if (x + offset >= rightOffset) {
            result = rightOffset - offset;
        } else {
            result = x;
        }
        return result;
    }

    private void drawThumb(final float screenCoord, final Canvas canvas) {
        // Centers the bitmap on the clamped x and vertically in the view, so the whole thumb stays
        // visible at fraction 0 or 1 even though the track runs edge to edge.
        if (thumbBitmap != null) {
            canvas.drawBitmap(thumbBitmap, clamp(screenCoord, thumbHalfWidth, 0, getWidth()) - thumbHalfWidth, 0.5f * getHeight() - thumbHalfHeight, paint);
        }
    }

    /**
     * Maps a boxed number's class to a conversion target. In this class it only ever receives
     * Integer.
     */
    private static enum ValueType {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        public static <E extends Number> ValueType of(final E number) {
            if (number instanceof Long) {
                return LONG;
            } else if (number instanceof Double) {
                return DOUBLE;
            } else if (number instanceof Integer) {
                return INTEGER;
            } else if (number instanceof Float) {
                return FLOAT;
            } else if (number instanceof Short) {
                return SHORT;
            } else if (number instanceof Byte) {
                return BYTE;
            } else if (number instanceof BigDecimal) {
                return BIG_DECIMAL;
            } else {
                // Any other class throws here; a null number throws NullPointerException from
                // getClass().
                throw new IllegalArgumentException("Number class '" + number.getClass().getName() + "' is not supported");
            }
        }

        /**
         * The narrowing conversions truncate toward zero, so INTEGER turns 50.9 into 50 and -50.9
         * into -50. BIG_DECIMAL keeps the exact binary value of the double.
         */
        public Number convert(final double target) {
            switch (this) {
                case LONG:
                    return (long) target;
                case DOUBLE:
                    return target;
                case INTEGER:
                    return (int) target;
                case FLOAT:
                    return (float) target;
                case SHORT:
                    return (short) target;
                case BYTE:
                    return (byte) target;
                case BIG_DECIMAL:
                    return new BigDecimal(target);
            }
            // Every constant has a case above, so this line runs only if a constant is added
            // without one.
            throw new InstantiationError("can't convert " + this + " to a Number object");
        }
    }

    /**
     * onValueChanged can arrive several times in one gesture, with repeated values.
     * onTouchReleased arrives once per ACTION_UP, right after the final onValueChanged.
     */
    public interface SeekBarListener {
        void onValueChanged(StartPointSeekBar startPointSeekBar, Integer value);

        void onTouchReleased(StartPointSeekBar startPointSeekBar);
    }

}
