/*
 * A BaseAdapter over a list of FilterItem2 that inflates one layout per cell and fills its image
 * and name. Hidden cells are made INVISIBLE rather than removed, so they keep their slot in the
 * grid while the flying copy moves. Subclasses can pass another layout and reach items and
 * hiddenPosition directly.
 */
package com.netease.loftercam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.loftercam.entity.FilterItem2;
import com.netease.ttsbk.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of filters (the hidden ones in the sorter). A cell can be kept hidden while a copy of it flies to the
 * other grid (setHiddenPosition, then removeHiddenItem), and the last cell while a copy flies in (setShowLast).
 */
public class FilterGridAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int layout;
    protected List<FilterItem2> items = new ArrayList<>();
    /**
     * -1 means no cell is hidden.
     */
    protected int hiddenPosition = -1;
    private boolean useImages;
    private boolean showLast = true;

    public FilterGridAdapter(Context context) {
        this(context, R.layout.item_filter_grid);
    }

    protected FilterGridAdapter(Context context, int layout) {
        inflater = LayoutInflater.from(context);
        this.layout = layout;
    }

    public void setUseImages(boolean useImages) {
        this.useImages = useImages;
    }

    public void setItems(List<FilterItem2> items) {
        // The list is held as given, and the grid isn't refreshed here.
        this.items = items;
    }

    public List<FilterItem2> getItems() {
        return items;
    }

    public FilterItem2 itemAt(int position) {
        return items.get(position);
    }

    public void setShowLast(boolean showLast) {
        this.showLast = showLast;
    }

    public void addItem(FilterItem2 item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void setHiddenPosition(int position) {
        hiddenPosition = position;
        notifyDataSetChanged();
    }

    public void removeHiddenItem() {
        // An out-of-range position removes nothing but still clears the hidden state.
        if (hiddenPosition >= 0 && hiddenPosition < items.size()) {
            items.remove(hiddenPosition);
        }
        hiddenPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes once an item before it is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells may have been made invisible before, which is why visibility is set again
        // below each time.
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
        }
        FilterItem2 item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.ivSortFilterImage)).setImageBitmap(useImages ? item.getBitmap() : null);
        ((TextView) convertView.findViewById(R.id.tvSortFilterName)).setText(item.getFilterTable().name);
        // E.g. with five items, hiddenPosition 2 and showLast false, cells 2 and 4 are invisible.
        boolean hidden = position == hiddenPosition || (!showLast && position == items.size() - 1);
        convertView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }
}
