/*
 * Binds each entry of the static ShareList.shareItems list to an item_share row, taking the icon
 * and label from the entry's resource ids. getItemCount reads that same list on every call, so a
 * change to it needs a notify call before the rows match. Row clicks go to the listener from
 * setItemClickListener, if one is set.
 */
package com.netease.loftercam.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.loftercam.callback.ItemClickListener;
import com.netease.loftercam.entity.ShareItem;
import com.netease.loftercam.utils.ShareList;
import com.netease.ttsbk.activity.R;

/** The share targets of ShareList, icon and label; a click reports the item's index in ShareList. */
public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {

    private LayoutInflater inflater;
    private ItemClickListener clickListener;

    public ShareAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return ShareList.shareItems.size();
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        return new ShareViewHolder(inflater.inflate(R.layout.item_share, parent, false));
    }

    @Override
    public void onBindViewHolder(ShareViewHolder holder, final int position) {
        ShareItem item = ShareList.shareItems.get(position);
        holder.icon.setImageResource(item.getIconRes());
        holder.name.setText(item.getNameRes());
        // The listener is read at click time, not at bind time, so one set after rows are shown
        // still takes effect; with none set, taps are ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(view, position);
                }
            }
        });
    }

    public static class ShareViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;

        public ShareViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.share_icon);
            name = (TextView) itemView.findViewById(R.id.share_name);
        }
    }
}
