/*
 * Shows a RecyclerView of jigsaw layout previews, one cell per JigsawPosition. Each bind clears
 * the cell's JigsawFrameLayout and adds a new TouchSlotLayout. That layout is built from the
 * shared imagePaths list and the cell's own position entry, and sized to a square fixed in the
 * constructor. The setters do not notify, so the lists must be set before the RecyclerView binds,
 * or be followed by a notify call.
 */
package com.netease.loftercam.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.loftercam.callback.JigsawClickListener;
import com.netease.loftercam.entity.JigsawPosition;
import com.netease.loftercam.utils.DisplayUtils;
import com.netease.loftercam.widget.JigsawFrameLayout;
import com.netease.loftercam.widget.TouchSlotLayout;
import com.netease.ttsbk.activity.R;

import java.util.List;

public class JigsawTemplateAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context context;
    private List<JigsawPosition> positions;

    private JigsawClickListener clickListener;

    /**
     * One list of image paths is shared by every preview; only the position entry differs per
     * cell.
     */
    private List<String> imagePaths;

    private int width;
    private int height;

    @Override
    public int getItemCount() {
        return positions == null ? 0 : positions.size();
    }

    public void setPositions(List<JigsawPosition> positions) {
        this.positions = positions;
    }

    public void setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    public JigsawTemplateAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;

        // Both dimensions come from the same 130 dp value, so every preview is square.
        width = DisplayUtils.dpToPx(context, 130.0f);
        height = DisplayUtils.dpToPx(context, 130.0f);
    }

    public JigsawTemplateViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_model, parent, false);
        return new JigsawTemplateViewHolder(view);
    }

    public void bindHolder(JigsawTemplateViewHolder holder, final int position) {
        // A recycled holder still carries its previous preview, so it is removed first. Otherwise
        // layouts would pile up inside the cell.
        holder.layout.removeAllViews();
        // A new TouchSlotLayout is built on every bind, so each bound cell gets a fresh one rather
        // than reusing the old one.
        TouchSlotLayout layout = new TouchSlotLayout(context, false);
        layout.setImagePathList(imagePaths);
        layout.setPositionList(positions.get(position));
        layout.setLayoutSize(width, height);

        holder.layout.addView(layout);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // Reports the adapter position, which is also the index into positions.
                    clickListener.onItemClick(view, position);
                }
            }
        });
    }

    public void setClickListener(JigsawClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // create a new view
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((JigsawTemplateViewHolder) viewHolder, i);
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    public static class JigsawTemplateViewHolder extends RecyclerView.ViewHolder {
        private JigsawFrameLayout layout;

        public JigsawTemplateViewHolder(View itemView) {
            super(itemView);
            layout = (JigsawFrameLayout) itemView.findViewById(R.id.item_model_layout);
        }
    }
}
