/*
 * Lists the adjustment tools from the static AdjustmentList.items in a RecyclerView, each cell
 * showing that entry's icon and name resource. The adapter keeps no copy of the list, so its count
 * and cells always read the shared list at call time. Tapping a cell forwards the view and its
 * position to the ItemClickListener set through setClickListener.
 */
package com.netease.loftercam.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.loftercam.callback.ItemClickListener;
import com.netease.loftercam.utils.AdjustmentList;
import com.netease.ttsbk.activity.R;

public class PsEffectAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private ItemClickListener clickListener;

    @Override
    public int getItemCount() {
        // Changes to the static list show only after the RecyclerView is told to rebind; this
        // adapter never notifies on its own.
        return AdjustmentList.items.size();
    }

    public PsEffectAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public PsEffectViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_ps, parent, false);
        return new PsEffectViewHolder(view);
    }

    public void bindHolder(PsEffectViewHolder holder, final int position) {
        // Both values are resource ids, resolved by the ImageView and TextView.
        holder.image.setImageResource(AdjustmentList.items.get(position).getIconRes());
        holder.name.setText(AdjustmentList.items.get(position).getNameResId());

        // The click target is the whole cell layout, and the position is captured at bind time.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // Taps do nothing until a listener is set.
                    clickListener.onItemClick(view, position);
                }
            }
        });
    }

    public void setClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // create a new view
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((PsEffectViewHolder) viewHolder, position);
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    public static class PsEffectViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout;
        private ImageView image;
        private TextView name;

        public PsEffectViewHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.ps_layout);
            image = (ImageView) itemView.findViewById(R.id.ps_image);
            name = (TextView) itemView.findViewById(R.id.ps_name);
        }
    }
}
