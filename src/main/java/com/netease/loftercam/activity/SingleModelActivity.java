/*
 * Runs a single-layout collage editor. It reads the chosen image paths, slot count and template id
 * from the launching intent, then lays a TouchSlotLayout out at a chosen aspect ratio. The user
 * can replace or filter a slot's image, add stickers on an overlay, and save and share the result.
 * The bottom toolbar is hidden while the sticker and save panels are open, and onBackPressed
 * closes them in a fixed order. A ratio choice passes through ratioType and aspectRatio into
 * layoutModelArea, which also needs the parent's measured size from a one-shot pre-draw listener.
 * Saving builds one bitmap from the slot area and the sticker overlay in a background task, writes
 * a JPEG, and keeps its path in savedImagePath for the share buttons.
 */
package com.netease.loftercam.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.loftercam.adapter.ShareAdapter;
import com.netease.loftercam.adapter.StickerAdapter;
import com.netease.loftercam.adapter.StickerSeriesAdapter;
import com.netease.loftercam.activity.login.config.AppConfig;
import com.netease.loftercam.callback.ItemClickListener;
import com.netease.loftercam.callback.OnFilterSelectedListener;
import com.netease.loftercam.entity.JigsawPositions;
import com.netease.loftercam.entity.StickerEntity;
import com.netease.loftercam.gpuimage.GPUImageView;
import com.netease.loftercam.share.ImageShare;
import com.netease.loftercam.sticker.StickerView;
import com.netease.loftercam.sticker.StickerViewOverlay;
import com.netease.loftercam.sticker.drawable.ImageSticker;
import com.netease.loftercam.sticker.view.StickerContainerView;
import com.netease.loftercam.sticker.util.MatrixUtils;
import com.netease.loftercam.utils.AppUtils;
import com.netease.loftercam.utils.BitmapUtils;
import com.netease.loftercam.utils.DisplayUtils;
import com.netease.loftercam.utils.JigsawUtils;
import com.netease.loftercam.utils.StickerLibrary;
import com.netease.loftercam.utils.ViewAnimHelper;
import com.netease.loftercam.widget.JigsawRelativeLayout;
import com.netease.loftercam.widget.RatioOperateView;
import com.netease.loftercam.widget.SaveOperateView;
import com.netease.loftercam.widget.StickerOperateView;
import com.netease.loftercam.widget.StickerSeriesOperateView;
import com.netease.loftercam.widget.TouchSlotLayout;
import com.netease.mobidroid.DATracker;
import com.netease.ttsbk.activity.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 单片模式的Activity
 */
public class SingleModelActivity extends Activity {
    /**
     * 选中的图片路径列表，从上一个界面传过来
     */
    private ArrayList<String> selectedPaths;
    /**
     * 拼图模板的格子数量
     */
    private int numOfSlots;
    /**
     * Read from the "id_of_template" extra (default 0) and passed with numOfSlots to
     * JigsawUtils.loadPositions to pick the slot positions.
     */
    private int templateId;
    /**
     * 标识目前要选择哪个格子里的图片
     */
    private int selectedSlotIndex;

    /**
     * 底部工具条
     */
    private LinearLayout toolbarArea;

    /**
     * 比例操作视图
     */
    private RatioOperateView ratioOperateView;

    /**
     * 比例按钮的图标，要根据当前已选择的比例须要变化
     */
    private ImageView ratioImage;
    /**
     * 比例按钮的字，要根据当前已选择的比例须要变化
     */
    private TextView ratioText;
    /**
     * 缓存由比例操做视图回调传过来的比例类型
     */
    private int ratioType;
    /**
     * 用来设置拼图显示区域宽高比的父布局
     */
    private RelativeLayout modelAreaParent;

    /**
     * 拼图区域宽高比
     */
    private float aspectRatio = 1.0f;
    /**
     * 拼图区域父布局的可用宽度
     */
    private int areaWidth;
    /**
     * 拼图区域父布局的可用高度
     */
    private int areaHeight;
    /**
     * 真正准备显示拼图的区域的宽度
     */
    private int modelWidth;
    /**
     * 真正准备显示拼图的区域的高度
     */
    private int modelHeight;

    /**
     * 装载每片图片的触摸活动区
     */
    private TouchSlotLayout singleModelArea;

    /**
     * Holds the sticker views drawn over the slot area; its touch handling is enabled only while
     * the sticker panels are open, so at other times touches reach the slots below.
     */
    private StickerViewOverlay stickerOverlay;
    /**
     * 贴纸商城操作视图
     */
    private StickerSeriesOperateView stickerSeriesOperateView;
    /**
     * 贴纸操作视图
     */
    private StickerOperateView stickerOperateView;
    /**
     * 保存点击“确定”贴纸按钮前的样子，点击“取消”按钮时要恢复这个样子
     */
    private List<StickerView> savedStickers;

