/*
 * Runs the photo editing screen. It loads one image from the intent path, previews edits on a GPU
 * view, and lets the user crop, pick a filter, adjust tone values and place stickers, then save
 * and share the result. Filter and adjustment settings live in dom4j XML documents on three
 * levels: workingDocument previews a single adjustment, appliedDocument collects what a panel has
 * accepted, and editDocument holds the committed state that the undo and redo stacks snapshot and
 * that saving renders. Crop and rotation are kept apart as a fractional rectangle and a matrix,
 * and stickers sit on an overlay view. Saving renders a full-size bitmap on a background task in a
 * fixed order (rotate, crop, filter, stickers, orientation) and writes a JPEG plus the XML
 * document.
 */
package com.netease.loftercam.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.loftercam.adapter.FilterAdapter;
import com.netease.loftercam.adapter.PsEffectAdapter;
import com.netease.loftercam.adapter.ShareAdapter;
import com.netease.loftercam.adapter.StickerAdapter;
import com.netease.loftercam.adapter.StickerSeriesAdapter;
import com.netease.loftercam.activity.login.config.AppConfig;
import com.netease.loftercam.crop.CropImageView;
import com.netease.loftercam.crop.util.FlipDirection;
import com.netease.loftercam.entity.FilterItem;
import com.netease.loftercam.entity.StickerEntity;
import com.netease.loftercam.entity.filters.FilterTable;
import com.netease.loftercam.gpuimage.GPUImageView;
import com.netease.loftercam.gpuimage.listener.OnLoadingFinishListener;
import com.netease.loftercam.callback.ItemClickListener;
import com.netease.loftercam.share.ImageShare;
import com.netease.loftercam.sticker.StickerView;
import com.netease.loftercam.sticker.StickerViewOverlay;
import com.netease.loftercam.sticker.drawable.ImageSticker;
import com.netease.loftercam.sticker.util.MatrixUtils;
import com.netease.loftercam.sticker.view.StickerContainerView;
import com.netease.loftercam.utils.AppUtils;
import com.netease.loftercam.utils.AdjustmentList;
import com.netease.loftercam.utils.BitmapUtils;
import com.netease.loftercam.utils.DisplayUtils;
import com.netease.loftercam.utils.FilterLoader;
import com.netease.loftercam.utils.FontUtils;
import com.netease.loftercam.utils.StatusBarUtils;
import com.netease.loftercam.utils.StickerLibrary;
import com.netease.loftercam.utils.ViewAnimHelper;
import com.netease.loftercam.widget.CircleSeekbarOperateView;
import com.netease.loftercam.widget.ContrastImageView;
import com.netease.loftercam.widget.CropOperateView;
import com.netease.loftercam.widget.FilterOperateView;
import com.netease.loftercam.widget.ImageNotExistDialog;
import com.netease.loftercam.widget.PsOperateView;
import com.netease.loftercam.widget.ResetOperateView;
import com.netease.loftercam.widget.SaveOperateView;
import com.netease.loftercam.widget.ScaleMode;
import com.netease.loftercam.widget.SingleSeekbarOperateView;
import com.netease.loftercam.widget.StartPointSeekBar;
import com.netease.loftercam.widget.StickerOperateView;
import com.netease.loftercam.widget.StickerSeriesOperateView;
import com.netease.mobidroid.DATracker;
import com.netease.ttsbk.activity.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/*
 * 编辑主页面
 */
public class ImageRenderActivity extends Activity{

    /**
     * The same string is used as the preferences file name and as the key inside it. onCreate
     * reads the save size from it and falls back to 2048.
     */
    private static final String SHARED_PREFERENCE_NAME = "save_quality";
    private static final String SHARED_PREFERENCE_KEYWORD = "save_quality";

    /**
     * On-screen preview. Each applyDocument call redraws it from the given parameter document, and
     * its output and resized sizes drive the crop view and sticker compositing.
     */
    private GPUImageView gpuImageView;
    /**
     * Built in code instead of taken from the layout. It loads the same source, receives
     * editDocument in startSave and filters the full-size bitmap inside renderEditedBitmap.
     */
    private GPUImageView offscreenGpuImageView;
    private CropImageView cropImageView;
    /**
     * Holds the placed stickers. Touch is enabled only while the sticker panel is open, and the
     * save path captures this view and draws it over the rendered bitmap.
     */
    private StickerViewOverlay stickerOverlay;
    private ResetOperateView resetOperateView;
    private CropOperateView cropOperateView;
    private FilterOperateView filterOperateView;
    private PsOperateView psOperateView;
    private SingleSeekbarOperateView singleSeekbarOperateView;
    private CircleSeekbarOperateView circleSeekbarOperateView;
    private StickerSeriesOperateView stickerSeriesOperateView;
    private StickerOperateView stickerOperateView;
    private SaveOperateView saveOperateView;
    private LinearLayout bottomToolbarArea;
    private ImageView undoButton;
    private ImageView redoButton;
    private ContrastImageView contrastButton;
    private LinearLayout saveToolbarView;
    private TextView detailText;
    private RelativeLayout stickerGuideView;
    /**
     * Default preferences, kept apart from the save-size file. They store whether the sticker
     * guide has been dismissed.
     */
    private SharedPreferences guidePrefs;

    /**
     * Decoded to fit 160×160 in onCreate. It is also the fallback entry when a filter fails to
     * render a thumbnail.
     */
    private Bitmap thumbnailBitmap;     // 原图缩略图，用于初始化滤镜缩略图
    private List<FilterTable> filterTables;
    /**
     * Filter entries in the order FilterLoader returned. Adapter positions are one higher than
     * indexes here, so adapter position 3 maps to filterItems.get(2).
     */
    private ArrayList<FilterItem> filterItems;
    private FilterAdapter filterAdapter;

    private String imagePath;   // 原始图片路径

    private String savedImagePath = null;   // 保存图片路径
    private Document editDocument;  // 编辑参数文档，编辑结束且确认保存编辑效果后用于保存编辑参数至本地
    private Document workingDocument;   // 工作参数文档、预览参数文档
    private Document appliedDocument;   // 应用参数文档，编辑前原始参数或者上一次编辑确定后的最新参数

    private String currentElementName;  // 选中的编辑功能：亮度、高光、暗部等
    private String currentLabel;    // 选中编辑功能的显示名称
    private FilterItem currentFilter;   // 当前选中的滤镜
    private String currentFilterType;   // 当前选中的滤镜类型
    private List<FilterItem> savedFilterItems; // 进入滤镜面板时保存的filterItem副本，用于取消时复原
    private List<StickerView> stickerBackup;    // 保存的贴图副本，用于取消Sticker操作时状态的回退

    /**
     * Pixel length handed to BitmapUtils.decodeBitmap when saving. onCreate replaces it with the
     * stored preference when one exists.
     */
    private int saveQuality = 2048;
    /**
     * Both stacks hold independent clones of editDocument. Filter and adjustment confirms push the
     * previous state onto undoStack and empty redoStack; undo and redo move a clone of the current
     * state onto the opposite stack.
     */
    private Stack<Document> undoStack = new Stack<>();
    private Stack<Document> redoStack = new Stack<>();

    /**
     * Set by crop OK and sticker OK, and neither of those pushes onto undoStack. The back and
     * reset paths therefore check this flag as well as the stack before they offer to save.
     */
    private boolean hasEdits = false;     // 是否确认过裁剪或贴图编辑
    /** 裁剪相关属性 begin */
    private RectF cropRect = null;
    /**
     * Together with cropRect above, this is captured from the crop view on confirm and replayed on
     * the full-size bitmap at save time. While either is null, renderEditedBitmap skips that step.
     */
    private Matrix rotateMatrix = null;
    /**
     * Changed on each rotate tap and zeroed on crop OK. Its sign runs opposite to the angle given
     * to rotateImage, so a -90 rotation adds 90.
     */
    private int rotationDegrees = 0;
    /**
     * Counts flip taps since the last crop confirm. The crop OK handler zeroes it along with the
     * other counters.
     */
    private int flipHorizontalCount = 0;
    private int flipVerticalCount = 0;
    /** 裁剪相关属性 end */

