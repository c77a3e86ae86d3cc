/*
 * Robolectric tests for the filter sorting screen, where dgvFilter holds the filters in use and
 * gvFilterLacked holds the hidden ones. open() builds the activity and then waits for the shown
 * grid to fill before any test reads it. The tap, drag and scroll helpers each advance the paused
 * main looper afterwards, so animations and posted work finish before the next assertion. Results
 * are checked on screen, in the result the activity returns, and in what FilterLoader loads back
 * from storage, including after a second open.
 */
package com.netease.loftercam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.netease.loftercam.adapter.FilterGridAdapter;
import com.netease.loftercam.entity.filters.FilterTable;
import com.netease.loftercam.utils.FilterLoader;
import com.netease.ttsbk.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SortingFiltersActivityTest {

    /**
     * Advances the main looper's clock by millis and runs everything due by then, so delayed posts
     * and animations complete without real waiting; idle(0) runs only what is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static SortingFiltersActivity open() throws Exception {
        SortingFiltersActivity activity = Robolectric.buildActivity(SortingFiltersActivity.class).setup().get();
        GridView shown = (GridView) activity.findViewById(R.id.dgvFilter);
        // Polls at most 500 times with a real 10 ms sleep, about 5 s in all, because the grid may
        // be filled by work that runs outside the main looper; each pass idles so anything that
        // work posted back gets run. If the grid never fills, the loop just ends and the later
        // assertions fail.
        for (int i = 0; i < 500 && shown.getCount() == 0; i++) {
            Thread.sleep(10);
            idle(0);
        }
        idle(100);
        return activity;
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            // Names come from the adapter's items, not from child views, so positions scrolled out
            // of view are included too.
            names.add(((FilterGridAdapter) grid.getAdapter()).itemAt(i).getFilterTable().name);
        }
        return names;
    }

    private static View cell(SortingFiltersActivity activity, int gridId, int position) {
        GridView grid = (GridView) activity.findViewById(gridId);
        // getChildAt counts only the visible children, so the adapter position is shifted by the
        // first visible position; a position that is scrolled out of view yields null here.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /** Taps a cell: it flies to the other grid. */
    private static void tap(SortingFiltersActivity activity, int gridId, int position) {
        GridView grid = (GridView) activity.findViewById(gridId);
        // The position is also passed as the item id.
        grid.performItemClick(cell(activity, gridId, position), position, position);
        // One second covers the flight animation, so the item is already in the other grid when
        // the caller asserts.
        idle(1000);
    }

    /** Scrolls a grid by dy px five times: to its end, or its start when dy < 0. */
    private static void scroll(GridView grid, int dy) {
        for (int i = 0; i < 5; i++) {
            grid.scrollListBy(dy);
        }
        idle(100);
    }

    /** Long-presses one cell of the shown grid and drags it onto another. */
    private static void drag(SortingFiltersActivity activity, int from, int to) {
        View grid = activity.findViewById(R.id.dgvFilter);
        View a = cell(activity, R.id.dgvFilter, from), b = cell(activity, R.id.dgvFilter, to);
        long t = SystemClock.uptimeMillis();
        // The 5 px offsets put each touch just inside the cell's top-left corner. All three events
        // share the same down time t.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.getLeft() + 5, a.getTop() + 5, 0));
        // Idling a full second between down and move lets the long-press fire, which puts the grid
        // into drag mode before the finger moves.
        idle(1000);
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, b.getLeft() + 5, b.getTop() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, b.getLeft() + 5, b.getTop() + 5, 0));
        idle(100);
    }

    @Test
    public void draggedOrderAndHiddenFilterAreSavedAndShownOnReturn() throws Exception {
        SortingFiltersActivity activity = open();
        GridView shown = (GridView) activity.findViewById(R.id.dgvFilter);
        GridView hidden = (GridView) activity.findViewById(R.id.gvFilterLacked);
        assertEquals("[盐, 简, 夏, 青]", names(shown).subList(0, 4).toString());
        assertEquals(0, hidden.getCount());

        // Dragging position 1 onto position 3 shifts the two items between them left by one: [盐,
        // 简, 夏, 青] becomes [盐, 夏, 青, 简].
        drag(activity, 1, 3);
        assertEquals("[盐, 夏, 青, 简]", names(shown).subList(0, 4).toString());
        // Tapping position 2 sends 青 to the hidden grid, and the next filter in the list, 盐2,
        // moves up into the fourth slot.
        tap(activity, R.id.dgvFilter, 2);
        assertEquals("[盐, 夏, 简, 盐2]", names(shown).subList(0, 4).toString());
        assertEquals("[青]", names(hidden).toString());
        // The cell that flew in has to be visible once the animation has ended.
        assertEquals(View.VISIBLE, cell(activity, R.id.gvFilterLacked, 0).getVisibility());

        activity.findViewById(R.id.tvSave).performClick();
        assertTrue(activity.isFinishing());
        // Saving finishes the screen with result code 1 and is_sorted true.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("is_sorted", false));
        List<FilterTable> tables = FilterLoader.loadFilterTables();
        // In the saved tables the hidden filter sits last, with usedFlag 0.
        assertEquals("简", tables.get(2).name);
        FilterTable last = tables.get(tables.size() - 1);
        assertEquals("青", last.name);
        assertEquals(0, last.usedFlag);
        // the editor's list (FilterLoader.loadFilters): "原" first, then the new order without the hidden filter
        List<String> editor = new ArrayList<>();
        for (FilterTable table : FilterLoader.loadFilters()) {
            editor.add(table.name);
        }
        assertEquals("[原, 盐, 夏, 简]", editor.subList(0, 4).toString());
        // The editor list has one extra entry, 原, and lacks the hidden 青, so it ends up the same
        // length as the saved tables.
        assertEquals(tables.size(), editor.size());
        assertFalse(editor.contains("青"));

        // the saved order and hidden filter are there when the screen opens again; a tap brings it back
        SortingFiltersActivity again = open();
        assertEquals("[盐, 夏, 简, 盐2]", names((GridView) again.findViewById(R.id.dgvFilter)).subList(0, 4).toString());
        assertEquals("[青]", names((GridView) again.findViewById(R.id.gvFilterLacked)).toString());
        // Tapping the hidden cell returns the filter to the end of the shown grid, which empties
        // the hidden grid.
        tap(again, R.id.gvFilterLacked, 0);
        assertEquals(0, ((GridView) again.findViewById(R.id.gvFilterLacked)).getCount());
        List<String> back = names((GridView) again.findViewById(R.id.dgvFilter));
        assertEquals("青", back.get(back.size() - 1));
    }

    /** In landscape the grids are short enough for a whole row to scroll out of view. */
    @Test
    @Config(qualifiers = "land")
    public void tapMovesTheFilterWhileTheOtherGridIsScrolledDown() throws Exception {
        SortingFiltersActivity activity = open();
        GridView shown = (GridView) activity.findViewById(R.id.dgvFilter);
        GridView hidden = (GridView) activity.findViewById(R.id.gvFilterLacked);
        // The first tap puts 盐 in the hidden grid. The shown grid starts with 10 filters: 盐 comes
        // back at index 9, and after seven filters leave, 3 remain.
        tap(activity, R.id.dgvFilter, 0);
        scroll(shown, 50);
        assertTrue(shown.getFirstVisiblePosition() > 0);
        // The filter flies back while the shown grid is scrolled, so its landing cell is out of
        // view.
        tap(activity, R.id.gvFilterLacked, 0);
        assertEquals(0, hidden.getCount());
        assertEquals("盐", names(shown).get(9));

        // Scrolled back to the top because cell() needs position 0 to be visible.
        scroll(shown, -50);
        for (int i = 0; i < 6; i++) {
            tap(activity, R.id.dgvFilter, 0);
        }
        // Scrolling the hidden grid down puts the next flight's target out of view.
        scroll(hidden, 50);
        assertTrue(hidden.getFirstVisiblePosition() > 0);
        tap(activity, R.id.dgvFilter, 0);
        assertEquals(3, shown.getCount());
        // The hidden grid keeps the order in which the filters were moved.
        assertEquals("[简, 夏, 青, 盐2, 盐3, 墨2, 灰]", names(hidden).toString());
    }

    @Test
    public void backFinishesWithoutChangesAndAsksAfterOne() throws Exception {
        SortingFiltersActivity activity = open();
        // With nothing changed, back finishes straight away without a dialog.
        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());

        activity = open();
        // After a drag, back opens a dialog instead of finishing.
        drag(activity, 0, 1);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tvCancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.ivBack).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        assertTrue(activity.isFinishing());
        // Confirming the dialog leaves without saving, so the stored order is still the one the
        // screen opened with.
        assertEquals("[盐, 简, 夏, 青]", savedNames());
    }

    /**
     * Reads the first four names from the stored tables, not from the screen.
     */
    private static String savedNames() {
        List<String> names = new ArrayList<>();
        for (FilterTable table : FilterLoader.loadFilterTables().subList(0, 4)) {
            names.add(table.name);
        }
        return names.toString();
    }
}
