/*
 * Lists filter previews for the jigsaw screen in a RecyclerView. Each cell shows the FilterItem2
 * bitmap, a label taken by position from filterNames, and a highlight frame. The single index
 * selected decides which cell's frame is visible. Tapping an image moves that index, rebinds every
 * cell and then forwards the tap to itemClickListener.
 */
package com.netease.loftercam.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.loftercam.callback.ItemClickListener;
import com.netease.loftercam.entity.FilterItem2;
import com.netease.ttsbk.activity.R;

import java.util.List;

public class JigsawColorAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private List<FilterItem2> templates;
    private int selected = 0;
    private ItemClickListener itemClickListener;

    /**
     * Labels are matched to templates by index, so the template list must not be longer than these
     * eleven names or binding reads past the array.
     */
    private String[] filterNames = {"原", "盐", "简", "夏", "青", "盐2", "盐3", "墨2", "灰", "萤", "暮"};

    @Override
    public int getItemCount() {
        return templates == null ? 0 : templates.size();
    }

    public JigsawColorAdapter(Context context, List<FilterItem2> templates) {
        this.templates = templates;
        inflater = LayoutInflater.from(context);
    }

    public JigsawColorViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_jigsaw_filter, parent, false);
        return new JigsawColorViewHolder(view);
    }

    public void bindHolder(JigsawColorViewHolder holder, final int position) {
        final FilterItem2 item = templates.get(position);
        // The frame colour is the same for every cell; only its visibility differs.
        holder.layout.setBackgroundColor(0xff14c77f);
        holder.image.setImageBitmap(item.getBitmap());
        holder.name.setText(filterNames[position]);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured at bind time stays correct here, because a full rebind
                // follows every selection change.
                selected = position;
                // A full rebind is needed so the previously selected cell hides its frame while
                // the new one shows its own.
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, position);
                }
            }
        });
        if (selected == position) {
            holder.layout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the frame's space in the layout.
            holder.layout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does not notify the RecyclerView; the caller must trigger a rebind for the highlight to
     * move.
     */
    public void setSelected(int position) {
        this.selected = position;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // create a new view
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((JigsawColorViewHolder) viewHolder, position);
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    public static class JigsawColorViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout layout;
        private ImageView image;
        private TextView name;

        public JigsawColorViewHolder(View itemView) {
            super(itemView);
            layout = (FrameLayout) itemView.findViewById(R.id.item_jigsaw_filter_layout);
            image = (ImageView) itemView.findViewById(R.id.item_jigsaw_filter_image);
            name = (TextView) itemView.findViewById(R.id.tv_jigsaw_filter_name);
        }
    }
}
