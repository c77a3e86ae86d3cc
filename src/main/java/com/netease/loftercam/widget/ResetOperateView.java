/*
 * List panel that builds its own ResetAdapter from the stored context and leaves the caller only
 * the item-click listener to set. The list is found and given its adapter in onFinishInflate, so
 * setResetListener depends on that having run.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.loftercam.adapter.ResetAdapter;
import com.netease.ttsbk.activity.R;

public class ResetOperateView extends LinearLayout {

    private Context context;

    private ListView resetList;

    public ResetOperateView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_reset_operate, this);
        // Called by hand here so the list and its adapter exist before setResetListener is called.
        onFinishInflate();
    }

    public ResetOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_reset_operate, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        resetList = (ListView) findViewById(R.id.reset_list);
        ResetAdapter resetAdapter = new ResetAdapter(context);
        resetList.setAdapter(resetAdapter);
    }

    public void setResetListener(AdapterView.OnItemClickListener listener){
        resetList.setOnItemClickListener(listener);
    }
}