    private boolean filterSortChanged = false;  // 滤镜排序状态是否改变，初始为false

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_render);

        // Everything after this depends on the path. If the file is missing, only the error dialog
        // is set up, and none of the views or documents below are initialized.
        imagePath = getIntent().getStringExtra("imgPath");
        if (!AppUtils.isFileExists(imagePath)) {
            showInvalidImageDialog();
        } else {
            // The first document holds only INFO and the origin PRESET at position 1.
            // appliedDocument starts as a separate clone, so panel edits don't reach the committed
            // state.
            editDocument = createDocument(AppUtils.getImageUri(this, imagePath));
            appliedDocument = (Document) editDocument.clone();

            // 获取原图对应的缩略图
            thumbnailBitmap = BitmapUtils.decodeBitmap(imagePath, 160, 160, ScaleMode.FIT);
            // Stays up until the GPU view reports that loading has finished. Because it is
            // cancelable, the listener checks isShowing before it dismisses.
            final ProgressDialog progressDialog = new ProgressDialog(ImageRenderActivity.this);
            progressDialog.setMessage("图像载入中");
            progressDialog.setCancelable(true);
            progressDialog.show();

            stickerOverlay = (StickerViewOverlay)findViewById(R.id.drawable_overlay);
            stickerOverlay.setForceSingleSelection(false);

            // 裁剪面板初始化
            cropImageView = (CropImageView)findViewById(R.id.crop_image_view);
            cropImageView.setCropOverlayCornerBitmap(R.drawable.icon_crop_corner);
            cropImageView.setGuidelines(1);    // 裁剪具有引导性辅助线
            cropImageView.setFixedAspectRatio(false);   // 裁剪框比例可变化

            gpuImageView = (GPUImageView)findViewById(R.id.gpu_image_view);
            gpuImageView.setOnLoadingFinishListener(new OnLoadingFinishListener() {
                @Override
                public void onLoadingFinish() {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // The crop view gets the image decoded to the GPU view's output size. The
                    // minimum crop side is a tenth of the shorter output side, so a 1080×810
                    // output gives min(108, 81) = 81.
                    int imageViewResizedWidth = gpuImageView.getOutputWidth();
                    int imageViewResizedHeight = gpuImageView.getOutputHeight();
                    int minCropLength = Math.min(imageViewResizedWidth/ 10, imageViewResizedHeight/ 10);
                    cropImageView.setImageBitmap(BitmapUtils.decodeBitmap(imagePath, imageViewResizedWidth, imageViewResizedHeight, ScaleMode.FIT));
                    cropImageView.setMinCropLength(minCropLength);
                }
            });
            gpuImageView.setImage(imagePath);
            
            /** 初始化离屏渲染 */
            offscreenGpuImageView = new GPUImageView(this);
            // Loading the same source here lets the offscreen view run filters over the full-size
            // bitmap at save time, apart from the preview.
            offscreenGpuImageView.setImage(imagePath);

            SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCE_NAME, MODE_PRIVATE);
            saveQuality = sharedPreferences.getInt(SHARED_PREFERENCE_KEYWORD, 2048);

            // initToolbar disables the save entry. Only a confirmed crop, filter, adjustment or
            // sticker panel enables it again through setToolbarEnabled(true).
            initToolbar();
            initCropView();
            initFilters();
            initPsOperate();
            initStickerSeries();
            initStickerOperate();
            initResetOperate();
            initSaveOperate();

            stickerGuideView = (RelativeLayout) findViewById(R.id.sticker_guide_view);
            // The guide shares the toolbar listener. Its sticker_guide_view case hides the guide
            // and stores the dismissal.
            stickerGuideView.setOnClickListener(toolbarClickListener);
            guidePrefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The flag defaults to true, so the guide shows on first use. Once a tap or a back
            // press stores false, later launches hide it at once.
            if (!guidePrefs.getBoolean("sticker_guide_321", true)) {
                ViewAnimHelper.hide(this, stickerGuideView, 0);
            }

            StatusBarUtils.applyStatusBar(this);
        }
    }

    /**
     * The dialog is not cancelable, so the confirm button is the only way out. The button closes
     * the dialog and finishes the activity.
     */
    private void showInvalidImageDialog() {
        final ImageNotExistDialog imageNotExistDialog = new ImageNotExistDialog(this);
        imageNotExistDialog.show();
        imageNotExistDialog.setCancelable(false);
        imageNotExistDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageNotExistDialog.dismiss();
                finish();
            }
        });
    }

    // 初始化底栏头部
    private void initToolbar() {
        // Shared by every slider to show the label and value while dragging. Each slider's release
        // handler hides it again.
        detailText = (TextView)findViewById(R.id.main_detail_text);

        // Undo and redo start disabled because both stacks are empty. Confirms, undo, redo and a
        // filter re-sort update them later.
        undoButton = (ImageView)findViewById(R.id.undo_btn);
        undoButton.setOnClickListener(toolbarClickListener);
        undoButton.setEnabled(false);
        redoButton = (ImageView)findViewById(R.id.redo_btn);
        redoButton.setOnClickListener(toolbarClickListener);
        redoButton.setEnabled(false);
        contrastButton = (ContrastImageView)findViewById(R.id.contrast_btn);
        contrastButton.setOnOriginListener(gpuImageView);

        bottomToolbarArea = (LinearLayout)findViewById(R.id.bottom_toolbar_area);
        findViewById(R.id.toolbar_reset_view).setOnClickListener(toolbarClickListener);
        findViewById(R.id.toolbar_crop_view).setOnClickListener(toolbarClickListener);
        findViewById(R.id.toolbar_filter_view).setOnClickListener(toolbarClickListener);
        findViewById(R.id.toolbar_ps_view).setOnClickListener(toolbarClickListener);
        findViewById(R.id.toolbar_sticker_view).setOnClickListener(toolbarClickListener);
        saveToolbarView = (LinearLayout)findViewById(R.id.toolbar_save_view);
        saveToolbarView.setOnClickListener(toolbarClickListener);

        setToolbarEnabled(false);
    }

    // 初始化裁剪面板
    private void initCropView() {
        cropOperateView = (CropOperateView)findViewById(R.id.crop_operate_view);
        cropOperateView.setCropListener(cropClickListener);
        cropOperateView.setRotateListener(cropClickListener);
        cropOperateView.setCropCancelListener(cropClickListener);
        cropOperateView.setCropOkListener(cropClickListener);
        // Position 0 frees the crop box. Positions 1 to 5 lock it to 1:1, 4:3, 3:4, 16:9 and 9:16,
        // given as 10:10, 40:30, 30:40, 160:90 and 90:160; any other position leaves the current
        // setting.
        cropOperateView.setCropItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                switch (position) {
                    case 0:
                        cropImageView.setFixedAspectRatio(false);
                        break;
                    case 1:
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(10, 10);
                        break;
                    case 2:
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(40, 30);
                        break;
                    case 3:
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(30, 40);
                        break;
                    case 4:
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(160, 90);
                        break;
                    case 5:
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(90, 160);
                        break;
                    default:
                        break;
                }
            }
        });
        // Positions 0 and 1 rotate the crop preview by -90 and +90 degrees, and 2 and 3 flip it
        // horizontally and vertically. Save uses the rotate matrix read on crop confirm, not these
        // counters.
        cropOperateView.setRotateItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                switch (position) {
                    case 0:
                        cropImageView.rotateImage(-90);
                        rotationDegrees += 90;
                        break;
                    case 1:
                        cropImageView.rotateImage(90);
                        rotationDegrees -= 90;
                        break;
                    case 2:
                        cropImageView.flipImage(FlipDirection.LEFT_RIGHT);
                        flipHorizontalCount++;
                        break;
                    case 3:
                        cropImageView.flipImage(FlipDirection.UP_DOWN);
                        flipVerticalCount++;
                        break;
                    default:
                        break;
                }
            }
        });
    }

    // 初始化滤镜
    private void initFilters() {
        filterOperateView = (FilterOperateView)findViewById(R.id.filter_operate_view);
        // onActivityResult calls this again after a re-sort. It then builds a new filterItems list
        // and a new adapter from a fresh FilterLoader result instead of changing the old ones.
        filterTables = FilterLoader.loadFilters();
        filterItems = new ArrayList<>();
        FilterItem filterItem;
        for (FilterTable table : filterTables) {
            filterItem = new FilterItem(table);
            filterItems.add(filterItem);
        }

        filterAdapter = new FilterAdapter(this, filterItems);
        if (thumbnailBitmap != null) {
            filterAdapter.setPlaceholderBitmap(thumbnailBitmap);    // 设置默认的缩略图
        }

        // The header opens the sorting screen with request code 0. onActivityResult matches that
        // code to rebuild the filters.
        filterAdapter.setHeaderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DATracker.getInstance().trackEvent("滤镜排序启动次数");
                Intent intent = new Intent(ImageRenderActivity.this, SortingFiltersActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        filterAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                filterOperateView.scrollToItem(position);
                filterAdapter.setSelectedPosition(position);
                filterAdapter.notifyDataSetChanged();

                // The first filter is at adapter position 1, hence the minus one. Position 1 is
                // the plain entry with its strength bar hidden, matching the origin preset that
                // createDocument stores at position 1.
                currentFilter = filterItems.get(position - 1);
                if (1 == position) {
                    filterOperateView.setSeekbarVisibility(View.INVISIBLE);
                } else {
                    filterOperateView.setSeekbarValue(currentFilter.getValue());
                    filterOperateView.setSeekbarVisibility(View.VISIBLE);
                }

                // 更新滤镜调节参数
                FilterTable filterTable = currentFilter.getFilterTable();
                // When a table has a custom type, it overrides the plain type as the preset name
                // written into the document.
                currentFilterType = ((filterTable.customType == null)?(filterTable.type):(filterTable.customType));
                // This is not a copy, so writing the PRESET attributes changes appliedDocument
                // itself. The choice carries into filter OK, and cancelFilter restores
                // appliedDocument from editDocument.
                Document tempDocument = appliedDocument;
                Element element = tempDocument.getRootElement();
                element.element("PRESET").attribute("type").setValue(currentFilterType);
                element.element("PRESET").attribute("ratio").setValue(String.valueOf(currentFilter.getValue()));
                // The adapter position is stored so that undo, redo and cancel can select the same
                // entry again through restoreFilterState.
                element.element("PRESET").attribute("position").setValue(String.valueOf(position));

                gpuImageView.applyDocument(tempDocument, true);

                // Only tables with a positive newFlag are passed to FilterLoader.updateFilter once
                // they are selected; the others are left alone.
                if (filterTable.newFlag > 0) {
                    FilterLoader.updateFilter(filterTable);
                }
            }
        });

        filterOperateView.setAdapter(filterAdapter);
        filterOperateView.setFilterCancelListener(filterClickListener);
        filterOperateView.setFilterOkListener(filterClickListener);
        filterOperateView.setSeekbarVisibility(View.INVISIBLE);
        filterOperateView.setSeekbarChangeListener(new StartPointSeekBar.SeekBarListener() {
            @Override
            public void onValueChanged(StartPointSeekBar seekBar, Integer value) {
                // Dragging only updates the label. The document and the preview change when the
                // thumb is released.
                showValueText("滤镜强度", value);
            }

            @Override
            public void onTouchReleased(StartPointSeekBar seekBar) {
                // The strength is stored on the FilterItem, so selecting the same filter again
                // brings back its slider value. The PRESET ratio is then rewritten from it.
                ViewAnimHelper.hide(ImageRenderActivity.this, detailText, 0);

                // 调整filterAdapter中对应item的filterValue值
                currentFilter.setValue(seekBar.getCurrentSeekValue());

                // 相应更新预览的滤镜效果
                Document tempDocument = appliedDocument;
                // Again this is appliedDocument itself. Only the ratio changes; the type and
                // position set on item click stay as they are.
                Element element = tempDocument.getRootElement();
                element.element("PRESET").attribute("ratio").setValue(String.valueOf(currentFilter.getValue()));
                gpuImageView.applyDocument(tempDocument, true);
            }
        });

        // The thumbnails render in the background and are bound to this adapter. A later
        // initFilters starts its own task for its new adapter.
        new FilterThumbnailTask(filterTables.size(), filterAdapter).execute();
    }

    /**
     * Wires up the two-level sticker picker. Tapping a series builds a sticker grid for that
     * series and swaps the panels.
     */
    private void initStickerSeries() {
        stickerSeriesOperateView = (StickerSeriesOperateView)findViewById(R.id.sticker_series_operate_view);
        StickerSeriesAdapter seriesAdapter = new StickerSeriesAdapter(this, StickerLibrary.seriesList);
        seriesAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The series position indexes both StickerLibrary.stickerLists and seriesList, so
                // the two lists have to stay parallel.
                final List<StickerEntity> stickerEntities = StickerLibrary.stickerLists.get(position);
                StickerAdapter stickerAdapter = new StickerAdapter(ImageRenderActivity.this, stickerEntities);
                // The inner position indexes this series' entity list. Each tap adds a new
                // sticker, so two taps on one entry place two stickers.
                stickerAdapter.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        addSticker(ImageRenderActivity.this, stickerOverlay, stickerEntities.get(position));
                    }
                });
                stickerOperateView.setStickerDetailText(StickerLibrary.seriesList.get(position).getName());
                stickerOperateView.setAdapter(stickerAdapter);
                // Swaps to the sticker grid. Its header listener swaps back through
                // backToStickerSeries.
                ViewAnimHelper.hide(ImageRenderActivity.this, stickerSeriesOperateView, 0);
                ViewAnimHelper.show(ImageRenderActivity.this, stickerOperateView, 0);
            }
        });
        stickerSeriesOperateView.setAdapter(seriesAdapter);
        stickerSeriesOperateView.setStickerSeriesHeaderListener(stickerSeriesClickListener);
        stickerSeriesOperateView.setStickerSeriesCancelListener(stickerSeriesClickListener);
        stickerSeriesOperateView.setStickerSeriesOkListener(stickerSeriesClickListener);

    }

    private void initStickerOperate() {
        stickerOperateView = (StickerOperateView)findViewById(R.id.sticker_operate_view);
        stickerOperateView.setStickerHeaderListener(stickerHeaderClickListener);
    }

    private void initResetOperate() {
        resetOperateView = (ResetOperateView)findViewById(R.id.reset_operate_view);
        resetOperateView.setResetListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 saves the edits after showing the save view, position 1 leaves
                // without saving, and any other position just closes the menu.
                switch (position) {
                    case 0: 
                        ViewAnimHelper.hide(ImageRenderActivity.this, resetOperateView, 0);
                        ViewAnimHelper.show(ImageRenderActivity.this, saveOperateView, 0);
                        // 开始保存
                        startSave();
                        break;
                    case 1: 
                        finish();
                        break;
                    default: 
                        hideResetOperate();
                        break;
                }
            }
        });
    }

    private void initSaveOperate() {
        saveOperateView = (SaveOperateView)findViewById(R.id.save_operate_view);
        ShareAdapter shareAdapter = new ShareAdapter(ImageRenderActivity.this);
        shareAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Positions 0 to 7 each log an event and pass savedImagePath to a share target.
                // The path comes from the last finished SaveImageTask and is null if that save
                // failed.
                switch (position) {
                    case 0: 
                        DATracker.getInstance().trackEvent("编辑分享到朋友圈");
                        ImageShare.shareImageToWeChat(ImageRenderActivity.this, savedImagePath, SendMessageToWX.Req.WXSceneTimeline);
                        break;
                    case 1: 
                        DATracker.getInstance().trackEvent("编辑分享到微信好友");
                        ImageShare.shareImageToWeChat(ImageRenderActivity.this, savedImagePath, SendMessageToWX.Req.WXSceneSession);
                        break;
                    case 2: 
                        DATracker.getInstance().trackEvent("编辑分享到微博");
                        ImageShare.shareImageToWeibo(ImageRenderActivity.this, savedImagePath);
                        break;
                    case 3: 
                        DATracker.getInstance().trackEvent("编辑分享到LOFTER");
                        ImageShare.shareLofterImage(ImageRenderActivity.this, savedImagePath);
                        break;
                    case 4: 
                        DATracker.getInstance().trackEvent("编辑分享到QQ好友");
                        ImageShare.shareImageToQQ(ImageRenderActivity.this, savedImagePath, 2);
                        break;
                    case 5: 
                        DATracker.getInstance().trackEvent("编辑分享到易信");
                        ImageShare.shareImageToYixin(ImageRenderActivity.this, savedImagePath, 0);
                        break;
                    case 6: 
                        DATracker.getInstance().trackEvent("编辑分享到易信朋友圈");
                        ImageShare.shareImageToYixin(ImageRenderActivity.this, savedImagePath, 1);
                        break;
                    case 7: 
                        DATracker.getInstance().trackEvent("编辑分享到更多");
                        ImageShare.shareImageToSystem(ImageRenderActivity.this, savedImagePath);
                        break;
                    default: 
                        break;
                }
            }
        });
        saveOperateView.setAdapter(shareAdapter);
        saveOperateView.setSaveMaskListener(saveClickListener);
        saveOperateView.setSaveBackListener(saveClickListener);
    }

    /**
     * Leaves the filter panel without committing anything. It restores the list order, selects the
     * committed filter again, and resets both the preview and appliedDocument to editDocument.
     */
    private void cancelFilter() {
        ViewAnimHelper.hide(ImageRenderActivity.this, filterOperateView, 0);
        ViewAnimHelper.show(ImageRenderActivity.this, bottomToolbarArea, 0);
        ViewAnimHelper.show(ImageRenderActivity.this, undoButton, 0);
        ViewAnimHelper.show(ImageRenderActivity.this, redoButton, 0);

        if (!filterSortChanged) {   // 如果滤镜排序未改变，则复原改变过的排序
            // After a re-sort, initFilters has already replaced filterItems, and the snapshot
            // taken on panel entry would bring back the old order. The snapshot is therefore used
            // only when the order is unchanged.
            filterItems.clear();
            filterItems.addAll(savedFilterItems);
        }
        filterSortChanged = false;  // 取消后，复位该标识符

        // The selection is restored before the redraw so the list and the preview agree on the
        // filter stored in editDocument.
        restoreFilterState(editDocument);
        gpuImageView.applyDocument(editDocument, true);

        // The old appliedDocument is emptied and replaced by a fresh clone. This keeps it a
        // separate object from editDocument, so the next panel's edits can't reach the committed
        // state.
        appliedDocument.clearContent();
        appliedDocument = (Document) editDocument.clone();
    }

    private void hideResetOperate() {
        ViewAnimHelper.hide(ImageRenderActivity.this, resetOperateView, 0);
        ViewAnimHelper.show(ImageRenderActivity.this, bottomToolbarArea, 0);
    }

    private void initPsOperate() {
        psOperateView = (PsOperateView)findViewById(R.id.ps_operate_view);
        PsEffectAdapter psEffectAdapter = new PsEffectAdapter(this);
        psEffectAdapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // workingDocument is cloned from appliedDocument when the panel opens. An item
                // without an element gets one here with ratio 0, so the slider listeners can rely
                // on the element existing.
                Element rootElement = workingDocument.getRootElement();
                final String elementName = AdjustmentList.items.get(position).getElementName();
                Element element = rootElement.element(elementName);
                currentElementName = elementName;
                currentLabel = getResources().getString(AdjustmentList.items.get(position).getNameResId());
                // Positions 8 and 9 open the color-wheel panel with two different palettes and
                // also carry a colortype, set to -1 when the element is new. Every other position
                // opens the single slider with that item's minimum and maximum.
                switch (position) {
                    case 8:
                        circleSeekbarOperateView.applyPastelColors();
                        circleSeekbarOperateView.setCircleSeekbarName(AdjustmentList.items.get(position).getNameResId());
                        if (element != null) {
                            // Stored values are strings and are parsed back here. A non-numeric
                            // attribute would make parseInt throw.
                            circleSeekbarOperateView.setSelection(Integer.parseInt(element.attributeValue("colortype")));
                            circleSeekbarOperateView.setCircleSeekbarValue(Integer.parseInt(element.attributeValue("ratio")));
                        } else {
                            rootElement.addElement(elementName);
                            rootElement.element(elementName).addAttribute("ratio", "0");
                            rootElement.element(elementName).addAttribute("colortype", "-1");
                            circleSeekbarOperateView.setSelection(-1);
                            circleSeekbarOperateView.setCircleSeekbarValue(0);
                        }
                        ViewAnimHelper.hide(ImageRenderActivity.this, psOperateView, 0);
                        ViewAnimHelper.show(ImageRenderActivity.this, circleSeekbarOperateView, 0);
                        break;
                    case 9:
                        circleSeekbarOperateView.applyVividColors();
                        circleSeekbarOperateView.setCircleSeekbarName(AdjustmentList.items.get(position).getNameResId());
                        if (element != null) {
                            circleSeekbarOperateView.setSelection(Integer.parseInt(element.attributeValue("colortype")));
                            circleSeekbarOperateView.setCircleSeekbarValue(Integer.parseInt(element.attributeValue("ratio")));
                        } else {
                            rootElement.addElement(elementName);
                            rootElement.element(elementName).addAttribute("ratio", "0");
                            rootElement.element(elementName).addAttribute("colortype", "-1");
                            circleSeekbarOperateView.setSelection(-1);
                            circleSeekbarOperateView.setCircleSeekbarValue(0);
                        }
                        ViewAnimHelper.hide(ImageRenderActivity.this, psOperateView, 0);
                        ViewAnimHelper.show(ImageRenderActivity.this, circleSeekbarOperateView, 0);
                        break;
                    default:
                        singleSeekbarOperateView.setSingleSeekbarTextName(AdjustmentList.items.get(position).getNameResId());
                        singleSeekbarOperateView.setRange(AdjustmentList.items.get(position).getMinValue(), AdjustmentList.items.get(position).getMaxValue());
                        if (element != null) {
                            singleSeekbarOperateView.setSingleSeekbarValue(Integer.parseInt(element.attributeValue("ratio")));
                        } else {
                            rootElement.addElement(elementName);
                            rootElement.element(elementName).addAttribute("ratio", "0");
                            singleSeekbarOperateView.setSingleSeekbarValue(0);
                        }
                        ViewAnimHelper.hide(ImageRenderActivity.this, psOperateView, 0);
                        ViewAnimHelper.show(ImageRenderActivity.this, singleSeekbarOperateView, 0);
                        break;
                }
            }
        });
        psOperateView.setAdapter(psEffectAdapter);
        psOperateView.setPsCancelListener(psClickListener);
        psOperateView.setPsOkListener(psClickListener);

        singleSeekbarOperateView = (SingleSeekbarOperateView)findViewById(R.id.single_seekbar_operate_view);
        singleSeekbarOperateView.setSingleSeekbarListener(new StartPointSeekBar.SeekBarListener() {
            @Override
            public void onValueChanged(StartPointSeekBar seekBar, Integer value) {
                showValueText(currentLabel, value);
            }

            @Override
            public void onTouchReleased(StartPointSeekBar seekBar) {
                ViewAnimHelper.hide(ImageRenderActivity.this, detailText, 0);
                // The released value becomes the element's ratio, and the preview is redrawn from
                // workingDocument. appliedDocument is untouched until this sub-panel's OK.
                workingDocument.getRootElement().element(currentElementName).attribute("ratio").setValue(String.valueOf(seekBar.getCurrentSeekValue()));
                gpuImageView.applyDocument(workingDocument, true);
            }
        });
        singleSeekbarOperateView.setSingleSeekbarCancelListener(singleSeekbarClickListener);
        singleSeekbarOperateView.setSingleSeekbarOkListener(singleSeekbarClickListener);

        circleSeekbarOperateView = (CircleSeekbarOperateView)findViewById(R.id.circle_seekbar_operate_view);
        circleSeekbarOperateView.setCircleSeekbarListener(new StartPointSeekBar.SeekBarListener() {
            @Override
            public void onValueChanged(StartPointSeekBar seekBar, Integer value) {
                showValueText(currentLabel, value);
            }

            @Override
            public void onTouchReleased(StartPointSeekBar seekBar) {
                ViewAnimHelper.hide(ImageRenderActivity.this, detailText, 0);
                // Works like the single slider. colortype is written separately by the color
                // buttons in circleClickListener.
                workingDocument.getRootElement().element(currentElementName).attribute("ratio").setValue(String.valueOf(seekBar.getCurrentSeekValue()));
                gpuImageView.applyDocument(workingDocument, true);
            }
        });
        circleSeekbarOperateView.setCircleBtnView0Listener(circleClickListener);
        circleSeekbarOperateView.setCircleBtnView1Listener(circleClickListener);
        circleSeekbarOperateView.setCircleBtnView2Listener(circleClickListener);
        circleSeekbarOperateView.setCircleBtnView3Listener(circleClickListener);
        circleSeekbarOperateView.setCircleBtnView4Listener(circleClickListener);
        circleSeekbarOperateView.setCircleBtnView5Listener(circleClickListener);
        circleSeekbarOperateView.setCircleSeekbarCancelListener(circleClickListener);
        circleSeekbarOperateView.setCircleSeekbarOkListener(circleClickListener);
    }

    private void cancelPs() {
        ViewAnimHelper.hide(ImageRenderActivity.this, psOperateView, 0);
        ViewAnimHelper.show(ImageRenderActivity.this, bottomToolbarArea, 0);
        ViewAnimHelper.show(ImageRenderActivity.this, undoButton, 0);
        ViewAnimHelper.show(ImageRenderActivity.this, redoButton, 0);

        // Discards everything accepted in the adjustment panel. The preview and appliedDocument
        // both go back to editDocument.
        gpuImageView.applyDocument(editDocument, true);

        appliedDocument.clearContent();
        appliedDocument = (Document) editDocument.clone();
    }

    private void cancelSingleSeekbar() {
        ViewAnimHelper.hide(ImageRenderActivity.this, singleSeekbarOperateView, 0);
        ViewAnimHelper.show(ImageRenderActivity.this, psOperateView, 0);

        // Steps back one level only. The preview returns to appliedDocument, which keeps
        // adjustments accepted earlier in this panel, and the re-cloned workingDocument no longer
        // has an element the item click added.
        gpuImageView.applyDocument(appliedDocument, true);

        workingDocument.clearContent();
        workingDocument = (Document) appliedDocument.clone();
    }

    private void cancelCircleSeekbar() {
        ViewAnimHelper.hide(ImageRenderActivity.this, circleSeekbarOperateView, 0);
        ViewAnimHelper.show(ImageRenderActivity.this, psOperateView, 0);

        // Same rollback as cancelSingleSeekbar, which also drops a colortype picked in this
        // session.
        gpuImageView.applyDocument(appliedDocument, true);

        workingDocument.clearContent();
        workingDocument = (Document) appliedDocument.clone();
    }

    private void cancelStickerSeries() {
        // Restores the sticker copies taken when the panel opened. It then clears the selection
        // and turns touch off so stickers can't be moved outside the panel.
        stickerOverlay.setmStickerList(stickerBackup);
        stickerOverlay.setSelectedStickerView(null);
        stickerOverlay.setTouchEnabled(false);
        ViewAnimHelper.hide(ImageRenderActivity.this, stickerSeriesOperateView, 0);
        ViewAnimHelper.show(ImageRenderActivity.this,bottomToolbarArea, 0);
        ViewAnimHelper.show(ImageRenderActivity.this,undoButton, 0);
        ViewAnimHelper.show(ImageRenderActivity.this,redoButton, 0);
        ViewAnimHelper.show(ImageRenderActivity.this,contrastButton, 0);
    }

    // 添加贴图
    private void addSticker(Context context, StickerContainerView overlay, StickerEntity stickerEntity) {
        // A null bitmap from a failed load skips the whole method, so nothing is added.
        Bitmap stickerBitmap = BitmapUtils.loadStickerBitmap(context, stickerEntity.getImagePath());
        if (stickerBitmap != null) {
            // The sticker is square, 10% of the screen width; a 1080-pixel-wide screen gives
            // 108×108. The flip handler reuses these sizes for the new drawable.
            final float stickerWidth = 0.1f * DisplayUtils.getScreenWidth(context);
            final float stickerHeight = 0.1f * DisplayUtils.getScreenWidth(context);
            ImageSticker imageSticker = new ImageSticker(context.getResources(), stickerBitmap);
            imageSticker.setAntiAlias(true);
            imageSticker.setStickerSize(stickerWidth, stickerHeight);
            final StickerView stickerView = new StickerView(context, overlay, imageSticker);
            stickerView.setSeriesName(stickerEntity.getSeriesName());
            stickerView.setStickerName(stickerEntity.getStickerName());
            stickerView.setImagePath(stickerEntity.getImagePath());
            stickerView.setFlippable(stickerEntity.isFlippable());
            stickerView.setFlippedImagePath(stickerEntity.getFlippedImagePath());
            stickerView.setMinClickDelayTime(10);
            stickerView.setOnStickerActionListener(new StickerView.OnStickerActionListener() {
                @Override
                public void onDelete() {
                    // Deletes whichever sticker the overlay currently has selected, then redraws
                    // the overlay.
                    StickerViewOverlay stickerViewOverlay = (StickerViewOverlay) overlay;
                    stickerViewOverlay.deleteCurrentSticker();
                    overlay.invalidate();
                }

                @Override
                public void onFlip() {
                    // With no prepared mirror image, the current bitmap is mirrored with a -1
                    // horizontal scale, so repeated flips alternate. With one, the flipped flag
                    // chooses between the two stored paths and is toggled.
                    StickerViewOverlay stickerViewOverlay = (StickerViewOverlay) overlay;
                    StickerView currentStickerView = stickerViewOverlay.getmCurStickerView();
                    if (currentStickerView != null) {
                        Bitmap bitmap = null;
                        if (!currentStickerView.hasFlippedImage()) {
                            Bitmap unFlippedBitmap = ((ImageSticker) currentStickerView
                                    .getDrawable()).getBitmap();
                            Matrix matrix = new Matrix();
                            matrix.postScale(-1f, 1f);
                            bitmap = Bitmap.createBitmap(unFlippedBitmap, 0, 0, unFlippedBitmap.getWidth(),
                                    unFlippedBitmap.getHeight(), matrix, false);
                        } else {
                            if (!currentStickerView.isFlipped()) {
                                bitmap = BitmapUtils.loadStickerBitmap(context, currentStickerView.getFlippedImagePath());
                                currentStickerView.setFlipped(true);
                            } else {
                                bitmap = BitmapUtils.loadStickerBitmap(context, currentStickerView.getImagePath());
                                currentStickerView.setFlipped(false);
                            }
                        }
                        if (bitmap != null) {
                            ImageSticker imageSticker = new ImageSticker(context.getResources(), bitmap);
                            imageSticker.setAntiAlias(true);
                            imageSticker.setStickerSize(stickerWidth, stickerHeight);
                            currentStickerView.setDrawable(imageSticker);
                        }
                    }
                }

            });

            // Placement starts in overlay view pixels, centered. If the larger side exceeds a
            // third of the screen width, the sticker is scaled by the smaller ratio: with limit
            // 360, a reported 600×400 gets ratios 0.6 and 0.9 and becomes 360×240.
            int viewWidth = overlay.getWidth();
            int viewHeight = overlay.getHeight();
            int stickerWidthActual = (int) imageSticker.getStickerWidth();
            int stickerHeightActual = (int) imageSticker.getStickerHeight();
            int imageWidthHeight = Math.max(stickerWidthActual, stickerHeightActual);
            int maxWidth = (int) (DisplayUtils.getScreenWidth(context) / 3f);
            int maxHeight = (int) (DisplayUtils.getScreenWidth(context) / 3f);
            int maxImageWidthHeight = Math.min(maxWidth, maxHeight);
            float scale;
            RectF stickerRect = null;
            if (imageWidthHeight > maxImageWidthHeight) {
                float scaleWidth = (float) maxWidth / stickerWidthActual;
                float scaleHeight = (float) maxHeight / stickerHeightActual;
                scale = (scaleWidth < scaleHeight) ? scaleWidth : scaleHeight;
                // Compound assignment on an int truncates the scaled size back to whole pixels.
                stickerWidthActual *= scale;
                stickerHeightActual *= scale;
                stickerRect = new RectF(viewWidth / 2 - stickerWidthActual / 2, viewHeight / 2
                        - stickerHeightActual / 2, viewWidth / 2 + stickerWidthActual / 2, viewHeight / 2 + stickerHeightActual / 2);
                float marginX = (stickerRect.width() - stickerWidthActual) / 2;
                float marginY = (stickerRect.height() - stickerHeightActual) / 2;
                stickerRect.inset(marginX, marginY);
            }
            // In the unscaled case the sticker is centered directly. A 108×108 sticker on a
            // 1080×1500 overlay starts at (486, 696).
            int offsetX;
            int offsetY;
            if (stickerRect != null) {
                offsetX = (int) (stickerRect.left);
                offsetY = (int) (stickerRect.top);
            } else {
                offsetX = (viewWidth - stickerWidthActual) / 2;
                offsetY = (viewHeight - stickerHeightActual) / 2;
            }

            // matrix is a copy of the overlay's image matrix, and invertMatrix names the same
            // copy, inverted in place. The overlay's own matrix is not changed.
            Matrix imageViewMatrix = overlay.getImageViewMatrix();
            Matrix matrix = new Matrix(imageViewMatrix);
            Matrix invertMatrix = matrix;
            invertMatrix.invert(invertMatrix);

            // The two corners are mapped from view pixels back into image coordinates through the
            // inverse, giving the sticker's rectangle in the image's own space.
            float[] point = new float[4];
            point[0] = offsetX;
            point[1] = offsetY;
            point[2] = offsetX + stickerWidthActual;
            point[3] = offsetY + stickerHeightActual;

            MatrixUtils.mapPoints(invertMatrix, point);
            // setup gets the forward matrix and the image-space rectangle. The view is then added
            // and selected, so delete and flip act on it right away.
            stickerView.setup(imageViewMatrix, new RectF(point[0], point[1], point[2], point[3]));

            ((StickerViewOverlay) overlay).addStickerView(stickerView);
            ((StickerViewOverlay) overlay).setSelectedStickerView(stickerView);
        }
    }

    // 底栏操作
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // With undoStack [A, B] and editDocument C, undo pushes a clone of C onto
                // redoStack, makes B current and leaves [A]. The preview, filter selection and
                // appliedDocument are then brought in line with B.
                case R.id.undo_btn: { // 撤销
                    Document topUndoDocument;
                    if (!undoStack.isEmpty()) {
                        // 将编辑参数副本加入redoStack中
                        topUndoDocument = (Document) editDocument.clone();
                        redoStack.push(topUndoDocument);

                        // 取出undoStack顶部的编辑参数作为editDocument
                        editDocument = undoStack.pop();
                        gpuImageView.applyDocument(editDocument, true);
                        restoreFilterState(editDocument);

                        // 更新应用参数
                        appliedDocument.clearContent();
                        appliedDocument = (Document) editDocument.clone();

                        if (!redoButton.isEnabled()) {
                            redoButton.setEnabled(true);
                        }
                    }
                    // This check sits outside the branch, so a tap on an empty stack also leaves
                    // the button disabled.
                    if (undoStack.isEmpty()) {
                        undoButton.setEnabled(false);
                    }
                    break;
                }
                // Mirror of undo: the current state is cloned onto undoStack, and the top of
                // redoStack becomes editDocument.
                case R.id.redo_btn: { // 反撤销
                    Document topRedoDocument;
                    if (!redoStack.isEmpty()) { // 将操作参数副本加入undoStack中
                        topRedoDocument = (Document) editDocument.clone();
                        undoStack.push(topRedoDocument);

                        editDocument = redoStack.pop();
                        gpuImageView.applyDocument(editDocument, true);
                        restoreFilterState(editDocument);

                        // 更新应用参数
                        appliedDocument.clearContent();
                        appliedDocument = (Document) editDocument.clone();

                        if (!undoButton.isEnabled()) {
                            undoButton.setEnabled(true);
                        }
                    }
                    if (redoStack.isEmpty()) {
                        redoButton.setEnabled(false);
                    }
                    break;
                }
                case R.id.toolbar_reset_view: {
                    // Shows the save/discard menu only when there are edits to lose; otherwise the
                    // activity closes directly.
                    if (hasEdits || undoStack.size() > 0) {

                        ViewAnimHelper.hide(ImageRenderActivity.this, bottomToolbarArea, 0);
                        ViewAnimHelper.show(ImageRenderActivity.this, resetOperateView, 0);
                    } else {
                        finish();
                    }
                    break;
                }
                case R.id.toolbar_crop_view: {
                    // While cropping, stickers, undo, redo and the contrast button are hidden, and
                    // the crop view shows its own copy of the image.
                    ViewAnimHelper.show(ImageRenderActivity.this, cropImageView, 0);
                    ViewAnimHelper.show(ImageRenderActivity.this, cropOperateView, 0);
                    ViewAnimHelper.hide(ImageRenderActivity.this, undoButton, 0);
                    ViewAnimHelper.hide(ImageRenderActivity.this, redoButton, 0);
                    ViewAnimHelper.hide(ImageRenderActivity.this, contrastButton, 0);
                    ViewAnimHelper.hide(ImageRenderActivity.this, bottomToolbarArea, 0);
                    ViewAnimHelper.hide(ImageRenderActivity.this, stickerOverlay, 0);
                    break;
                }
                case R.id.toolbar_filter_view: {
                    ViewAnimHelper.hide(ImageRenderActivity.this, undoButton, 0);
                    ViewAnimHelper.hide(ImageRenderActivity.this, redoButton, 0);
                    ViewAnimHelper.hide(ImageRenderActivity.this, bottomToolbarArea, 0);
                    ViewAnimHelper.show(ImageRenderActivity.this, filterOperateView, 0);

                    // savedFilterItems holds a copy of each entry, so strength changes made in the
                    // panel can be undone by cancelFilter.
                    if (savedFilterItems != null) {
                        savedFilterItems.clear();
                    } else {
                        savedFilterItems = new ArrayList<>();
                    }

                    for (FilterItem filterItem : filterItems) {
                        savedFilterItems.add(filterItem.copy());
                    }
                    break;
                }
                case R.id.toolbar_ps_view: {
                    ViewAnimHelper.hide(ImageRenderActivity.this, undoButton, 0);
                    ViewAnimHelper.hide(ImageRenderActivity.this, redoButton, 0);
                    ViewAnimHelper.hide(ImageRenderActivity.this, bottomToolbarArea, 0);
                    ViewAnimHelper.show(ImageRenderActivity.this, psOperateView, 0);

                    // Each entry to the adjustment panel starts workingDocument fresh from
                    // appliedDocument, emptying the previous one first.
                    if (workingDocument != null) {
                        workingDocument.clearContent();
                    }
                    workingDocument = (Document) appliedDocument.clone();
                    break;
                }
                case R.id.toolbar_sticker_view: {
                    ViewAnimHelper.hide(ImageRenderActivity.this, undoButton, 0);
                    ViewAnimHelper.hide(ImageRenderActivity.this, redoButton, 0);
                    ViewAnimHelper.hide(ImageRenderActivity.this, bottomToolbarArea, 0);
                    ViewAnimHelper.show(ImageRenderActivity.this, stickerSeriesOperateView, 0);
                    stickerOverlay.setTouchEnabled(true);

                    // The backup holds copies, not the live views. A null from copy() leaves that
                    // sticker out of the backup.
                    if (stickerBackup != null) {
                        stickerBackup.clear();
                    } else {
                        stickerBackup = new CopyOnWriteArrayList<>();
                    }

                    for (StickerView stickerView : stickerOverlay.getmStickerList()) {
                        StickerView cloneStickerView = stickerView.copy();
                        if (cloneStickerView != null) {
                            stickerBackup.add(cloneStickerView);
                        }
                    }
                    break;
                }
                // Saves straight from the toolbar. The share grid in saveOperateView uses the path
                // once the task has finished.
                case R.id.toolbar_save_view: {
                    saveOperateView.showSaving();
                    ViewAnimHelper.hide(ImageRenderActivity.this, bottomToolbarArea, 0);
                    ViewAnimHelper.show(ImageRenderActivity.this, saveOperateView, 0);

                    startSave();
                    break;
                }
                // Dismisses the guide for good by writing false, the value onCreate checks on
                // later launches.
                case R.id.sticker_guide_view: {
                    ViewAnimHelper.hide(ImageRenderActivity.this, stickerGuideView, 0);
                    SharedPreferences.Editor guidePrefsEditor = guidePrefs.edit();
                    guidePrefsEditor.putBoolean("sticker_guide_321", false);
                    guidePrefsEditor.apply();
                    break;
                }
            }
        }
    };

    /** 裁剪相关的listener begin */

    private View.OnClickListener cropClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.crop_cancel_btn: {
                    cancelCrop();
                    break;
                }
                // The counters restart for the next crop session. What carries forward is the
                // rectangle and the matrix read below.
                case R.id.crop_ok_btn: {
                    // 重置用于裁剪的参数
                    rotationDegrees = 0;
                    flipHorizontalCount = 0;
                    flipVerticalCount = 0;

                    // 确定裁剪结果
                    hasEdits = true;
                    // The preview is replaced by the cropped bitmap. If getCroppedImage returns
                    // null, the old image stays, while cropRect and rotateMatrix are still
                    // updated.
                    Bitmap cropBitmap = cropImageView.getCroppedImage();
                    if (cropBitmap != null) {
                        gpuImageView.setImageBitmap(cropBitmap);
                    }
                    cropRect = cropImageView.getActualCropRectF(); // 获取裁剪区域Rect
                    rotateMatrix = cropImageView.getRotateMatrix(); // 获取与旋转有关的Matrix对象

                    ViewAnimHelper.show(ImageRenderActivity.this, bottomToolbarArea, 0);
                    ViewAnimHelper.show(ImageRenderActivity.this, stickerOverlay, 0);
                    ViewAnimHelper.show(ImageRenderActivity.this, undoButton, 0);
                    ViewAnimHelper.show(ImageRenderActivity.this, redoButton, 0);
                    ViewAnimHelper.show(ImageRenderActivity.this, contrastButton, 0);
                    ViewAnimHelper.hide(ImageRenderActivity.this, cropImageView, 0);
                    ViewAnimHelper.hide(ImageRenderActivity.this, cropOperateView, 0);

                    // A confirmed crop enables saving even though nothing is pushed onto
                    // undoStack; hasEdits records it instead.
                    setToolbarEnabled(true);
                    DATracker.getInstance().trackEvent("裁剪");
                    break;
                }
            }
        }
    };

    // 取消裁剪时调用
    private void cancelCrop() {
        ViewAnimHelper.show(ImageRenderActivity.this, bottomToolbarArea, 0);
        ViewAnimHelper.show(ImageRenderActivity.this, stickerOverlay, 0);
        ViewAnimHelper.show(ImageRenderActivity.this, undoButton, 0);
        ViewAnimHelper.show(ImageRenderActivity.this, redoButton, 0);
        ViewAnimHelper.show(ImageRenderActivity.this, contrastButton, 0);
        ViewAnimHelper.hide(ImageRenderActivity.this, cropImageView, 0);
        ViewAnimHelper.hide(ImageRenderActivity.this, cropOperateView, 0);
    }

    /** 裁剪相关的listener end */

    /** 滤镜相关的listener begin */

    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.filter_cancel_btn: {
                    cancelFilter();
                    break;
                }
                case R.id.filter_ok_btn: { // gpuImageView根据最新的editDocument进行编辑效果的预览和保存
                    ViewAnimHelper.hide(ImageRenderActivity.this, filterOperateView, 0);
                    ViewAnimHelper.show(ImageRenderActivity.this, bottomToolbarArea, 0);
                    ViewAnimHelper.show(ImageRenderActivity.this, undoButton, 0);
                    ViewAnimHelper.show(ImageRenderActivity.this, redoButton, 0);

                    // 将操作参数的克隆加入undoStack中
                    Document topDocument = (Document) editDocument.clone();
                    // The previous committed state goes onto undoStack before editDocument becomes
                    // a clone of appliedDocument, which holds the chosen preset.
                    undoStack.push(topDocument);

                    // The clone pushed above is a separate object, so emptying the old
                    // editDocument afterwards leaves the stack entry intact.
                    editDocument.clearContent();
                    editDocument = (Document) appliedDocument.clone();

                    if (!undoButton.isEnabled()) {
                        undoButton.setEnabled(true);
                    }

                    // A new commit makes any redo history invalid, so the stack is cleared and the
                    // button disabled.
                    if (!redoStack.isEmpty()) {
                        redoStack.clear();
                        redoButton.setEnabled(false);
                    }
                    setToolbarEnabled(true);
                    break;
                }
            }
        }
    };

    /** 滤镜相关的listener end */

    /** PS相关的listener begin */

    private View.OnClickListener psClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ps_cancel_btn: {
                    cancelPs();
                    break;
                }
                case R.id.ps_ok_btn: { // gpuImageView根据最新的editDocument进行编辑效果的预览和保存
                    ViewAnimHelper.hide(ImageRenderActivity.this, psOperateView, 0);
                    ViewAnimHelper.show(ImageRenderActivity.this, bottomToolbarArea, 0);
                    ViewAnimHelper.show(ImageRenderActivity.this, undoButton, 0);
                    ViewAnimHelper.show(ImageRenderActivity.this, redoButton, 0);

                    // 将操作参数的克隆加入undoStack中
                    Document topDocument = (Document) editDocument.clone();
                    // Same commit sequence as filter OK. Here appliedDocument carries every
                    // adjustment accepted in the sub-panels.
                    undoStack.push(topDocument);

                    editDocument.clearContent();
                    editDocument = (Document) appliedDocument.clone();

                    if (!undoButton.isEnabled()) {
                        undoButton.setEnabled(true);
                    }

                    if (!redoStack.isEmpty()) {
                        redoStack.clear();
                        redoButton.setEnabled(false);
                    }

                    setToolbarEnabled(true);
                    break;
                }
            }
        }
    };

    /** PS相关的listener end */

    /** SignleSeekbar相关的listener begin */

    private View.OnClickListener singleSeekbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.single_seekbar_cancel_btn: {
                    cancelSingleSeekbar();
                    break;
                }
                case R.id.single_seekbar_ok_btn: {
                    ViewAnimHelper.hide(ImageRenderActivity.this, singleSeekbarOperateView, 0);
                    ViewAnimHelper.show(ImageRenderActivity.this, psOperateView, 0);

                    // Accepting a slider promotes workingDocument into appliedDocument only.
                    // Nothing reaches editDocument or undoStack until the adjustment panel's own
                    // OK.
                    appliedDocument.clearContent();
                    appliedDocument = (Document) workingDocument.clone();
                    break;
                }
            }
        }
    };

    /** SignleSeekbar相关的listener end */

    /** 高光、暗部颜色选择相关的listener begin */
    private View.OnClickListener circleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Looked up on every click, including OK and cancel. currentElementName comes from the
            // item click, which also creates the element if it is missing.
            Element element = workingDocument.getRootElement().element(currentElementName);
            switch (v.getId()) {
                // Each color button stores its index, 0 to 5, as colortype and redraws. The ratio
                // is left as it is.
                case R.id.circle_btn_view_0: {
                    circleSeekbarOperateView.setSelection(0);
                    element.attribute("colortype").setValue(String.valueOf(0));
                    gpuImageView.applyDocument(workingDocument, true);
                    break;
                }
                case R.id.circle_btn_view_1: {
                    circleSeekbarOperateView.setSelection(1);
                    element.attribute("colortype").setValue(String.valueOf(1));
                    gpuImageView.applyDocument(workingDocument, true);
                    break;
                }
                case R.id.circle_btn_view_2: {
                    circleSeekbarOperateView.setSelection(2);
                    element.attribute("colortype").setValue(String.valueOf(2));
                    gpuImageView.applyDocument(workingDocument, true);
                    break;
                }
                case R.id.circle_btn_view_3: {
                    circleSeekbarOperateView.setSelection(3);
                    element.attribute("colortype").setValue(String.valueOf(3));
                    gpuImageView.applyDocument(workingDocument, true);
                    break;
                }
                case R.id.circle_btn_view_4: {
                    circleSeekbarOperateView.setSelection(4);
                    element.attribute("colortype").setValue(String.valueOf(4));
                    gpuImageView.applyDocument(workingDocument, true);
                    break;
                }
                case R.id.circle_btn_view_5: {
                    circleSeekbarOperateView.setSelection(5);
                    element.attribute("colortype").setValue(String.valueOf(5));
                    gpuImageView.applyDocument(workingDocument, true);
                    break;
                }
                case R.id.circle_seekbar_cancel_btn: {
                    cancelCircleSeekbar();
                    break;
                }
                case R.id.circle_seekbar_ok_btn: {
                    ViewAnimHelper.hide(ImageRenderActivity.this, circleSeekbarOperateView, 0);
                    ViewAnimHelper.show(ImageRenderActivity.this, psOperateView, 0);

                    // Same promotion as the single slider's OK, this time including colortype.
                    appliedDocument.clearContent();
                    appliedDocument = (Document) workingDocument.clone();
                    break;
                }
            }
        }
    };

    /** 高光、暗部颜色选择相关的listener end */

    /** 贴图分类操作视图相关的listener begin */

    private View.OnClickListener stickerSeriesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sticker_series_header_area: {
                    // The header only shows a short message and logs an event; no store screen
                    // opens.
                    Toast.makeText(ImageRenderActivity.this, "敬请期待", Toast.LENGTH_SHORT).show();
                    DATracker.getInstance().trackEvent("贴纸商店进入");
                    break;
                }
                case R.id.sticker_series_cancel_btn: {
                    cancelStickerSeries();
                    break;
                }
                case R.id.sticker_series_ok_btn: {
                    // Keeps the stickers as they stand; stickerBackup is no longer used. hasEdits
                    // marks that there is something to save.
                    hasEdits = true;
                    stickerOverlay.setSelectedStickerView(null);
                    stickerOverlay.setTouchEnabled(false);
                    ViewAnimHelper.hide(ImageRenderActivity.this, stickerSeriesOperateView, 0);
                    ViewAnimHelper.show(ImageRenderActivity.this,bottomToolbarArea, 0);
                    ViewAnimHelper.show(ImageRenderActivity.this,undoButton, 0);
                    ViewAnimHelper.show(ImageRenderActivity.this,redoButton, 0);
                    ViewAnimHelper.show(ImageRenderActivity.this,contrastButton, 0);
                    setToolbarEnabled(true);
                    break;
                }
            }
        }
    };

    /** 贴图分类操作视图相关的listener end */


    /** 贴图视图相关的listener begin */

    private View.OnClickListener stickerHeaderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sticker_header_area: {
                    backToStickerSeries();
                    break;
                }
            }
        }
    };

    /** 贴图视图相关的listener end */

    /** 保存操作视图相关的listener begin */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Tapping the mask returns to the toolbar. The back text closes the activity.
                case R.id.save_mask_view: {
                    hideSaveOperate();
                    break;
                }
                case R.id.save_back_text: {
                    finish();
                    break;
                }
            }
        }
    };

    /** 保存操作视图相关的listener end */

    private class SaveImageTask extends AsyncTask<Void, Void, String> {

        /**
         * Passed through to renderEditedBitmap as the decode pixel length.
         */
        private int quality;

        public SaveImageTask(int quality) {
            this.quality = quality;
        }

        @Override
        protected String doInBackground(Void... params) {
            // This local shadows the activity field of the same name. The field is written only in
            // onPostExecute, on the main thread.
            String savedImagePath = null;

            // OutOfMemoryError is caught along with exceptions, so a full-size render that runs
            // out of memory ends as a failed save instead of a crash.
            try {
                Bitmap bitmap = renderEditedBitmap(quality);
                /** 保存编辑后的文件 */
                SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
                Date date = new Date();
                // 保存后缀为JPG的图片文件
                String bitmapName = "LOFTCam" + myFmt.format(date) + ".jpg";
                String editName = "LOFTCam" + myFmt.format(date) + ".edit";
                // If renderEditedBitmap returns null, saveBitmapFile returns null and the save
                // reads as failed. The .edit file is still written.
                savedImagePath = saveBitmapFile(AppConfig.Paths.SAVE_DIR, bitmapName, bitmap);
                // 保存XML格式的编辑参数文件
                saveEditFile(AppConfig.Paths.SAVE_DIR, editName);
            } catch (final Exception | OutOfMemoryError e) {
                e.printStackTrace();
            }
            return savedImagePath;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                saveOperateView.showFailed();
                savedImagePath = null;
            } else {
                saveOperateView.showSuccess();
                savedImagePath = result;
            }
        }
    }

    private void startSave() {
        // 离屏渲染使用最新的编辑参数
        offscreenGpuImageView.applyDocument(editDocument, true);
        // The offscreen view must get editDocument before the task starts, because
        // renderEditedBitmap only calls renderBitmap and relies on the parameters set here.
        new SaveImageTask(saveQuality).execute();

        // Analytics are logged when the save starts, whether or not it succeeds.
        trackEditEvents();
    }

    private Bitmap renderEditedBitmap(int pixelLength) {
        // Decodes the source again at the requested pixel length instead of reusing the preview.
        Bitmap bitmap = BitmapUtils.decodeBitmap(imagePath, pixelLength);
        if (bitmap == null)
            return null;

        // 旋转图片
        if (null != rotateMatrix) {
            // Rotation comes before the crop, so the crop fractions apply to the rotated width and
            // height.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateMatrix,
                    true);
            if (bitmap == null)
                return null;
        }

        // 裁剪图片
        if (null != cropRect) {
            // Near-full crops are skipped: a sub-bitmap is cut only when width or height is under
            // 0.98. On 2000×1500 with left 0.1, top 0.2, width 0.5 and height 0.6, the cut starts
            // at (200, 300) and is 1000×900.
            if (cropRect.width() < 0.98f || cropRect.height() < 0.98f) {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                int cropLeft = (int) (cropRect.left * bitmapWidth);
                int cropTop = (int) (cropRect.top * bitmapHeight);
                int cropWidth = (int) (bitmapWidth * cropRect.width());
                int cropHeight = (int) (bitmapHeight * cropRect.height());
                bitmap = Bitmap.createBitmap(bitmap, cropLeft, cropTop, cropWidth, cropHeight);

                if (bitmap == null)
                    return null;
            }
        }

        // 通过GPUImage获取处理后的Bitmap
        if (shouldApplyFilter(editDocument)) {
            // The GPU pass runs only when shouldApplyFilter finds an adjustment element or a
            // preset other than the first entry.
            bitmap = offscreenGpuImageView.renderBitmap(bitmap);
        }

        // 添加贴图
        if (stickerOverlay.getmStickerList().size() > 0) {
            // editImageView预览时bitmap的大小
            int bitmap_width_preview = gpuImageView.getResizedWidth();
            // Stickers are added by capturing the overlay view and drawing it onto the bitmap. The
            // capture is placed using the preview image's rectangle inside the overlay.
            int bitmap_height_preview = gpuImageView.getResizedHeight();
            // OverLayView预览时的大小
            int overlay_width_preview = stickerOverlay.getWidth();
            int overlay_height_preview = stickerOverlay.getHeight();
            // 图片在overlay中居中显示的区域
            int bitmap_rect_left = (overlay_width_preview - bitmap_width_preview) / 2;
            int bitmap_rect_top = (overlay_height_preview - bitmap_height_preview) / 2;
            int bitmap_rect_right = (overlay_width_preview + bitmap_width_preview) / 2;
            int bitmap_rect_bottom = (overlay_height_preview + bitmap_height_preview) / 2;
            // The preview image is centered in the overlay. A 1080×810 preview in a 1080×1500
            // overlay gives the rectangle (0, 345, 1080, 1155).
            Rect bitmapRect = new Rect(bitmap_rect_left, bitmap_rect_top, bitmap_rect_right, bitmap_rect_bottom);

            bitmap = BitmapUtils.overlayBitmap(bitmap, BitmapUtils.viewToBitmap(stickerOverlay), bitmapRect);
        }

        // 旋转照片至摄像头采集的位置
        int orientation = FontUtils.getOrientation(imagePath);
        // The last step counter-rotates by the orientation value read from the source file. A
        // value of 90 rotates the result by -90, and 0 skips the step.
        if (0 != orientation) {
            bitmap = BitmapUtils.rotateBitmap(bitmap, -orientation);
        }

        return bitmap;
    }

    // 判断是否需要进行滤镜处理
    private boolean shouldApplyFilter(Document document) {
        // A document from createDocument has two child nodes, INFO and PRESET. More than two means
        // the adjustment panel added an element, even one left at ratio 0; a PRESET position above
        // 1 means a non-first filter. A null or empty document gives false.
        boolean shouldApplyFilter = false;
        if (document != null && document.hasContent()) {
            Element rootElement = document.getRootElement();
            if (rootElement.nodeCount() > 2 || Integer.parseInt(rootElement.element("PRESET")
                    .attribute("position").getValue()) > 1) {
                shouldApplyFilter = true;
            }
        }
        return shouldApplyFilter;
    }

    /**
     * 保存获取位图即bitmap
     *
     * @param fileDirPath 文件存放路径
     * @param fileName    文件名
     * @param bitmap      需要保存的位图
     * @return 返回路径名，用于调用分享
     */
    private String saveBitmapFile(String fileDirPath, String fileName, Bitmap bitmap) {
        // Returns the absolute path only when compress succeeds. A null bitmap, a directory that
        // can't be created, a failed compress or any exception all lead to null.
        if (null != bitmap) {
            File file = new File(fileDirPath);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    return null;
                }
            }
            File imgFile = new File(file, fileName);
            BufferedOutputStream bos = null;
            boolean isSaveSuccess = false;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(imgFile));
                // Writes a JPEG at quality 100.
                isSaveSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                if (isSaveSuccess) {
                    // 保存图片后发送广播通知更新数据库
                    if (!bitmap.isRecycled()) {
                        // The bitmap is recycled once written, so callers must not use it
                        // afterwards.
                        bitmap.recycle();
                    }
                    System.gc();
                    // 将原图的Exif信息写入至保存后的文件
                    if (imagePath != null) {
                        // Bitmap.compress writes no metadata, so the source file's Exif is copied
                        // onto the finished JPEG.
                        File imageFile = new File(imagePath);
                        FontUtils.copyExif(imageFile, imgFile);
                    }
                    // The media-scan broadcast lets media queries find the new file.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(imgFile);
                    intent.setData(uri);
                    sendBroadcast(intent);
                    return imgFile.getAbsolutePath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in every case, including after the return inside the try
                // block.
                if (null != bos) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    // 新建编辑参数document对象
    private Document createDocument(Uri originUri) {
        // Builds the baseline document: a param root holding INFO, with the source uri and an
        // archiveImageUri attribute, and PRESET set to type origin, ratio 100, position 1. The
        // panels later add adjustment elements as siblings of these two.
        Document document = DocumentHelper.createDocument();
        document.setXMLEncoding("utf-8");   // 设置XML文档的编码类型为utf-8
        document.addElement("param");
        Element rootElement = document.getRootElement();
        rootElement.addElement("INFO");
        // String.valueOf turns a null uri into the text null instead of throwing.
        rootElement.element("INFO").addAttribute("oriImgUri", String.valueOf(originUri));
        rootElement.element("INFO").addAttribute("archiveImageUri", "");
        rootElement.addElement("PRESET");
        rootElement.element("PRESET").addAttribute("type", "origin");
        rootElement.element("PRESET").addAttribute("ratio", "100");
        rootElement.element("PRESET").addAttribute("position", "1");
        return document;
    }

    /**
     * Writes editDocument's XML text into the given directory. Failures are printed and swallowed,
     * so the save result depends only on the JPEG; the directory is created only when
     * saveBitmapFile ran first with a bitmap.
     */
    public void saveEditFile(String fileDirPath, String fileName) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(fileDirPath, fileName));
            fos.write(editDocument.asXML().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void backToStickerSeries() {
        ViewAnimHelper.hide(ImageRenderActivity.this, stickerOperateView, 0);
        ViewAnimHelper.show(ImageRenderActivity.this, stickerSeriesOperateView, 0);
    }

    private void hideSaveOperate() {
        ViewAnimHelper.hide(ImageRenderActivity.this, saveOperateView, 0);
        ViewAnimHelper.show(ImageRenderActivity.this, bottomToolbarArea, 0);
    }

    private void setToolbarEnabled(boolean isEnabled) {
        // Enables or disables the save container and each of its direct children; deeper
        // descendants are not touched.
        for (int i = 0; i < saveToolbarView.getChildCount(); i++) {
            saveToolbarView.getChildAt(i).setEnabled(isEnabled);
        }
        saveToolbarView.setEnabled(isEnabled);
    }

    /**
     * 该异步任务主要完成从后台获取滤镜缩略图的任务，后台获取完成后，将缩略图设置至列表项中，最后更新列表
     */
    private class FilterThumbnailTask extends AsyncTask<Void, Void, ArrayList<Bitmap>> {

        /**
         * filterCount fixes how many entries are rendered. The adapter is captured at
         * construction, so results go to the adapter that existed when the task started.
         */
        private int filterCount;
        private FilterAdapter adapter;

        public FilterThumbnailTask(int filterCount, FilterAdapter adapter) {
            this.filterCount = filterCount;
            this.adapter = adapter;
        }

        @Override
        protected ArrayList<Bitmap> doInBackground(Void... params) {
            // One bitmap per filter, in filterTables order, so index i lines up with filterItems
            // index i. A null render falls back to the plain thumbnail so the count holds.
            ArrayList<Bitmap> thumbnailBitmaps = new ArrayList<>(filterCount);
            Bitmap tempBitmap;
            FilterTable tableItem;
            String filterName;
            for (int i = 0; i < filterCount; i++) {
                tableItem = filterTables.get(i);
                filterName = (tableItem.customType == null) ? tableItem.type : tableItem.customType;
                // The on-screen GPU view renders each filter over the small thumbnail, not over
                // the full image.
                tempBitmap = gpuImageView.renderFilter(thumbnailBitmap, filterName);
                if (tempBitmap == null) {
                    thumbnailBitmaps.add(thumbnailBitmap);
                } else {
                    thumbnailBitmaps.add(tempBitmap);
                }
            }
            return thumbnailBitmaps;
        }

        @Override
        protected void onPostExecute(ArrayList<Bitmap> result) {
            // The thumbnails reach the adapter together in a single update after all of them have
            // rendered.
            adapter.setShowThumbnails(false);
            adapter.setThumbnails(result);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the sorting screen opened from the filter header. Only result code 1
        // with is_sorted true is acted on.
        if (requestCode == 0) {
            if (1 == resultCode) {
                Bundle bundle = data.getExtras();
                boolean isSorted = bundle.getBoolean("is_sorted");
                if (isSorted) {
                    // 滤镜排序改变后清空撤销、反撤销栈，并重建编辑参数
                    undoStack.clear();
                    redoStack.clear();
                    undoButton.setEnabled(false);
                    redoButton.setEnabled(false);

                    // Both documents restart from a fresh baseline because stored PRESET positions
                    // index the old filter order and would point at the wrong entry after sorting.
                    appliedDocument.clearContent();
                    appliedDocument = createDocument(AppUtils.getImageUri(this, imagePath));

                    editDocument.clearContent();
                    editDocument = (Document) appliedDocument.clone();
                    gpuImageView.applyDocument(editDocument, true);

                    // 重新初始化滤镜文件
                    filterSortChanged = true;
                    // The flag is set before the rebuild, so a later cancelFilter keeps the new
                    // order instead of the snapshot taken on entry.
                    initFilters();
                }
            }
        }
    }

    private void restoreFilterState(Document lastDocument) {
        if (lastDocument != null) {
            // Reads the stored adapter position and selects it again; position 4 selects
            // filterItems.get(3). Position 1 hides the strength bar, and any other position
            // restores that item's stored value.
            String lastFilterIndex = lastDocument.getRootElement().element("PRESET").attribute("position").getValue();
            int filterIndex = Integer.parseInt(lastFilterIndex);

            filterAdapter.setSelectedPosition(filterIndex);
            filterAdapter.notifyDataSetChanged();

            currentFilter = filterItems.get(filterIndex - 1);
            if (1 == filterIndex) {
                filterOperateView.setSeekbarVisibility(View.INVISIBLE);
            } else {
                filterOperateView.setSeekbarValue(currentFilter.getValue());
                filterOperateView.setSeekbarVisibility(View.VISIBLE);
            }

            FilterTable filterTable = currentFilter.getFilterTable();
            currentFilterType = ((filterTable.customType == null)?(filterTable.type):(filterTable.customType));
        }
    }

    private void showValueText(String title, int value) {
        // Positive values get an explicit plus sign; zero and negatives get a space, with the
        // minus coming from the number. So 15 shows label+15 and -8 shows label -8.
        if (value > 0) {
            detailText.setText(title + "+" + value);
        } else {
            detailText.setText(title + " " + value);
        }

        ViewAnimHelper.show(ImageRenderActivity.this, detailText, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tracker session opens on resume and closes on pause, matching the time the screen is
        // in the foreground.
        DATracker.getInstance().resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DATracker.getInstance().close();
    }

    @Override
    public void onBackPressed() {
        // Handles the top layer first: the guide, then the main toolbar, then whichever panel is
        // visible. Each case uses the same cancel or hide method as that panel's own button.
        if (stickerGuideView.getVisibility() == View.VISIBLE) {
            SharedPreferences.Editor guidePrefsEditor = guidePrefs.edit();
            guidePrefsEditor.putBoolean("sticker_guide_321", false);
            guidePrefsEditor.apply();
            ViewAnimHelper.hide(ImageRenderActivity.this, stickerGuideView, 0);
        } else if (bottomToolbarArea.getVisibility() == View.VISIBLE) {
            // Same rule as the reset button: with edits pending, back shows the save/discard menu
            // instead of leaving.
            if (hasEdits || (undoStack != null && !undoStack.empty())) {
                ViewAnimHelper.hide(ImageRenderActivity.this, bottomToolbarArea, 0);
                ViewAnimHelper.show(ImageRenderActivity.this, resetOperateView, 0);
            } else {
                super.onBackPressed();
            }
        } else if (resetOperateView.getVisibility() == View.VISIBLE) {
            hideResetOperate();
        } else if (cropOperateView.getVisibility() == View.VISIBLE) {
            cancelCrop();
        } else if (filterOperateView.getVisibility() == View.VISIBLE) {
            cancelFilter();
        } else if (psOperateView.getVisibility() == View.VISIBLE) {
            cancelPs();
        } else if (singleSeekbarOperateView.getVisibility() == View.VISIBLE) {
            cancelSingleSeekbar();
        } else if (circleSeekbarOperateView.getVisibility() == View.VISIBLE) {
            cancelCircleSeekbar();
        } else if (stickerSeriesOperateView.getVisibility() == View.VISIBLE) {
            cancelStickerSeries();
        } else if (stickerOperateView.getVisibility() == View.VISIBLE) {
            // From the sticker grid, back returns to the series list instead of cancelling the
            // sticker session.
            backToStickerSeries();
        } else if (saveOperateView.getVisibility() == View.VISIBLE) {
            hideSaveOperate();
        }
    }

    private void trackEditEvents() {
        // Logs one save event, the selected filter's name, and one event for each adjustment
        // element in editDocument. An element counts by being present, whatever its value.
        DATracker.getInstance().trackEvent("保存图像");
        if (currentFilter != null) {
            DATracker.getInstance().trackEvent("编辑滤镜:" + currentFilter.getFilterTable().name);
        }
        if (editDocument != null && editDocument.hasContent()) {
            Element rootElement = editDocument.getRootElement();
            if (currentFilter != null) {
                // 100 is the baseline strength from createDocument, so only a changed strength is
                // logged.
                if (100 != currentFilter.getValue()) {
                    DATracker.getInstance().trackEvent("滤镜强度");
                }
            }
            if (rootElement.element("TEMPERATURE") != null) {
                DATracker.getInstance().trackEvent("色温");
            }
            if (rootElement.element("SATURATION") != null) {
                DATracker.getInstance().trackEvent("饱和度");
            }
            if (rootElement.element("EXPOSURE") != null) {
                DATracker.getInstance().trackEvent("亮度");
            }
            if (rootElement.element("CONTRAST") != null) {
                DATracker.getInstance().trackEvent("对比度");
            }
            if (rootElement.element("CLARITY") != null) {
                DATracker.getInstance().trackEvent("清晰度");
            }
            if (rootElement.element("SHARPNESS") != null) {
                DATracker.getInstance().trackEvent("锐度");
            }
            if (rootElement.element("GRAIN") != null) {
                DATracker.getInstance().trackEvent("噪点");
            }
            if (rootElement.element("VIGNETTE") != null) {
                DATracker.getInstance().trackEvent("暗角");
            }
            // HIGHLIGHT and DARKNESS log detail and color as separate events, depending on which
            // attributes the element carries.
            if (rootElement.element("HIGHLIGHT") != null) {
                if (rootElement.element("HIGHLIGHT").attribute("ratio") != null) {
                    DATracker.getInstance().trackEvent("高光细节");
                }
                if (rootElement.element("HIGHLIGHT").attribute("colortype") != null) {
                    DATracker.getInstance().trackEvent("高光颜色");
                }
            }
            if (rootElement.element("DARKNESS") != null) {
                if (rootElement.element("DARKNESS").attribute("ratio") != null) {
                    DATracker.getInstance().trackEvent("暗部细节");
                }
                if (rootElement.element("DARKNESS").attribute("colortype") != null) {
                    DATracker.getInstance().trackEvent("暗部颜色");
                }
            }
            if (rootElement.element("FADE") != null) {
                DATracker.getInstance().trackEvent("褪色");
            }
        }

        // Each placed sticker logs its series name joined with its sticker name, so repeated
        // stickers log repeatedly.
        for (StickerView sticker: stickerOverlay.getmStickerList()){
            DATracker.getInstance().trackEvent(sticker.getSeriesName() + sticker.getStickerName());
        }
    }
}
