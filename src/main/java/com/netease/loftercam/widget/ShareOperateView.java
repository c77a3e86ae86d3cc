/*
 * Share sheet panel with a title, a cancel text, a tappable mask image and a sideways list of
 * share targets. onFinishInflate binds these views, applies one bundled font to the title and the
 * cancel text, and sets up the horizontal list. The code constructor calls it directly. The caller
 * supplies the adapter and the cancel and mask listeners afterwards.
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
import android.widget.TextView;

import com.netease.loftercam.adapter.ShareAdapter;
import com.netease.loftercam.utils.FontUtils;
import com.netease.ttsbk.activity.R;

public class ShareOperateView extends LinearLayout {

    /**
     * Needed in onFinishInflate both for loading the font and for the layout manager, so the
     * constructors assign it before anything else.
     */
    private Context context;
    private TextView cancelText;
    private ImageView maskView;
    private RecyclerView shareList;

    public ShareOperateView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_archive_share_operate, this);
        // Called directly because a view created in code gets no framework onFinishInflate call.
        onFinishInflate();
    }

    public ShareOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_archive_share_operate, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The title is only styled here and never touched again, so it stays a local rather than a
        // field.
        TextView shareTitle = (TextView) findViewById(R.id.archive_share_title);
        cancelText = (TextView) findViewById(R.id.archive_share_cancel);
        maskView = (ImageView) findViewById(R.id.archive_share_mask);
        // Both texts use the same asset font path, so changing the font means editing both calls.
        FontUtils.applyFont(context, "fonts/tiny0ypK6U.ttf",cancelText);
        FontUtils.applyFont(context,"fonts/tiny0ypK6U.ttf" , shareTitle);
        shareList = (RecyclerView) findViewById(R.id.archive_share_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        shareList.setLayoutManager(layoutManager);
        // Declares that the list's size does not change with its contents, which saves relayouts
        // when items update.
        shareList.setHasFixedSize(true);
    }

    public void setAdapter(ShareAdapter adapter){
        shareList.setAdapter(adapter);
    }

    public void setShareCancelListener(View.OnClickListener listener){
        cancelText.setOnClickListener(listener);
    }

    public void setShareMaskListener(View.OnClickListener listener){
        maskView.setOnClickListener(listener);
    }

}
