/*
 * Save-progress panel that switches between saving, succeeded and failed sub-views, and also
 * offers a sideways share list, a tappable mask image and a back text. Each show method passes one
 * state view to ViewAnimHelper.show and the other two to hide, so every call asks for exactly one
 * state to be visible. Views are bound in onFinishInflate, which the code constructor calls
 * itself. The context field must be set before that call because both the layout manager and the
 * animation calls use it.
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
import com.netease.loftercam.utils.ViewAnimHelper;
import com.netease.ttsbk.activity.R;

public class SaveOperateView extends LinearLayout {

    /**
     * Used for the list's layout manager and passed to every ViewAnimHelper call, so both
     * constructors set it first.
     */
    private Context context;

    private RecyclerView shareList;
    private ImageView maskView;
    private LinearLayout savingView,successView,failedView;
    private TextView backText;

    public SaveOperateView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_save_operate, this);
        // Needed because no inflater calls onFinishInflate for a view created in code.
        onFinishInflate();
    }

    public SaveOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_save_operate, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        maskView = (ImageView) findViewById(R.id.save_mask_view);
        savingView = (LinearLayout) findViewById(R.id.save_ing_view);
        successView = (LinearLayout) findViewById(R.id.save_successful_view);
        failedView = (LinearLayout) findViewById(R.id.save_failed_view);

        shareList = (RecyclerView) findViewById(R.id.save_share_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        shareList.setLayoutManager(layoutManager);
        // The list declares a size that is independent of its contents, so adapter updates don't
        // force a relayout of the panel.
        shareList.setHasFixedSize(true);

        backText = (TextView) findViewById(R.id.save_back_text);
    }

    /**
     * The list picks up the adapter's current items when it attaches; later data changes must be
     * notified through the adapter.
     */
    public void setAdapter(ShareAdapter adapter){
        shareList.setAdapter(adapter);
    }

    /**
     * The three state methods share one pattern and differ only in which view gets show and which
     * two get hide, all with the same trailing argument.
     */
    public void showSaving(){
        ViewAnimHelper.show(context,savingView,0);
        ViewAnimHelper.hide(context,failedView,0);
        ViewAnimHelper.hide(context,successView,0);
    }

    public void showFailed(){
        ViewAnimHelper.show(context,failedView,0);
        ViewAnimHelper.hide(context,savingView,0);
        ViewAnimHelper.hide(context,successView,0);
    }

    public void showSuccess(){
        ViewAnimHelper.show(context,successView,0);
        ViewAnimHelper.hide(context,savingView,0);
        ViewAnimHelper.hide(context,failedView,0);
    }

    /**
     * Listener for taps on the full mask image, separate from the back text's listener below.
     */
    public void setSaveMaskListener(View.OnClickListener listener){
        maskView.setOnClickListener(listener);
    }

    public void setSaveBackListener(View.OnClickListener listener){
        backText.setOnClickListener(listener);
    }

}
