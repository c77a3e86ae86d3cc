/*
 * Bottom panel with a sideways-scrolling effect list and cancel and OK image buttons, all inflated
 * from one layout into this LinearLayout. Child views are looked up in onFinishInflate, so
 * setAdapter and both listener setters depend on it having run; otherwise they hit null fields.
 * The caller then supplies the adapter and the two click listeners.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.loftercam.adapter.PsEffectAdapter;
import com.netease.ttsbk.activity.R;

public class PsOperateView extends LinearLayout {

    /**
     * Read by onFinishInflate when it builds the layout manager, so both constructors assign it
     * before anything that leads to that method.
     */
    private Context context;

    private ImageView psCancelButton, psOkButton;
    private RecyclerView psHorizontalList;

    public PsOperateView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_ps_operate, this);
        // Nothing inflates a view created in code, so this constructor calls onFinishInflate
        // itself to bind the children. The XML constructor leaves that call to the inflater.
        onFinishInflate();
    }

    public PsOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_ps_operate, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        psHorizontalList = (RecyclerView) findViewById(R.id.ps_horizontal_list);
        // Uses the context saved by the constructor. The list scrolls sideways, left to right.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        psHorizontalList.setLayoutManager(layoutManager);
        // Tells the list that adapter changes never alter its own size, so it can skip requesting
        // a full relayout on each change.
        psHorizontalList.setHasFixedSize(true);

        psCancelButton = (ImageView) findViewById(R.id.ps_cancel_btn);
        psOkButton = (ImageView) findViewById(R.id.ps_ok_btn);
    }

    public void setAdapter(PsEffectAdapter adapter) {
        psHorizontalList.setAdapter(adapter);
        // Forces a full rebind right after attaching, so items already in the adapter are shown.
        adapter.notifyDataSetChanged();
    }

    public void setPsCancelListener(View.OnClickListener listener){
        psCancelButton.setOnClickListener(listener);
    }

    public void setPsOkListener(View.OnClickListener listener){
        psOkButton.setOnClickListener(listener);
    }
}
