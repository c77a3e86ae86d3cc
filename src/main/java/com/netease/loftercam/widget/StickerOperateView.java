/*
 * Sticker panel with a tappable header, a caption and a sideways list of stickers. Views are bound
 * in onFinishInflate, which the code constructor calls itself because no inflater does so for it.
 * setAdapter, setStickerHeaderListener and setStickerDetailText all require that binding. The
 * caller supplies the adapter, the header listener and the caption text.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.loftercam.adapter.StickerAdapter;
import com.netease.ttsbk.activity.R;

public class StickerOperateView extends LinearLayout {

    private Context context;

    private RecyclerView horizontalList;
    private RelativeLayout headerArea;
    private TextView detailText;

    public StickerOperateView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_sticker_operate, this);
        // Binds the children immediately; without this call every field stays null for a view
        // created in code.
        onFinishInflate();
    }

    public StickerOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_sticker_operate, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        horizontalList = (RecyclerView) findViewById(R.id.sticker_horizontal_list);
        // Relies on the context stored by the constructors.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        horizontalList.setLayoutManager(layoutManager);
        // The list's own size does not depend on its items, so content changes skip a full
        // relayout.
        horizontalList.setHasFixedSize(true);

        // The whole header area, not a single button, receives the click listener.
        headerArea = (RelativeLayout) findViewById(R.id.sticker_header_area);
        detailText = (TextView) findViewById(R.id.sticker_detail_text);
    }

    public void setAdapter(StickerAdapter adapter) {
        horizontalList.setAdapter(adapter);
        // Forces a full rebind so items already in the adapter appear at once.
        adapter.notifyDataSetChanged();
    }

    public void setStickerHeaderListener(OnClickListener listener) {
        headerArea.setOnClickListener(listener);
    }

    /**
     * Sets literal text, unlike the seek bar panel's caption, which takes a resource id.
     */
    public void setStickerDetailText(String content) {
        detailText.setText(content);
    }
}
