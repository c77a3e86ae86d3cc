/*
 * Lets the user move photo filters between a draggable grid and a static grid of filters whose
 * usedFlag is 0, then saves the new order. onCreate finds the views, loads the filter tables and
 * starts LoadFiltersTask. That task renders every filter onto one sample bitmap off the main
 * thread, then splits the results into the two adapters. A tap appends the item to the other grid
 * with its cell hidden, flies a copy across, and reveals it when the animation ends. hasChanges
 * and dragAdapter.isChanged() decide whether leaving needs confirmation and whether Save writes
 * through FilterLoader.
 */
package com.netease.loftercam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.loftercam.adapter.FilterGridAdapter;
import com.netease.loftercam.adapter.SortingFilterAdapter;
import com.netease.loftercam.entity.FilterItem2;
import com.netease.loftercam.entity.filters.FilterTable;
import com.netease.loftercam.gpuimage.GPUImageView;
import com.netease.loftercam.utils.FilterLoader;
import com.netease.loftercam.utils.FontUtils;
import com.netease.loftercam.utils.StatusBarUtils;
import com.netease.loftercam.utils.ViewUtils;
import com.netease.loftercam.widget.CustomProgressDialog;
import com.netease.loftercam.widget.SortingFiltersDragView;
import com.netease.loftercam.widget.SortingFiltersStaticView;
import com.netease.mobidroid.DATracker;
import com.netease.ttsbk.activity.R;

import java.util.LinkedList;
import java.util.List;

