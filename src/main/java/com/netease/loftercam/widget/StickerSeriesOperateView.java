/*
 * Sticker-series panel with a tappable header, cancel and OK image buttons and a sideways list of
 * series. Each constructor stores the context and inflates the layout, and onFinishInflate binds
 * the views and sets up the horizontal list; the code constructor calls it directly. The adapter
 * and the three listeners must be set after binding, since each setter dereferences a field
 * assigned there. Attaching an adapter triggers an immediate full refresh.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.netease.loftercam.adapter.StickerSeriesAdapter;
import com.netease.ttsbk.activity.R;

public class StickerSeriesOperateView extends LinearLayout {

    /**
     * Used only by the layout manager in onFinishInflate, so it must be set before that method
     * runs.
     */
    private Context context;

    private RelativeLayout headerArea;
    private ImageView cancelButton, okButton;
    private RecyclerView horizontalList;

    public StickerSeriesOperateView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_sticker_series_operate, this);
        // Called by hand because a view created in code gets no framework onFinishInflate call.
        onFinishInflate();
    }

    public StickerSeriesOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_sticker_series_operate, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        horizontalList = (RecyclerView) findViewById(R.id.sticker_series_horizontal_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        horizontalList.setLayoutManager(layoutManager);
        // Tells the list its size does not track its items, avoiding relayouts when the adapter
        // changes.
        horizontalList.setHasFixedSize(true);

        headerArea = (RelativeLayout) findViewById(R.id.sticker_series_header_area);
        cancelButton = (ImageView) findViewById(R.id.sticker_series_cancel_btn);
        okButton = (ImageView) findViewById(R.id.sticker_series_ok_btn);
    }

    public void setAdapter(StickerSeriesAdapter adapter) {
        horizontalList.setAdapter(adapter);
        // Forces a full rebind right after attaching so any items already in the adapter are
        // shown.
        adapter.notifyDataSetChanged();
    }

    /**
     * The listener is attached to the whole header layout, so a tap anywhere in it triggers the
     * click.
     */
    public void setStickerSeriesHeaderListener(OnClickListener listener) {
        headerArea.setOnClickListener(listener);
    }

    public void setStickerSeriesCancelListener(OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setStickerSeriesOkListener(OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

}
