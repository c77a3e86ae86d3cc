/*
 * Maps each template slot, given as fractions of the view, to a cell inset by a small gap, and
 * draws that index's photo centre-cropped into it. The sparse arrays are keyed by cell index:
 * decoded originals, replacement bitmaps such as filtered ones, and chosen filter positions. A
 * touchable layout selects the cell under a released finger, frames it, and opens or moves one
 * reused popup at that cell. The popup callbacks read selectedIndex when clicked, so they act on
 * whichever cell is selected then.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.loftercam.callback.ItemClickListener;
import com.netease.loftercam.callback.OnFilterSelectedListener;
import com.netease.loftercam.entity.JigsawPosition;
import com.netease.loftercam.utils.BitmapUtils;

import java.util.List;

/**
 * Draws the photos into the cells of a collage template, each cropped to fill its cell. When touchable, a tapped
 * cell is selected (framed) and the filter pop-up opens on it: its select button and filter list reach the
 * pop-up listeners, which act on the selected cell.
 */
public class TouchSlotLayout extends FrameLayout {
    /**
     * Fixed at construction; the XML constructor always makes it true.
     */
    private final boolean touchable;
    /**
     * Index i pairs with template slot i. replaceSelectedImage writes into this list, so the list
     * passed in must support set.
     */
    private List<String> imagePaths;
    private JigsawPosition template;
    private int layoutWidth, layoutHeight;
    /**
     * Filled lazily by photo() and cleared whenever the paths change.
     */
    private final SparseArray<Bitmap> photos = new SparseArray<>();
    /**
     * When present, onDraw draws this instead of the loaded original.
     */
    private final SparseArray<Bitmap> shown = new SparseArray<>();
    /**
     * SparseIntArray.get returns 0 for a cell with no stored choice, so unfiltered cells read as
     * filter 0.
     */
    private final SparseIntArray filters = new SparseIntArray();
    /**
     * -1 means no cell has been selected yet.
     */
    private int selectedIndex = -1;
    private boolean showSelectedState;
    private JigsawFilterPopup popup;
    private ItemClickListener popupSelectListener;
    private OnFilterSelectedListener popupFilterListener;
    /**
     * Bitmap filtering smooths the scaling done by the centre crop.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint();

    public TouchSlotLayout(Context context, boolean touchable) {
        super(context);
        this.touchable = touchable;
        init();
    }

    public TouchSlotLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchable = true;
        init();
    }

    private void init() {
        // FrameLayout skips onDraw by default; the photos and the frame are drawn there, so
        // drawing is switched back on.
        setWillNotDraw(false);
        setBackgroundColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xff14c77f);
        // A frame 4 dp wide.
        framePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /**
     * Emptying both caches makes each cell decode again from its new path on the next draw; stored
     * filter choices are kept.
     */
    public void setImagePathList(List<String> paths) {
        imagePaths = paths;
        photos.clear();
        shown.clear();
        invalidate();
    }

    public void setPositionList(JigsawPosition template) {
        this.template = template;
        invalidate();
    }

    /** Sets the size the collage is laid out and drawn at. */
    public void setLayoutSize(int width, int height) {
        // When both values are positive, onMeasure forces exactly this size. requestLayout is
        // needed because the measured size changes, not only the drawing.
        layoutWidth = width;
        layoutHeight = height;
        requestLayout();
        invalidate();
    }

    public void setOnPopupSelectListener(ItemClickListener listener) {
        popupSelectListener = listener;
    }

    public void setOnPopupFilterItemClickListener(OnFilterSelectedListener listener) {
        popupFilterListener = listener;
    }

    /** The selected cell's photo as loaded, before any filter. */
    public Bitmap getSelectedBitmap() {
        // Null when no cell is selected, when the index is past slotCount, or before the view has
        // a width, since photo() decodes only after layout.
        return photo(selectedIndex);
    }

    /** Shows bitmap (e.g. the filtered photo) in the selected cell. */
    public void setSelectedBitmap(Bitmap bitmap) {
        // Meant to follow a selection; the bitmap is stored under the selected index and drawn in
        // place of that cell's original.
        shown.put(selectedIndex, bitmap);
        invalidate();
    }

    /**
     * Needs a selected cell. Dropping the cached and shown bitmaps and the filter choice makes the
     * new photo decode on the next draw and start unfiltered. The popup's filter list is reset to
     * 0 to match.
     */
    public void replaceSelectedImage(String path) {
        imagePaths.set(selectedIndex, path);
        photos.remove(selectedIndex);
        shown.remove(selectedIndex);
        filters.delete(selectedIndex);
        if (popup != null) {
            popup.selectFilter(0);
        }
        invalidate();
    }

    public boolean getShowSelectedState() {
        return showSelectedState;
    }

    public void setShowSelectedState(boolean show) {
        showSelectedState = show;
        // Hiding the selection also closes the popup; showing it again does not reopen the popup.
        if (!show && popup != null) {
            popup.dismiss();
        }
        invalidate();
    }