public class SortingFiltersActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private SortingFilterAdapter dragAdapter;
	private FilterGridAdapter staticAdapter;
	private SortingFiltersDragView dragView;
	private SortingFiltersStaticView staticView;
	private ImageView backButton;
	private TextView saveButton;
	private CustomProgressDialog loadingDialog;
	
	/**
	 * Loaded once in initData; LoadFiltersTask reads it by index up to the size captured at
	 * launch, so the list must not shrink while the task runs.
	 */
	private List<FilterTable> filterTables;
	
	/**
	 * These lists are filled only in applyFilters: tables with a nonzero usedFlag go to dragItems
	 * and those with zero go to staticItems, then both lists are handed to their adapters.
	 */
	private LinkedList<FilterItem2> dragItems = new LinkedList<FilterItem2>();
	private LinkedList<FilterItem2> staticItems = new LinkedList<FilterItem2>();
	
	/**
	 * Set when a move starts and cleared when its animation ends or its delayed runnable throws;
	 * onItemClick ignores taps in between, so only one item is ever in flight.
	 */
	private boolean isAnimating = false;
	/**
	 * Set by any tap in either grid, even one that animates nothing; combined with
	 * dragAdapter.isChanged() it decides whether Back asks for confirmation and whether Save
	 * writes.
	 */
	private boolean hasChanges = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		StatusBarUtils.applyStatusBar(this);
		setContentView(R.layout.activity_sorting_filters);
		findViews();
		initData();
		bindListeners();
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		dragView.setOnItemClickListener(this);
		staticView.setOnItemClickListener(this);
	}
	
	private void initData() {
		
		// The dialog stays up until applyFilters dismisses it after every preview is rendered;
		// because it is cancelable, the user can close it earlier.
		loadingDialog = new CustomProgressDialog(this, R.style.dialog);
		loadingDialog.setMessage("滤镜加载中...");
		loadingDialog.setCancelable(true);
		loadingDialog.show();
		
		dragAdapter = new SortingFilterAdapter(this);
		dragView.setAdapter(dragAdapter);

		staticAdapter = new FilterGridAdapter(this);
		staticView.setAdapter(staticAdapter);
		
		FontUtils.applyFont(this, "fonts/tiny0ypK6U.ttf", (TextView)findViewById(R.id.tvSortFilterTitle));
        FontUtils.applyFont(this, "fonts/tiny0ypK6U.ttf", (TextView)findViewById(R.id.tvHint));
        FontUtils.applyFont(this, "fonts/tiny0ypK6U.ttf", (TextView)findViewById(R.id.tvHint2));
        filterTables = FilterLoader.loadFilterTables();
        // The table count is passed as the only task parameter, and loadFilters loops over exactly
        // that many entries.
        new LoadFiltersTask().execute(new Integer[]{filterTables.size()});

	}

	/**
	 * Raw AsyncTask: execute must receive an Integer[] for the cast in doInBackground to succeed,
	 * and onPostExecute casts the result back to the list type.
	 */
	class LoadFiltersTask extends AsyncTask {

		private GPUImageView previewView;

		@Override
		protected Object doInBackground(Object[] params) {
			return loadFilters((Integer[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			applyFilters((LinkedList<FilterItem2>) result);
		}

		@Override
		protected void onPreExecute() {
			// Built in onPreExecute, which runs on the main thread where views must be
			// constructed; doInBackground then only calls renderFilter on it.
			previewView = new GPUImageView(SortingFiltersActivity.this);
		}

		protected LinkedList<FilterItem2> loadFilters(Integer... params) {
			int size = params[0];
			LinkedList<FilterItem2> list = new LinkedList<FilterItem2>();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			// A sample size of 2 decodes the preview at half width and half height, so an 800x600
			// source becomes 400x300 and each of the filter renders handles a quarter of the
			// pixels.
			options.inSampleSize = 2;
			Bitmap previewBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.sort_filter, options);

			for (int i = 0; i < size; i++) {
				FilterTable table = filterTables.get(i);
				// A non-null customType takes precedence over type.
				String type = table.customType==null?table.type:table.customType;
				// Each filter renders from the same source bitmap, giving one new preview per
				// table, in table order.
				Bitmap bitmap = previewView.renderFilter(previewBitmap,
						type);
				FilterItem2 item = new FilterItem2();
				item.setBitmap(bitmap);
				item.setFilterTable(filterTables.get(i));
				list.add(item);
			}
			return list;
		}

		/**
		 * Called from onPostExecute on the main thread, so updating the adapters and dismissing
		 * the dialog here is allowed.
		 */
		protected void applyFilters(LinkedList<FilterItem2> items) {
			// items whose flag is 0 go to the lacked (static) grid
			for (FilterItem2 item : items) {
				if (item.getFilterTable().usedFlag == 0) {
					staticItems.add(item);
				} else {
					dragItems.add(item);
				}
			}

			dragAdapter.setUseImages(true);
			dragAdapter.setItems(dragItems);
			dragAdapter.notifyDataSetChanged();

			staticAdapter.setUseImages(true);
			staticAdapter.setItems(staticItems);
			staticAdapter.notifyDataSetChanged();
			loadingDialog.dismiss();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		DATracker.getInstance().resume();
	}

	@Override
	protected void onPause() {
		DATracker.getInstance().close();
		super.onPause();
	}

	private void findViews() {
		dragView = (SortingFiltersDragView) findViewById(R.id.dgvFilter);
		staticView = (SortingFiltersStaticView) findViewById(R.id.gvFilterLacked);
		backButton = (ImageView)findViewById(R.id.ivBack);
		saveButton = (TextView)findViewById(R.id.tvSave);
		saveButton.setTextColor(getResources().getColor(R.color.lightgreen));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

		// A second tap during a flight would start another animation from stale positions, so it
		// is dropped.
		if (isAnimating) {
			return;
		}
		
		switch (parent.getId()) {
		case R.id.dgvFilter: {
			hasChanges = true;
			// When no image view is found, nothing is moved or animated, but hasChanges has
			// already been set.
			final ImageView iv = ViewUtils.getFilterImageView(this, view);
			if (iv != null) {
				LinearLayout layout = (LinearLayout) view.findViewById(R.id.llFilterGridItem);
				final int[] startLoc = new int[2];
				layout.getLocationInWindow(startLoc);
				FilterItem2 item = ((SortingFilterAdapter) parent.getAdapter())
						.itemAt(position);
				// The item is appended with the static grid's last cell hidden, so the real cell
				// appears only after the flying copy lands.
				staticAdapter.setShowLast(false);
				staticAdapter.addItem(item);
				isAnimating = true;
				// The 50 ms delay lets the grid lay out the appended cell before its window
				// position is read.
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						try {
							int[] targetLoc = new int[2];
							// lastVisible minus firstVisible indexes the last child on screen; if
							// that child is null, the resulting exception resets isAnimating so
							// taps are accepted again.
							staticView.getChildAt(staticView.getLastVisiblePosition() - staticView.getFirstVisiblePosition()).getLocationInWindow(targetLoc);
							animateItem(iv, startLoc, targetLoc, dragView);
							// Hides the tapped drag cell while its copy flies; setHideDragging
							// runs when the animation ends.
							dragAdapter.setHiddenPosition(position);
						} catch (Exception e) {
							e.printStackTrace();
							isAnimating = false;
						}
					}
				};
				handler.postDelayed(runnable, 50);

			}
			break;
		}

		// This mirrors the drag case with the roles swapped: the item joins the drag grid, and the
		// tapped static cell is hidden, then dropped through removeHiddenItem when the animation
		// ends.
		case R.id.gvFilterLacked: {
			hasChanges = true;
			final ImageView iv = ViewUtils.getFilterImageView(this, view);
			if (iv != null) {
				LinearLayout layout = (LinearLayout) view.findViewById(R.id.llStaticFilterItem);
				final int[] startLoc = new int[2];
				layout.getLocationInWindow(startLoc);
				FilterItem2 item = ((FilterGridAdapter) parent.getAdapter())
						.itemAt(position);
				dragAdapter.setShowLast(false);
				dragAdapter.addItem(item);
				isAnimating = true;
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						try {
							int[] targetLoc = new int[2];
							dragView.getChildAt(dragView.getLastVisiblePosition() - dragView.getFirstVisiblePosition())
									.getLocationInWindow(targetLoc);
							animateItem(iv, startLoc, targetLoc, staticView);
							staticAdapter.setHiddenPosition(position);
						} catch (Exception e) {
							e.printStackTrace();
							isAnimating = false;
						}
					}
				};
				handler.postDelayed(runnable, 50);
			}
		}
		}
	}

	public void saveFilters() {
		// With nothing moved, the activity finishes without setting a result; otherwise both
		// adapters' current lists are written in order and is_sorted is returned.
		if (!hasChanges && !dragAdapter.isChanged()) {
			this.finish();
		} else {
			FilterLoader.saveFilterOrder(dragAdapter.getItems(), staticAdapter.getItems());
			returnResult();
		}
	}
	
	private void showExitDialog() {
		View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_sorting_filters, null);
		// Confirm finishes without saving, which discards the changes; cancel only closes the
		// dialog and keeps the screen open.
		final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).create();
		dialog.setView(dialogView, 0, 0, 0, 0);
		dialog.show();
		TextView warning = (TextView) dialogView.findViewById(R.id.tvSortWarning);
		TextView confirm = (TextView) dialogView.findViewById(R.id.tvConfirm);
		TextView cancel = (TextView) dialogView.findViewById(R.id.tvCancel);
		FontUtils.applyFont(this, "fonts/tiny0ypK6U.ttf", warning);
		FontUtils.applyFont(this, "fonts/tiny0ypK6U.ttf", confirm);
		FontUtils.applyFont(this, "fonts/tiny0ypK6U.ttf", cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ivBack:
			if (!hasChanges && !dragAdapter.isChanged()){
				finish();
			}else {
				showExitDialog();
			}
			break;
		case R.id.tvSave:
			// Disabling both buttons first stops a repeated save or a Back tap while saveFilters
			// finishes the activity.
			backButton.setEnabled(false);
			saveButton.setEnabled(false);
			saveFilters();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The hardware Back key follows the same rule as the on-screen back button, and the
			// key event is always consumed.
			if (!hasChanges && !dragAdapter.isChanged()) {
				finish();
			} else {
				showExitDialog();
			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private void returnResult() {
		Intent data = new Intent();
		data.putExtra("is_sorted", true);
		// RESULT_FIRST_USER with is_sorted set to true signals that the order was saved; an exit
		// with no changes sets no result.
		this.setResult(RESULT_FIRST_USER, data);
		finish();
	}

	private void animateItem(final View view, int[] startLoc, int[] toLoc,
			final GridView sourceGrid) {

		int[] viewLoc = new int[2];
		view.getLocationInWindow(viewLoc);
		final ViewGroup viewGroup = ViewUtils.createAnimLayout(this);
		final View flyingView = ViewUtils.addViewToAnimLayout(viewGroup, view, viewLoc);
		
		// The window positions of the source and target cells are used directly as the from and to
		// deltas, and the move runs for 250 ms.
		TranslateAnimation tAnimation = new TranslateAnimation(startLoc[0], toLoc[0],
				startLoc[1], toLoc[1]);
		tAnimation.setDuration(250);
		
		AnimationSet set = new AnimationSet(true);
		// With fillAfter false the copy would snap back to its start, but onAnimationEnd removes
		// it first.
		set.setFillAfter(false);
		set.addAnimation(tAnimation);
		
		
		flyingView.startAnimation(set);
		set.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				isAnimating = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The flying copy is removed before the real cell is revealed, so the filter never
				// shows twice.
				viewGroup.removeView(flyingView);
				
				// sourceGrid is the grid the item came from. Items leaving the drag grid reveal
				// the last static cell; items leaving the static grid reveal the last drag cell
				// and drop the hidden static item.
				if (sourceGrid instanceof SortingFiltersDragView) {
					staticAdapter.setShowLast(true);
					staticAdapter.notifyDataSetChanged();
					dragAdapter.setHideDragging();
				} else {
					dragAdapter.setShowLast(true);
					dragAdapter.notifyDataSetChanged();
					staticAdapter.removeHiddenItem();
				}
				isAnimating = false;
			}
		});
	}
}
