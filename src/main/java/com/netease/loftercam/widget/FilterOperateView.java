/*
 * Builds the filter toolbar: a strength slider inside a layout that can be hidden, a horizontal
 * list of filters fed by a FilterAdapter, and cancel and confirm buttons. onFinishInflate binds
 * the views and gives the list a horizontal LinearLayoutManager, and the public methods then set
 * the slider value, the adapter and the listeners. scrollToItem scrolls the list so the chosen
 * item lands at the horizontal centre of this view.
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
import android.widget.RelativeLayout;

import com.netease.loftercam.adapter.FilterAdapter;
import com.netease.loftercam.utils.DisplayUtils;
import com.netease.ttsbk.activity.R;

/**
 * 滤镜工具栏视图
 */
public class FilterOperateView extends LinearLayout {
    //场景
    private Context context;

    //滤镜滤镜程度
    private RelativeLayout seekBarLayout;
    private StartPointSeekBar seekBar;

    //水平滚动列表
    private RecyclerView horizontalList;
    private LinearLayoutManager layoutManager;

    //取消相关图标
    private ImageView cancelBtn;
    //确认相关图标
    private ImageView okBtn;

    public FilterOperateView(Context context) {
        super(context);
        this.context = context;
        loadView(context);
        // Android calls onFinishInflate only after XML inflation, so the code-only path binds the
        // views and sets up the list here.
        onFinishInflate();
    }

    public FilterOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadView(context);
    }

    /**
     * 加载视图
     */
    private void loadView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_filter_operate, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //绑定全部控件
        seekBarLayout = (RelativeLayout) findViewById(R.id.filter_seek_bar_layout);
        seekBar = (StartPointSeekBar) findViewById(R.id.filter_seek_bar);
        seekBar.setBackgroundColor(getResources().getColor(R.color.transparent_ps_background));

        horizontalList = (RecyclerView) findViewById(R.id.filter_horizontal_list);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        horizontalList.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes do not change the list's own size, so it can
        // skip re-laying out the list itself.
        horizontalList.setHasFixedSize(true);

        cancelBtn = (ImageView) findViewById(R.id.filter_cancel_btn);
        okBtn = (ImageView) findViewById(R.id.filter_ok_btn);
    }

    /**
     * 设置滤镜程度的可见性
     */
    public void setSeekbarVisibility(int visibility) {
        // Calls setVisibility only when the value actually changes.
        if (visibility != seekBarLayout.getVisibility()) {
            seekBarLayout.setVisibility(visibility);
        }
    }

    /**
     * 展示滤镜程度的值
     */
    public void setSeekbarValue(int value) {
        seekBar.setProcessValue(value);
    }

    /**
     * 设置拖动监听
     */
    public void setSeekbarChangeListener(final StartPointSeekBar.SeekBarListener listener) {
        // The slider always gets a wrapper, so a null caller listener is tolerated and its events
        // are simply dropped.
        seekBar.setOnSeekBarChangeListener(new StartPointSeekBar.SeekBarListener() {
            @Override
            public void onValueChanged(StartPointSeekBar seekBar, Integer value) {
                if (null != listener) {
                    listener.onValueChanged(seekBar, value);
                }
            }

            @Override
            public void onTouchReleased(StartPointSeekBar seekBar) {
                if (null != listener) {
                    listener.onTouchReleased(seekBar);
                }
            }
        });
    }

    /**
     * 设置水平列表的适配器
     */
    public void setAdapter(FilterAdapter adapter) {
        horizontalList.setAdapter(adapter);
        // The adapter is notified right after being attached so the list binds its data at once.
        adapter.notifyDataSetChanged();
    }

    /**
     * 滚动到指定的列表项，使其居中显示
     *
     * @param index 列表项索引
     */
    public void scrollToItem(int index) {
        int itemWidth = DisplayUtils.dpToPx(context, 60.0F);
        // Every item is taken to be 60 dp wide, converted to pixels. The item's centre is half a
        // width plus index widths, and subtracting the current scroll offset and half this view's
        // width gives the distance to scroll. For example, 120 px items, index 3, offset 0 and a
        // 720 px view give 60 + 360 - 0 - 360 = 60 px to the right.
        int scrollValue = itemWidth / 2 + itemWidth * index;
        int showWidth = getWidth();
        int lastScrollX = horizontalList.computeHorizontalScrollOffset();
        int halfShowWidth = showWidth / 2;
        scrollValue = scrollValue - lastScrollX - halfShowWidth;
        horizontalList.smoothScrollBy(scrollValue, 0);
    }

    /**
     * 设置取消按钮点击事件
     */
    public void setFilterCancelListener(final OnClickListener listener) {
        // Cancel is wrapped so a null listener installs a handler that does nothing. The confirm
        // setter below passes its listener straight through, so there null clears the handler.
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * 设置确认按钮的点击事件
     */
    public void setFilterOkListener(OnClickListener listener) {
        okBtn.setOnClickListener(listener);
    }
}