    private int slotCount() {
        // Zero until both a template and paths are set; otherwise the shorter count, so extra
        // slots or extra paths are ignored.
        return template == null || imagePaths == null ? 0 : Math.min(template.getSlots().size(), imagePaths.size());
    }

    private RectF cell(int index) {
        // A slot (0, 0, 0.5, 1) on a 600x400 view becomes (0, 0, 300, 400). The gap is 400 / 100 =
        // 4, so the inset cell is (4, 4, 296, 396).
        RectF slot = template.getSlots().get(index);
        float gap = Math.min(getWidth(), getHeight()) / 100f;
        RectF r = new RectF(slot.left * getWidth(), slot.top * getHeight(), slot.right * getWidth(), slot.bottom * getHeight());
        r.inset(gap, gap);
        return r;
    }

    private Bitmap photo(int index) {
        // Out-of-range indices, including -1 for no selection, give null without touching the
        // caches.
        if (index < 0 || index >= slotCount()) {
            return null;
        }
        Bitmap bitmap = photos.get(index);
        // Decoding waits for a measured width because the size target is the view's larger side;
        // each index is then decoded once and reused.
        if (bitmap == null && getWidth() > 0) {
            bitmap = BitmapUtils.decodeBitmap(imagePaths.get(index), Math.max(getWidth(), getHeight()));
            photos.put(index, bitmap);
        }
        return bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A size from setLayoutSize replaces whatever the parent offered, so the collage keeps
        // that size regardless of its container.
        if (layoutWidth > 0 && layoutHeight > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < slotCount(); i++) {
            // A replacement bitmap for the cell wins over the loaded original.
            Bitmap bitmap = shown.get(i) != null ? shown.get(i) : photo(i);
            if (bitmap != null) {
                RectF dst = cell(i);
                // centre crop: the largest part of the photo with the cell's shape
                float scale = Math.min(bitmap.getWidth() / dst.width(), bitmap.getHeight() / dst.height());
                // A 1000x500 photo in a 200x200 cell gives scale min(5, 2.5) = 2.5, half sizes 250
                // and 250, and centre (500, 250). That yields the source square (250, 0, 750,
                // 500), which fills the cell with the photo's middle.
                float w = dst.width() * scale / 2, h = dst.height() * scale / 2;
                float cx = bitmap.getWidth() / 2f, cy = bitmap.getHeight() / 2f;
                canvas.drawBitmap(bitmap, new Rect((int) (cx - w), (int) (cy - h), (int) (cx + w), (int) (cy + h)), dst, paint);
            }
        }
        // Drawn after every photo so the frame sits on top; it needs both the flag and an index
        // inside slotCount.
        if (showSelectedState && selectedIndex >= 0 && selectedIndex < slotCount()) {
            canvas.drawRect(cell(selectedIndex), framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A non-touchable layout falls back to default handling; a touchable one consumes every
        // event, which is what lets ACTION_UP arrive after ACTION_DOWN.
        if (!touchable) {
            return super.onTouchEvent(event);
        }
        // Selection happens on release, and the first cell containing the point wins. A point in a
        // gap between cells selects nothing and keeps the current selection.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            for (int i = 0; i < slotCount(); i++) {
                if (cell(i).contains(event.getX(), event.getY())) {
                    selectSlot(i);
                    break;
                }
            }
        }
        return true;
    }

    /**
     * The popup is created once and reused for later selections. Its button and filter callbacks
     * pass the selectedIndex current at click time, not the index that opened it.
     */
    private void selectSlot(int index) {
        selectedIndex = index;
        showSelectedState = true;
        invalidate();
        if (popup == null) {
            popup = new JigsawFilterPopup(getContext());
            popup.setSelectButtonListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupSelectListener != null) {
                        popupSelectListener.onItemClick(v, selectedIndex);
                    }
                }
            });
            popup.setOnFilterSelectedListener(new OnFilterSelectedListener() {
                @Override
                public void onFilterSelected(View view, int position, String filterName) {
                    // The choice is stored under the cell selected at that moment before it is
                    // forwarded, so reselecting the cell later restores it.
                    filters.put(selectedIndex, position);
                    if (popupFilterListener != null) {
                        popupFilterListener.onFilterSelected(view, position, filterName);
                    }
                }
            });
        }
        // Restores this cell's last filter, or 0 for a cell never filtered.
        popup.selectFilter(filters.get(index));
        RectF cell = cell(index);
        int[] location = new int[2];
        getLocationInWindow(location);
        // The popup is centred on the cell in window coordinates and clamped so it never starts
        // left of x 0. Its bottom edge lines up with the cell's bottom; a cell centred at 150 with
        // a 200-wide popup in a layout at window x 0 gives x 50.
        int x = Math.max(0, location[0] + (int) cell.centerX() - popup.getWidth() / 2);
        int y = location[1] + (int) cell.bottom - popup.getHeight();
        if (popup.isShowing()) {
            // An open popup is only moved; -1 keeps its current width and height.
            popup.update(x, y, -1, -1);
        } else {
            popup.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The popup is dismissed before the view leaves its window so it does not stay shown after
        // the view is gone.
        if (popup != null) {
            popup.dismiss();
        }
        super.onDetachedFromWindow();
    }
}
