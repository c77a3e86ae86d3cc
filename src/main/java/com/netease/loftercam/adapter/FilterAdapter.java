/*
 * Drives a RecyclerView strip of filter choices preceded by one header cell. Position 0 gets view
 * type 100 and shows a sort icon whose clicks go to headerClickListener. Each later position p
 * gets type 101 and shows filterItems[p - 1] with its colour, name and an image. bindHolder picks
 * that image from selectedPosition, showThumbnails, placeholderBitmap and thumbnails. Their
 * setters do not notify the RecyclerView, so callers must request a rebind after changing them.
 */
package com.netease.loftercam.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.loftercam.callback.ItemClickListener;
import com.netease.loftercam.entity.FilterItem;
import com.netease.loftercam.utils.ColorUtils;
import com.netease.ttsbk.activity.R;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter {

    private boolean showThumbnails = true;
    /**
     * Defaults to 0, the header position, so no filter cell starts out shown as selected.
     */
    private int selectedPosition;
    private LayoutInflater inflater;
    private ArrayList<FilterItem> filterItems;
    private Bitmap placeholderBitmap;
    private ArrayList<Bitmap> thumbnails;
    private ItemClickListener itemClickListener;

    private View.OnClickListener headerClickListener;

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 100;
        }

        return 101;
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the header, so 12 filters give 13 cells. With no item list there is no
        // header either.
        return filterItems == null ? 0 : filterItems.size() + 1;
    }

    public FilterAdapter(final Context context, final ArrayList<FilterItem> items) {
        inflater = LayoutInflater.from(context);
        this.filterItems = items;
    }

    /**
     * The header's visibilities and click route are set only here. Header and filter cells use
     * different view types, so a header holder is never rebound as a filter cell.
     */
    public FilterViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_filter, parent, false);
        FilterViewHolder holder = new FilterViewHolder(view);
        if (100 == viewType) {
            holder.psIcon.setVisibility(View.VISIBLE);
            holder.newFlag.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (headerClickListener != null) {
                        headerClickListener.onClick(view);
                    }
                }
            });
        }
        return holder;
    }

    public void bindHolder(FilterViewHolder holder, final int position) {
        int type = getItemViewType(position);
        if (101 == type) {
            // Adapter positions are offset by one for the header, so position 3 reads
            // filterItems[2].
            final FilterItem item = filterItems.get(position - 1);
            holder.itemLayout.setBackgroundColor(ColorUtils.parseColor(item.getFilterTable().color));
            holder.name.setText(item.getFilterTable().name);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // Reports the adapter position, header included, not the list index.
                        itemClickListener.onItemClick(view, position);
                    }
                }
            });
            // Position 1, the first filter, always shows the placeholder and never the selected
            // icon. Only positions from 2 on can show the selected state.
            if (position > 1) {
                if (selectedPosition == position) {
                    holder.image.setVisibility(View.GONE);
                    holder.newFlag.setVisibility(View.GONE);
                    holder.psIcon.setVisibility(View.VISIBLE);
                } else {
                    // While showThumbnails is true, each unselected cell shows the placeholder.
                    // Per-filter thumbnails are used only when it is false.
                    if (showThumbnails) {
                        if (placeholderBitmap != null) {
                            holder.image.setImageBitmap(placeholderBitmap);
                        }
                    } else {
                        // thumbnails shares filterItems' index, so it needs an entry at position -
                        // 1 once showThumbnails is false. A null entry leaves whatever bitmap the
                        // recycled holder already had.
                        Bitmap bitmap = thumbnails.get(position - 1);
                        if (bitmap != null) {
                            holder.image.setImageBitmap(bitmap);
                        }
                    }

                    holder.image.setVisibility(View.VISIBLE);
                    // A newFlag above zero shows the new badge on this filter.
                    if (item.getFilterTable().newFlag > 0) {
                        holder.newFlag.setVisibility(View.VISIBLE);
                    } else {
                        holder.newFlag.setVisibility(View.GONE);
                    }
                    holder.psIcon.setVisibility(View.GONE);
                }
            } else {
                holder.image.setImageBitmap(placeholderBitmap);
                holder.image.setVisibility(View.VISIBLE);
                holder.psIcon.setVisibility(View.GONE);
                holder.newFlag.setVisibility(View.GONE);
            }

        } else {
            // Header cell: sort icon and the sorted label on grey backgrounds.
            holder.psIcon.setImageResource(R.drawable.filter_sort_order);
            holder.imageLayout.setBackgroundColor(0xffdedede);
            holder.name.setText(R.string.sorted);
            holder.name.setBackgroundColor(0xffc0c0c0);
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setShowThumbnails(boolean showThumbnails) {
        this.showThumbnails = showThumbnails;
    }

    public void setPlaceholderBitmap(Bitmap placeholderBitmap) {
        this.placeholderBitmap = placeholderBitmap;
    }

    public void setThumbnails(ArrayList<Bitmap> thumbnails) {
        // The old list is emptied in place before being dropped, so a caller still holding it sees
        // it empty, and passing the same list again leaves it empty.
        if (this.thumbnails != null) {
            this.thumbnails.clear();
        }
        this.thumbnails = thumbnails;
    }

    /**
     * 单独给header设置的点击事件
     */
    public void setHeaderClickListener(View.OnClickListener listener) {
        this.headerClickListener = listener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // create a new view
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Every holder comes from createHolder, so the cast to FilterViewHolder holds.
        bindHolder((FilterViewHolder) viewHolder, i);
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemLayout;
        private RelativeLayout imageLayout;
        private ImageView image;
        private ImageView psIcon;
        private TextView name;
        private ImageView newFlag;

        public FilterViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.filter_item);
            imageLayout = (RelativeLayout) itemView.findViewById(R.id.filter_image_layout);
            psIcon = (ImageView) itemView.findViewById(R.id.filter_ps_icon);
            image = (ImageView) itemView.findViewById(R.id.filter_image);
            newFlag = (ImageView) itemView.findViewById(R.id.filter_image_new_flag);
            name = (TextView) itemView.findViewById(R.id.filter_name);
        }
    }
}
