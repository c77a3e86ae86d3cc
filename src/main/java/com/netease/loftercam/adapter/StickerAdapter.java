/*
 * Shows one sticker image per entry of the list given at construction, in item_sticker rows. Each
 * bind passes the entry's image path to BitmapUtils.loadStickerBitmap and puts the returned bitmap
 * on the row's ImageView. Clicks report the bound position to an optional ItemClickListener.
 */
package com.netease.loftercam.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.loftercam.callback.ItemClickListener;
import com.netease.loftercam.entity.StickerEntity;
import com.netease.loftercam.utils.BitmapUtils;
import com.netease.ttsbk.activity.R;

import java.util.List;

/**
 * 一个系列中的贴纸列表
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    private final Context context;
    private final List<StickerEntity> stickers;
    private ItemClickListener itemClickListener;

    public StickerAdapter(Context context, List<StickerEntity> stickers) {
        this.context = context;
        this.stickers = stickers;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, final int position) {
        // The bitmap is fetched on every bind, including when a recycled row is rebound to another
        // position.
        holder.image.setImageBitmap(BitmapUtils.loadStickerBitmap(context, stickers.get(position).getImagePath()));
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
        // A null list counts as empty; the list is held by reference, so later changes show up
        // after a notify call.
        return stickers == null ? 0 : stickers.size();
    }

    static class StickerViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        StickerViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.sticker_image);
        }
    }
}
