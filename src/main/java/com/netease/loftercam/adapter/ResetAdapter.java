/*
 * Supplies a fixed three-row menu to an AdapterView, each row a label drawn in its matching
 * colour. labels and colors are parallel arrays read at the same index, and the row count comes
 * from labels alone.
 */
package com.netease.loftercam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.ttsbk.activity.R;

public class ResetAdapter extends BaseAdapter {

    private static final String[] labels = {"保存", "放弃编辑", "取消"};

    /**
     * One colour per label at the same index; the last row uses a lighter colour than the other
     * two.
     */
    private static final int[] colors = {0xff3b3b3b, 0xff3b3b3b, 0xff8e9793};

    private LayoutInflater inflater;

    public ResetAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int i) {
        // The item is just its index boxed as an Integer, so callers identify rows by position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ResetViewHolder holder;
        if (view == null) {
            holder = new ResetViewHolder();
            view = inflater.inflate(R.layout.item_reset, viewGroup, false);

            holder.label = (TextView) view.findViewById(R.id.reset_name);

            view.setTag(holder);
        } else {
            holder = (ResetViewHolder) view.getTag();
        }
        holder.label.setText(labels[i]);
        // colors must be at least as long as labels, since both are read with the same index.
        holder.label.setTextColor(colors[i]);
        return view;
    }

    private class ResetViewHolder {
        TextView label;
    }
}
