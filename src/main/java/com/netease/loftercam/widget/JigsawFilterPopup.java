/*
 * Shows a fixed-size popup with a select button and a horizontal strip with one entry per filter
 * table from FilterLoader. Every entry first shows the same half-size placeholder bitmap. An
 * AsyncTask then renders each filter onto that placeholder and swaps the finished items into the
 * adapter's list. Tapping an entry or calling selectFilter scrolls the strip so that entry sits at
 * its center. Entry positions are indexes into filterTables.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.netease.loftercam.adapter.JigsawColorAdapter;
import com.netease.loftercam.callback.ItemClickListener;
import com.netease.loftercam.callback.OnFilterSelectedListener;
import com.netease.loftercam.entity.FilterItem2;
import com.netease.loftercam.entity.filters.FilterTable;
import com.netease.loftercam.gpuimage.GPUImageView;
import com.netease.loftercam.utils.DisplayUtils;
import com.netease.loftercam.utils.FilterLoader;
import com.netease.ttsbk.activity.R;

import java.util.ArrayList;
import java.util.List;

public class JigsawFilterPopup extends PopupWindow {

    private Context context;

    private ImageView selectButton;

    private RecyclerView filterList;
    private JigsawColorAdapter adapter;
    private List<FilterItem2> filterItems;
    private List<FilterTable> filterTables;

    private Bitmap placeholderBitmap;

    public JigsawFilterPopup(Context context) {
        super(context);
        this.context = context;

        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_window_jigsaw, null);
        setContentView(contentView);
        setWidth(DisplayUtils.dpToPx(context, 293.0F));
        setHeight(DisplayUtils.dpToPx(context, 58.0F));
        // Not focusable, so the popup does not take focus away from the window it is shown over.
        setFocusable(false);

        bindViews(contentView);
    }

    private void bindViews(View contentView) {
        selectButton = (ImageView)contentView.findViewById(R.id.jigsaw_select_btn);

        filterList = (RecyclerView)contentView.findViewById(R.id.jigsaw_filter_horizontal_list);

        filterList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        filterList.setHasFixedSize(true);

        filterTables = FilterLoader.getFilterTables();
        filterItems = new ArrayList<>();

        // inSampleSize 2 decodes the drawable at half its width and height, a quarter of the
        // pixels. The same bitmap backs every initial entry and is the source for every rendered
        // thumbnail.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 2;
        placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sort_filter, options);

        for(FilterTable table : filterTables) {
            FilterItem2 filterItem = new FilterItem2(table, placeholderBitmap);
            filterItems.add(filterItem);
        }

        adapter = new JigsawColorAdapter(context, filterItems);
        filterList.setAdapter(adapter);

        // Started after the adapter is set, so the strip appears at once with placeholders. The
        // thread pool executor lets it run beside other AsyncTasks instead of queueing on the
        // serial one.
        FilterThumbnailTask filterThumbnailTask = new FilterThumbnailTask(filterTables);
        filterThumbnailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void selectFilter(int index) {
        adapter.setSelected(index);
        adapter.notifyDataSetChanged();
        centerFilter(index);
    }

    /**
     * The scroll math uses a 208dp strip and 52dp entries, not the measured sizes. Example for
     * index 3 with no scroll yet, in dp: dest = 26 + 3*52 = 182 and center = 104, so it scrolls 78
     * right and the entry's middle lands at the strip's middle. A negative distance scrolls left.
     */
    public void centerFilter(int index) {
        int listWidth = DisplayUtils.dpToPx(context, 208.0F);
        int itemWidth = DisplayUtils.dpToPx(context, 52.0F);
        int center = listWidth  / 2;

        int scrollX = filterList.computeHorizontalScrollOffset();

        int dest = itemWidth / 2 + index * itemWidth;
        int scrollDist = dest - scrollX - center;

        filterList.smoothScrollBy(scrollDist, 0);
    }

    /**
     * Wraps the listener so a null one is tolerated.
     */
    public void setSelectButtonListener(final View.OnClickListener listener) {
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( listener != null ) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * The tapped position indexes filterTables directly, and the handler centers the entry even
     * when the given listener is null.
     */
    public void setOnFilterSelectedListener(final OnFilterSelectedListener onFilterSelectedListener) {
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                FilterTable table = filterTables.get(i);
                // The custom type wins over the type when present; the thumbnail task picks the key by
                // the same rule.
                String filterName = table.customType == null?table.type:table.customType;
                if ( onFilterSelectedListener != null ) {
                    onFilterSelectedListener.onFilterSelected(view, i, filterName);
                }

                centerFilter(i);
            }
        });
    }

    // 异步载入缩略图
    private class FilterThumbnailTask extends AsyncTask<Void, Void, List<FilterItem2>> {

        private List<FilterTable> tableList;

        private GPUImageView gpuImageView;

        public FilterThumbnailTask(List<FilterTable> tableList) {
            super();
            this.tableList = tableList;
        }


        @Override
        protected void onPreExecute() {
            // Created here because onPreExecute runs on the main thread; doInBackground then
            // reuses this one view for every render.
            gpuImageView = new GPUImageView(context);
        }


        @Override
        protected List<FilterItem2> doInBackground(Void... params) {
            List<FilterItem2> newList = new ArrayList<>();
            int size = tableList.size();
            for (int i = 0; i < size; i++) {
                FilterTable table = tableList.get(i);
                String filterName = table.customType == null?table.type:table.customType;
                Bitmap thumbnail = gpuImageView.renderFilter(placeholderBitmap, filterName);

                FilterItem2 item = new FilterItem2();
                item.setBitmap(thumbnail);

                // Item i pairs the render of table i with that same table, so positions in the new
                // list keep matching filterTables.
                item.setFilterTable(filterTables.get(i));
                newList.add(item);
            }

            return newList;
        }

        @Override
        protected void onPostExecute(List<FilterItem2> result) {
            onThumbnailsLoaded(result);
        }
    }

    /**
     * Clears and refills the list passed to the adapter, then notifies it, so all placeholders are
     * replaced in one pass.
     */
    protected void onThumbnailsLoaded(List<FilterItem2> result) {
        filterItems.clear();
        filterItems.addAll(result);

        adapter.notifyDataSetChanged();
    }

}
