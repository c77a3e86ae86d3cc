/*
 * Reorders the grid's items by long-press drag. A long press snapshots the cell into a bitmap,
 * records where the finger sits inside it, and makes the adapter hide that position. Each move
 * into another cell asks the adapter to move the item there, and dispatchDraw paints the snapshot
 * under the finger. Up or cancel drops the snapshot and unhides the position. onTouchEvent records
 * the touch point before the long-press listener reads it.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.netease.loftercam.adapter.SortingFilterAdapter;

/** Grid of the shown filters: a long-pressed cell follows the finger and takes the place of the cell under it. */
public class SortingFiltersDragView extends GridView {
    /**
     * INVALID_POSITION means no drag is running; otherwise this is the adapter position the
     * dragged item currently occupies.
     */
    private int dragPosition = INVALID_POSITION;
    private Bitmap dragBitmap;
    /**
     * The last touch point in grid coordinates, and the finger's offset from the dragged cell's
     * top-left corner.
     */
    private float touchX, touchY, offsetX, offsetY;

    public SortingFiltersDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell is rendered into its own bitmap so it can still be drawn under the
                // finger while the adapter hides the real cell.
                dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(dragBitmap));
                // With the finger at (150, 90) on a cell whose corner is (100, 60), the offset is
                // (50, 30), so the snapshot keeps that spot under the finger.
                offsetX = touchX - view.getLeft();
                offsetY = touchY - view.getTop();
                dragPosition = position;
                ((SortingFilterAdapter) getAdapter()).setHiddenPosition(position);
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Stored before the drag check so the long-press listener, which fires during normal grid
        // handling, sees the current point.
        touchX = ev.getX();
        touchY = ev.getY();
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        SortingFilterAdapter adapter = (SortingFilterAdapter) getAdapter();
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int target = pointToPosition((int) touchX, (int) touchY);
            // Points between cells and the item's own cell are skipped, so moveItem runs only on
            // entering a different cell. dragPosition then follows the item, and later moves
            // compare against its new place.
            if (target != INVALID_POSITION && target != dragPosition) {
                adapter.moveItem(dragPosition, target);
                dragPosition = target;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragPosition = INVALID_POSITION;
            dragBitmap = null;
            adapter.setHiddenPosition(INVALID_POSITION);
        }
        // During a drag every event redraws so the snapshot follows the finger. No event reaches
        // the grid's own handling, so the grid neither scrolls nor clicks.
        invalidate();
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The snapshot is drawn after the children so it stays on top of them.
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, null);
        }
    }
}
