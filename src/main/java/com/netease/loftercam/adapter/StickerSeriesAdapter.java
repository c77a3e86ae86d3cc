/*
 * Lists sticker series as item_sticker_series rows, each showing a cover loaded through
 * BitmapUtils.loadStickerBitmap from the series' cover path, with the series name as text. The
 * list is kept by reference and may be null, which gives zero rows. Clicks report the bound
 * position to the listener from setItemClickListener; it is read at click time, so it can be set
 * after binding.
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
import com.netease.loftercam.entity.StickerSeries;
import com.netease.loftercam.utils.BitmapUtils;
import com.netease.ttsbk.activity.R;

import java.util.List;

/**
 * 贴纸系列列表：封面与系列名
 */
public class StickerSeriesAdapter extends RecyclerView.Adapter<StickerSeriesAdapter.SeriesViewHolder> {

    private final Context context;
    private final List<StickerSeries> seriesList;
    private ItemClickListener itemClickListener;

    public StickerSeriesAdapter(Context context, List<StickerSeries> seriesList) {
        this.context = context;
        this.seriesList = seriesList;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public SeriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SeriesViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sticker_series, parent, false));
    }

    @Override
    public void onBindViewHolder(SeriesViewHolder holder, final int position) {
        // position indexes seriesList directly and stays within 0..getItemCount()-1 as
        // RecyclerView supplies it.
        StickerSeries series = seriesList.get(position);
        holder.image.setImageBitmap(BitmapUtils.loadStickerBitmap(context, series.getCoverPath()));
        holder.name.setText(series.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null is checked here, so an adapter built with no list yet shows nothing instead of
        // failing.
        return seriesList == null ? 0 : seriesList.size();
    }

    static class SeriesViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        SeriesViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.sticker_series_image);
            name = (TextView) itemView.findViewById(R.id.sticker_series_name);
        }
    }
}