    /**
     * 保存类操作视图
     */
    private SaveOperateView saveOperateView;
    /**
     * 保存拼图以后，拼图图片的保存路径
     */
    private String savedImagePath = null;

    /**
     * 选中一种比例后的listener
     */
    @SuppressWarnings("deprecation")
    private ItemClickListener ratioListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Positions 1 and 2 pick 3:4 (0.75) and 4:3 (1.33); every other position, including 0,
            // falls back to 1:1. ratioType is cached so setRatioButtonChecked can later redraw the
            // matching icon.
            switch (position) {
                case 1:
                    ratioType = 1;
                    ratioImage.setImageResource(R.drawable.jigsaw_toolbar_3vs4_checked);
                    ratioText.setTextColor(getResources().getColor(R.color.color_single_model_btn_text_checked));
                    // The area is relaid out only when the ratio really changes; the 0.05
                    // tolerance treats values such as 0.75 and 0.76 as equal, so choosing the
                    // current ratio again does nothing.
                    if (Math.abs(aspectRatio - 0.75f) >= 0.05f) {
                        aspectRatio = 0.75f;
                        layoutModelArea();
                    }
                    break;
                case 2:
                    ratioType = 2;
                    ratioImage.setImageResource(R.drawable.jigsaw_toolbar_4vs3_checked);
                    ratioText.setTextColor(getResources().getColor(R.color.color_single_model_btn_text_checked));
                    if (Math.abs(aspectRatio - 1.33f) >= 0.05f) {
                        aspectRatio = 1.33f;
                        layoutModelArea();
                    }
                    break;
                case 0:
                default:
                    ratioType = 0;
                    ratioImage.setImageResource(R.drawable.jigsaw_toolbar_1vs1_checked);
                    ratioText.setTextColor(getResources().getColor(R.color.color_single_model_btn_text_checked));
                    if (Math.abs(aspectRatio - 1.0f) >= 0.05f) {
                        aspectRatio = 1.0f;
                        layoutModelArea();
                    }
                    break;
            }
        }
    };

    /**
     * 底部工具条比例按钮点击事件
     */
    private View.OnClickListener ratioButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts as a toggle: the button's checked look follows the ratio panel's visibility,
            // showing the icon of the ratio that is currently in effect.
            if (ratioOperateView.getVisibility() == View.VISIBLE) {
                setRatioButtonChecked(false);
                ViewAnimHelper.hide(SingleModelActivity.this, ratioOperateView, 0);
            } else {
                setRatioButtonChecked(true);
                ViewAnimHelper.show(SingleModelActivity.this, ratioOperateView, 0);
            }
        }
    };
    /**
     * 底部的贴纸按钮的点击事件
     */
    private View.OnClickListener stickerButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The ratio panel is closed first so it cannot stay open on top of the sticker panels.
            setRatioButtonChecked(false);
            if (ratioOperateView.getVisibility() == View.VISIBLE) {
                ViewAnimHelper.hide(SingleModelActivity.this, ratioOperateView, 0);
            }
            ViewAnimHelper.hide(SingleModelActivity.this, toolbarArea, 0);
            ViewAnimHelper.show(SingleModelActivity.this, stickerSeriesOperateView, 0);
            // Enables touch on the overlay only for this editing session; the OK and cancel paths
            // turn it off again.
            stickerOverlay.setTouchEnabled(true);
            // Before editing starts, a copy of each current sticker is taken so cancel can put the
            // overlay back as it was. The list is reused across sessions by clearing it. A sticker
            // whose copy() returns null is not kept in the snapshot, so it will be missing after a
            // cancel.
            if (savedStickers != null) {
                savedStickers.clear();
            } else {
                savedStickers = new CopyOnWriteArrayList<>();
            }
            for (StickerView stickerView : stickerOverlay.getmStickerList()) {
                StickerView clone = stickerView.copy();
                if (clone != null) {
                    savedStickers.add(clone);
                }
            }
        }
    };

    /**
     * 贴纸商城操作视图上面的点击事件
     */
    private View.OnClickListener stickerSeriesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sticker_series_header_area:
                    // The header opens no store; it only shows a "coming soon" toast and records a
                    // tracking event.
                    Toast.makeText(SingleModelActivity.this, "敬请期待", Toast.LENGTH_SHORT).show();
                    DATracker.getInstance().trackEvent("贴纸商店进入");
                    break;
                case R.id.sticker_series_cancel_btn:
                    // Cancel drops every sticker change made since the sticker button was pressed
                    // by putting back the snapshot in savedStickers.
                    restoreStickers();
                    break;
                case R.id.sticker_series_ok_btn:
                    // OK keeps the current stickers as they are. It clears the selection so no
                    // selection frame is left drawn, and it turns off overlay touch so later
                    // touches go to the slots.
                    stickerOverlay.setSelectedStickerView(null);
                    stickerOverlay.setTouchEnabled(false);
                    ViewAnimHelper.hide(SingleModelActivity.this, stickerSeriesOperateView, 0);
                    ViewAnimHelper.show(SingleModelActivity.this, toolbarArea, 0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 贴纸操作视图头部的点击事件
     */
    private View.OnClickListener stickerHeaderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sticker_header_area:
                    // Tapping the sticker panel's header returns to the series list without
                    // changing any stickers.
                    showStickerSeriesOperate();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 保存类操作的蒙层和返回文本的点击事件，不管哪个点击到了都是返回
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The mask only closes the save panel, while the back text closes the whole
                // activity; other ids are ignored.
                case R.id.save_mask_view:
                    hideSaveOperate();
                    break;
                case R.id.save_back_text:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_model);
        // 从上一个界面传进来的值
        Intent intent = getIntent();
        // May be null if the extra is absent; later code uses this list without checking for null.
        selectedPaths = intent
                .getStringArrayListExtra("selected_paths");
        // Defaults to 0 when the extra is missing, which makes the positions lookup below receive
        // -1.
        numOfSlots = intent.getIntExtra("num_of_slots", 0);
        templateId = intent.getIntExtra("id_of_template", 0);
        // Must run after the fields above are read, because initViews hands selectedPaths,
        // numOfSlots and templateId to the slot layout.
        initViews();
    }

    /**
     * 设置拼图区域的宽度和高度，使其符合指定的宽高比，
     * 而且处于可用区域的中心
     */
    private void layoutModelArea() {
        // Does nothing until the pre-draw listener has stored the parent's measured size, so a
        // ratio picked before the first layout only takes effect at that layout. Example: for a
        // 1080x1200 area at 0.75, the area ratio is 0.9, so the height stays 1200 and the width
        // becomes 900. At 1.33 the width stays 1080 and the height becomes (int)(1080/1.33) = 812.
        if (areaWidth != 0 && areaHeight != 0) {
            float widthHeightRatio = (float) areaWidth / areaHeight;
            // A target wider than the available area fills the full width; otherwise it fills the
            // full height. Either way the result fits inside the area with the chosen ratio.
            if (aspectRatio > widthHeightRatio) {
                modelWidth = areaWidth;
                modelHeight = (int) (areaWidth / aspectRatio);
            } else {
                modelHeight = areaHeight;
                modelWidth = (int) (modelHeight * aspectRatio);
            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    modelWidth, modelHeight);
            // Centering in the parent is what lets composeResultBitmap work out the model area's
            // rectangle from the overlay's size alone.
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            singleModelArea.setLayoutParams(lp);
            // The size is passed to the slot layout as well as set through LayoutParams, because
            // the layout params only take effect on the next layout pass.
            singleModelArea.setLayoutSize(modelWidth, modelHeight);
        }
    }

    /**
     * 初始化界面元素
     */
    private void initViews() {
        ratioImage = (ImageView) findViewById(R.id.ratio_image);
        ratioText = (TextView) findViewById(R.id.ratio_text);

        JigsawRelativeLayout fatherLayout = (JigsawRelativeLayout) findViewById(R.id.father_layout);
        fatherLayout
                .setOnSelectedStateChangedListener(new JigsawRelativeLayout.OnSelectedStateChangedListener() {
                    @Override
                    public void onSelectedStateChanged() {
                        // Called when the parent layout reports a change in selection state; it
                        // clears the slot layout's selected look.
                        singleModelArea.setShowSelectedState(false);
                    }
                });

        singleModelArea = (TouchSlotLayout) findViewById(R.id.single_model_area);
        // 获取图片位置列表
        JigsawPositions positionList = JigsawUtils.loadPositions(SingleModelActivity.this, numOfSlots - 1, templateId);
        // 初始化已选图片信息

        singleModelArea.setImagePathList(selectedPaths);
        singleModelArea.setPositionList(positionList);
        singleModelArea.setOnPopupSelectListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped slot index is kept in a field because the picked image comes back
                // later in onActivityResult, which has no other way to know which slot it belongs
                // to.
                selectedSlotIndex = position;
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
        singleModelArea.setOnPopupFilterItemClickListener(new OnFilterSelectedListener() {
            @Override
            public void onFilterSelected(View v, int position, String name) {
                // The bitmap is taken at tap time, so each filter is rendered from the slot's
                // bitmap as it was when that filter was tapped.
                Bitmap bitmap = singleModelArea.getSelectedBitmap();
                ApplyFilterTask task = new ApplyFilterTask(bitmap, name);
                // The serial execute() runs filter tasks one after another in the order tapped, so
                // when several filters are tapped quickly, the last one tapped sets the bitmap.
                task.execute();
            }
        });

        modelAreaParent = (RelativeLayout) findViewById(R.id.model_area_parent);
        ViewTreeObserver vto = modelAreaParent.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first so it runs only once. Measured sizes are only
                // valid once layout has happened, which is why the size is read here rather than
                // in onCreate.
                modelAreaParent.getViewTreeObserver().removeOnPreDrawListener(this);
                // 此时可以拿到变换后的宽度和高度
                areaWidth = modelAreaParent.getMeasuredWidth();
                areaHeight = modelAreaParent.getMeasuredHeight();
                layoutModelArea();
                // Returning true lets this first frame draw, even though the model area's new size
                // will only show after the next layout pass.
                return true;
            }
        });

        toolbarArea = (LinearLayout) findViewById(R.id.toolbar_area);

        // 底部工具条中的比例按钮
        RelativeLayout ratioBtn = (RelativeLayout) findViewById(R.id.ratio_btn);
        ratioBtn.setOnClickListener(ratioButtonClickListener);

        // 底部工具条中的贴纸按钮
        RelativeLayout stickerBtn = (RelativeLayout) findViewById(R.id.sticker_btn);
        stickerOverlay = (StickerViewOverlay) findViewById(R.id.sticker_overlay);
        // Allows more than one sticker to be selected, and keeps the overlay untouchable until the
        // sticker button is pressed.
        stickerOverlay.setForceSingleSelection(false);
        stickerOverlay.setTouchEnabled(false);
        // The overlay has to be looked up before this listener can run, because the listener
        // snapshots the overlay's stickers.
        stickerBtn.setOnClickListener(stickerButtonClickListener);

        // 贴纸商城操作视图以及其子视图的点击处理
        initStickerSeries();

        // 贴纸操作视图以及其子视图的点击处理
        initStickerOperate();

        // 保存类操作视图以及其子视图的点击处理
        initSaveOperate();

        ratioOperateView = (RatioOperateView) findViewById(R.id.ratio_operate_view);
        ratioOperateView.setRatioItemClickListener(ratioListener);

        // 返回按钮栏
        View backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 保存按钮
        View saveBtn = findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 保存操作
                SaveImageTask task = new SaveImageTask();
                task.execute();
                // 先显示保存界面的"保存中"视图
                saveOperateView.showSaving();
                // The ratio panel is not closed here, so it can stay visible behind the save
                // panel.
                ViewAnimHelper.hide(SingleModelActivity.this, toolbarArea, 0);
                ViewAnimHelper.show(SingleModelActivity.this, saveOperateView, 0);
            }
        });
    }

    /**
     * 设置比例选择按钮的选中状态
     *
     * @param checked 比例选择按钮是否被选中
     */
    @SuppressWarnings("deprecation")
    private void setRatioButtonChecked(boolean checked) {
        // Only the look changes here; ratioType decides which of the three icons is shown, and any
        // unknown type shows the 1:1 icon.
        if (checked) {
            switch (ratioType) {
                case 1:
                    ratioImage.setImageResource(R.drawable.jigsaw_toolbar_3vs4_checked);
                    ratioText.setTextColor(getResources()
                            .getColor(R.color.color_single_model_btn_text_checked));
                    break;
                case 2:
                    ratioImage.setImageResource(R.drawable.jigsaw_toolbar_4vs3_checked);
                    ratioText.setTextColor(getResources()
                            .getColor(R.color.color_single_model_btn_text_checked));
                    break;
                default:
                    ratioImage.setImageResource(R.drawable.jigsaw_toolbar_1vs1_checked);
                    ratioText.setTextColor(getResources()
                            .getColor(R.color.color_single_model_btn_text_checked));
                    break;
            }
        } else {
            switch (ratioType) {
                case 1:
                    ratioImage.setImageResource(R.drawable.jigsaw_toolbar_3vs4_normal);
                    ratioText.setTextColor(getResources()
                            .getColor(R.color.color_single_model_btn_text_normal));
                    break;
                case 2:
                    ratioImage.setImageResource(R.drawable.jigsaw_toolbar_4vs3_normal);
                    ratioText.setTextColor(getResources()
                            .getColor(R.color.color_single_model_btn_text_normal));
                    break;
                default:
                    ratioImage.setImageResource(R.drawable.jigsaw_toolbar_1vs1_normal);
                    ratioText.setTextColor(getResources()
                            .getColor(R.color.color_single_model_btn_text_normal));
                    break;
            }
        }
    }

    private void initStickerSeries() {
        stickerSeriesOperateView = (StickerSeriesOperateView) findViewById(
                R.id.sticker_series_operate_view);
        // Series position n maps to StickerLibrary.stickerLists at index n, so the two library
        // lists must stay in the same order.
        StickerSeriesAdapter stickerSeriesAdapter =
                new StickerSeriesAdapter(SingleModelActivity.this, StickerLibrary.seriesList);
        stickerSeriesAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, final int position) {
                // The list is captured as final so the inner sticker listener below adds from the
                // series that was tapped, not from whatever series is shown later.
                final List<StickerEntity> stickerList = StickerLibrary.stickerLists
                        .get(position);
                StickerAdapter stickerAdapter = new StickerAdapter(SingleModelActivity.this, stickerList);
                stickerAdapter.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        addSticker(SingleModelActivity.this, stickerOverlay, stickerList.get(position));
                    }
                });
                stickerOperateView.setStickerDetailText(StickerLibrary.seriesList.get(position).getName());
                stickerOperateView.setAdapter(stickerAdapter);
                // 显示贴纸操作视图
                ViewAnimHelper.hide(SingleModelActivity.this, stickerSeriesOperateView, 0);
                ViewAnimHelper.show(SingleModelActivity.this, stickerOperateView, 0);
            }
        });
        stickerSeriesOperateView.setAdapter(stickerSeriesAdapter);
        stickerSeriesOperateView.setStickerSeriesCancelListener(stickerSeriesClickListener);
        stickerSeriesOperateView.setStickerSeriesOkListener(stickerSeriesClickListener);
    }

    private void restoreStickers() {
        // The overlay gets the snapshot list itself, not a copy, so savedStickers and the overlay
        // share the same list until the next sticker session clears savedStickers.
        stickerOverlay.setmStickerList(savedStickers);
        stickerOverlay.setSelectedStickerView(null);
        stickerOverlay.setTouchEnabled(false);
        // Closing the panel and showing the toolbar again, with touch off, ends the sticker
        // session the same way OK does, but with the earlier stickers.
        ViewAnimHelper.hide(SingleModelActivity.this, stickerSeriesOperateView, 0);
        ViewAnimHelper.show(SingleModelActivity.this, toolbarArea, 0);
    }

    private void initStickerOperate() {
        stickerOperateView = (StickerOperateView) findViewById(R.id.sticker_operate_view);
        stickerOperateView.setStickerHeaderListener(stickerHeaderClickListener);
    }

    private void showStickerSeriesOperate() {
        ViewAnimHelper.hide(SingleModelActivity.this, stickerOperateView, 0);
        ViewAnimHelper.show(SingleModelActivity.this, stickerSeriesOperateView, 0);
    }

    /**
     * 往指定的Overlay中增加一张贴纸
     */
    private void addSticker(final Context context, final StickerContainerView overlay,
                            StickerEntity stickerEntity) {
        // If the sticker image cannot be loaded, nothing is added and the overlay stays as it was.
        Bitmap stickerBitmap = BitmapUtils.loadStickerBitmap(context, stickerEntity.getImagePath());
        if (stickerBitmap != null) {
            // Width and height are each 10% of the screen width, for example 108 px on a 1080 px
            // screen. The flip handler reuses both so a flipped sticker keeps the same frame.
            final float stickerWidth = 0.1f * DisplayUtils.getScreenWidth(context);
            final float stickerHeight = 0.1f * DisplayUtils.getScreenWidth(context);
            // Anti-aliasing smooths the sticker's edges when it is scaled or rotated.
            ImageSticker sticker = new ImageSticker(context.getResources(), stickerBitmap);
            sticker.setAntiAlias(true);
            sticker.setStickerSize(stickerWidth, stickerHeight);
            final StickerView stickerView = new StickerView(context, overlay, sticker);
            stickerView.setSeriesName(stickerEntity.getSeriesName());
            stickerView.setStickerName(stickerEntity.getStickerName());
            stickerView.setImagePath(stickerEntity.getImagePath());
            stickerView.setFlippedImagePath(stickerEntity.getFlippedImagePath());
            stickerView.setFlippable(stickerEntity.isFlippable());
            // A short minimum delay between clicks on this sticker view.
            stickerView.setMinClickDelayTime(10);
            stickerView.setOnStickerActionListener(new StickerView.OnStickerActionListener() {
                @Override
                public void onDelete() {
                    ((StickerViewOverlay) overlay).deleteCurrentSticker();
                    overlay.invalidate();
                }

                @Override
                public void onFlip() {
                    // Acts on whichever sticker is current when flip is pressed, not the sticker
                    // this listener was made for.
                    StickerView currentStickerView = ((StickerViewOverlay) overlay).getmCurStickerView();
                    if (currentStickerView != null) {
                        Bitmap flippedBitmap = null;
                        // Stickers with their own mirrored image switch between the two image
                        // paths and keep the isFlipped flag up to date. Other stickers are
                        // mirrored in memory by scaling x by -1. For those, each flip mirrors the
                        // bitmap that is currently shown, so flipping twice gives back the
                        // original.
                        if (currentStickerView.hasFlippedImage()) {
                            if (!currentStickerView.isFlipped()) {
                                flippedBitmap = BitmapUtils.loadStickerBitmap(context,
                                        currentStickerView.getFlippedImagePath());
                                currentStickerView.setFlipped(true);
                            } else {
                                flippedBitmap = BitmapUtils.loadStickerBitmap(context,
                                        currentStickerView.getImagePath());
                                currentStickerView.setFlipped(false);
                            }
                        } else {
                            Bitmap originalBitmap = ((ImageSticker) currentStickerView.getDrawable()).getBitmap();
                            Matrix matrix = new Matrix();
                            matrix.postScale(-1, 1);
                            flippedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
                                    originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, false);
                        }
                        // If the bitmap cannot be loaded, the current drawable is left as it is.
                        // The isFlipped flag above has already been toggled by then.
                        if (flippedBitmap != null) {
                            ImageSticker flippedSticker = new ImageSticker(context.getResources(), flippedBitmap);
                            flippedSticker.setAntiAlias(true);
                            // The new drawable is given the same size as the original, so the
                            // sticker's frame does not change when it is flipped.
                            flippedSticker.setStickerSize(stickerWidth, stickerHeight);
                            currentStickerView.setDrawable(flippedSticker);
                        }
                    }
                }
            });
            int w = overlay.getWidth();
            int h = overlay.getHeight();
            int sw = (int) sticker.getStickerWidth();
            int sh = (int) sticker.getStickerHeight();
            RectF imageLocation = null;
            // A sticker larger than one third of the screen width is scaled down to fit that
            // square, keeping its shape. Example on a 1080 px screen with a 500x300 sticker: the
            // limit is 360; widthRatio is 0.72 and heightRatio is 1.2; the smaller ratio, 0.72, is
            // used, which gives 360x216 centered in the overlay.
            if (Math.max(sw, sh) > Math.min((int) (DisplayUtils.getScreenWidth(context) / 3.0f),
                    (int) (DisplayUtils.getScreenWidth(context) / 3.0f))) {
                int newSw = (int) (DisplayUtils.getScreenWidth(context) / 3.0f);
                int newSh = (int) (DisplayUtils.getScreenWidth(context) / 3.0f);
                float widthRatio = newSw / (float) sw;
                float heightRatio = newSh / (float) sh;
                float ratio;
                // Taking the smaller of the two ratios keeps both sides within the limit while
                // preserving the aspect ratio.
                if (widthRatio < heightRatio) {
                    ratio = widthRatio;
                } else {
                    ratio = heightRatio;
                }
                sw = (int) (sw * ratio);
                sh = (int) (sh * ratio);
                imageLocation = new RectF(w / 2 - sw / 2, h / 2 - sh / 2, w / 2 + sw / 2, h
                        / 2 + sh / 2);
                imageLocation.inset((imageLocation.width() - sw) / 2,
                        (imageLocation.height() - sh) / 2);
            }
            int left, top;
            // Both branches center the sticker in the overlay; the scaled branch reads its corner
            // from the centered rectangle.
            if (imageLocation != null) {
                left = (int) imageLocation.left;
                top = (int) imageLocation.top;
            } else {
                left = (w - sw) / 2;
                top = (h - sh) / 2;
            }
            Matrix overlayMatrix = overlay.getImageViewMatrix();
            Matrix matrix = new Matrix(overlayMatrix);
            // The overlay's image matrix maps sticker space to view space, so its inverse turns
            // the centered view rectangle into the coordinates that setup expects alongside that
            // matrix.
            matrix.invert(matrix);// inverse matrix
            float[] stickerLocation = new float[]{left, top, left + sw, top + sh};
            MatrixUtils.mapPoints(matrix, stickerLocation);
            stickerView.setup(overlayMatrix,
                    new RectF(stickerLocation[0], stickerLocation[1],
                            stickerLocation[2], stickerLocation[3]));
            ((StickerViewOverlay) overlay).addStickerView(stickerView);
            ((StickerViewOverlay) overlay).setSelectedStickerView(stickerView);
        }
    }

    private void initSaveOperate() {
        saveOperateView = (SaveOperateView) findViewById(R.id.save_operate_view);

        ShareAdapter shareAdapter = new ShareAdapter(this);
        shareAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Each position sends the last saved file to one share target. Every target reads
                // savedImagePath, which is null until a save has finished successfully.
                switch (position) {
                    case 0: // 分享到朋友圈
                        DATracker.getInstance().trackEvent("拼图分享到朋友圈");
                        ImageShare.shareImageToWeChat(SingleModelActivity.this, savedImagePath, SendMessageToWX.Req.WXSceneTimeline);
                        break;
                    case 1: // 分享给微信好友
                        DATracker.getInstance().trackEvent("拼图分享到微信好友");
                        ImageShare.shareImageToWeChat(SingleModelActivity.this, savedImagePath, SendMessageToWX.Req.WXSceneSession);
                        break;
                    case 2: // 分享到微博
                        DATracker.getInstance().trackEvent("拼图分享到微博");
                        ImageShare.shareImageToWeibo(SingleModelActivity.this, savedImagePath);
                        break;
                    case 3: // 分享到LOFTER
                        DATracker.getInstance().trackEvent("拼图分享到LOFTER");
                        ImageShare.shareLofterImage(SingleModelActivity.this, savedImagePath);
                        break;
                    case 4: // 分享到QQ好友
                        DATracker.getInstance().trackEvent("拼图分享到QQ好友");
                        ImageShare.shareImageToQQ(SingleModelActivity.this, savedImagePath, 2);
                        break;
                    case 5: // 分享给易信好友
                        DATracker.getInstance().trackEvent("拼图分享到易信");
                        ImageShare.shareImageToYixin(SingleModelActivity.this, savedImagePath, 0);
                        break;
                    case 6: // 分享到易信朋友圈
                        DATracker.getInstance().trackEvent("拼图分享到易信朋友圈");
                        ImageShare.shareImageToYixin(SingleModelActivity.this, savedImagePath, 1);
                        break;
                    case 7: // 更多
                        // 系统分享
                        DATracker.getInstance().trackEvent("拼图分享到更多");
                        ImageShare.shareImageToSystem(SingleModelActivity.this, savedImagePath);
                        break;
                }
            }
        });
        // The mask and the back text share one listener, which tells them apart by view id.
        saveOperateView.setAdapter(shareAdapter);
        saveOperateView.setSaveMaskListener(saveClickListener);
        saveOperateView.setSaveBackListener(saveClickListener);
    }

    /**
     * 开始保存图片
     */
    private class SaveImageTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String savePath = null;
            try {
                // Runs on the worker thread; a null bitmap from composeResultBitmap gives a null
                // path from saveBitmap, so it is reported as a failure.
                Bitmap outputBitmap = composeResultBitmap();
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
                // The timestamp is only precise to the second, so two saves in the same second use
                // the same file name, and the later file overwrites the earlier one.
                String filename = "LOFTCam" + sdf.format(new Date()) + ".jpg";
                savePath = saveBitmap(AppConfig.Paths.SAVE_DIR, filename, outputBitmap);
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
            }
            return savePath;
        }

        @Override
        protected void onPostExecute(String savedPath) {
            // The result is stored only after the save ends; a failed save also clears any earlier
            // path, so sharing after a failure gets null.
            if (savedPath == null) {
                saveOperateView.showFailed();
                savedImagePath = null;
            } else {
                saveOperateView.showSuccess();
                savedImagePath = savedPath;
            }
        }

    }

    /**
     * 隐藏保存视图，因为点击保存按钮后弹出了保存视图
     */
    private void hideSaveOperate() {
        // Going back to the toolbar leaves the last saved path in place, so the next save replaces
        // it.
        ViewAnimHelper.hide(SingleModelActivity.this, saveOperateView, 0);
        ViewAnimHelper.show(SingleModelActivity.this, toolbarArea, 0);
    }

    /**
     * 只用于从相册选择图片
     */
    private static final int PICK_IMAGE = 1000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and unknown request codes are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_IMAGE: // 从本地相册选取图片
                    // The selected image's URI is converted to a file path, because selectedPaths
                    // and the slot layout both work with paths.
                    String path = AppUtils.getPathFromUri(this, data.getData());
                    // Inserting at the slot index and then removing the next entry replaces that
                    // one entry. Example: [a, b, c] with index 1 and path p becomes [a, p, b, c]
                    // and then [a, p, c].
                    selectedPaths.add(selectedSlotIndex, path);
                    selectedPaths.remove(selectedSlotIndex + 1);
                    singleModelArea.replaceSelectedImage(path);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes one layer at a time in this order: slot selection, sticker series panel
        // (cancelling the sticker changes), sticker panel (back to series), save panel, ratio
        // panel. Only when none is open does it leave the activity.
        if (singleModelArea.getShowSelectedState()) {
            singleModelArea.setShowSelectedState(false);
        } else if (stickerSeriesOperateView.getVisibility() == View.VISIBLE) {
            restoreStickers();
        } else if (stickerOperateView.getVisibility() == View.VISIBLE) {
            showStickerSeriesOperate();
        } else if (saveOperateView.getVisibility() == View.VISIBLE) {
            hideSaveOperate();
        } else if (ratioOperateView.getVisibility() == View.VISIBLE) {
            setRatioButtonChecked(false);
            ViewAnimHelper.hide(SingleModelActivity.this, ratioOperateView, 0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 拼合目前拼图区域显示的图片和叠加层上的贴纸
     */
    @SuppressWarnings("ConstantConditions")
    private Bitmap composeResultBitmap() {
        // Takes a snapshot of the slot area as it is drawn, which does not include the sticker
        // overlay.
        Bitmap bitmap = BitmapUtils.viewToBitmap(singleModelArea);
        if (bitmap == null) {
            return null;
        }
        // With no stickers, the overlay snapshot is skipped and the slot snapshot is used as it
        // is.
        if (stickerOverlay.getmStickerList().size() > 0) {
            int overlayWidth = stickerOverlay.getWidth();
            int overlayHeight = stickerOverlay.getHeight();
            // The model area is centered in its parent, so its rectangle inside the overlay
            // follows from the size difference. Example: a 1080x1200 overlay with a 900x1200 model
            // gives (90, 0, 990, 1200).
            int left = (overlayWidth - modelWidth) / 2;
            int top = (overlayHeight - modelHeight) / 2;
            int right = (overlayWidth + modelWidth) / 2;
            int bottom = (overlayHeight + modelHeight) / 2;
            Rect area = new Rect(left, top, right, bottom);
            Bitmap stickerBitmap = BitmapUtils.viewToBitmap(stickerOverlay);
            // The overlay snapshot and this rectangle are combined with the slot bitmap, so only
            // the part of the overlay over the model area ends up in the result.
            bitmap = BitmapUtils.overlayBitmap(bitmap, stickerBitmap, area);
        }
        return bitmap;
    }

    /**
     * 将拼图保存到SD卡
     *
     * @param path     保存的目录
     * @param fileName 保存的文件名
     * @param bitmap   要保存的图片
     * @return 保存成功返回文件保存路径, 失败返回null
     */
    private String saveBitmap(String path, String fileName, Bitmap bitmap) {
        String result = null;
        // Returns null if the bitmap is null, the directory cannot be created, compression reports
        // failure, or any exception is thrown. A path is returned only after a successful
        // compress.
        if (bitmap != null) {
            File dirs = new File(path);
            if (dirs.exists() || dirs.mkdirs()) {
                File file = new File(dirs, fileName);
                OutputStream stream = null;
                try {
                    stream = new BufferedOutputStream(new FileOutputStream(file));
                    // JPEG at quality 100; the bitmap is freed only after a successful compress,
                    // so on failure the caller's bitmap is left as it was.
                    boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    if (success) {
                        if (!bitmap.isRecycled()) { // 回收位图
                            bitmap.recycle();
                        }
                        System.gc(); // 通知系统回收

                        // notify system gallery to update
                        Intent mediaScanIntent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(file);
                        mediaScanIntent.setData(contentUri);
                        SingleModelActivity.this.sendBroadcast(mediaScanIntent);
                        result = file.getAbsolutePath();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed on every path, including after a failed compress or an
                    // exception.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Applies one named filter to a given bitmap off the main thread and puts the result into the
     * slot layout's selected slot.
     */
    private class ApplyFilterTask extends AsyncTask<Void, Void, Bitmap> {

        private Bitmap sourceBitmap;
        private String filterName;
        private GPUImageView filterView;

        public ApplyFilterTask(Bitmap sourceBitmap, String filterName) {
            this.sourceBitmap = sourceBitmap;
            this.filterName = filterName;
        }

        @Override
        protected void onPreExecute() {
            // The GPUImageView is a View, so it is created here on the UI thread before
            // doInBackground uses it to render.
            filterView = new GPUImageView(SingleModelActivity.this);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // A null filter name returns the source bitmap unchanged, so choosing no filter puts
            // the unfiltered bitmap back.
            return filterName == null ? sourceBitmap
                    : filterView.renderFilter(sourceBitmap, filterName);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Applied to whichever slot is selected when the task finishes, which may not be the
            // slot whose bitmap was filtered.
            showFilteredBitmap(bitmap);
        }

        protected void showFilteredBitmap(Bitmap bitmap) {
            // A null render result leaves the slot's current bitmap in place.
            if (bitmap != null) {
                singleModelArea.setSelectedBitmap(bitmap);
            }
        }
    }
}
