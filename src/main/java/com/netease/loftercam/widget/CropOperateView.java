/*
 * Builds the crop screen toolbar: two mode buttons switch between a panel of six aspect-ratio crop
 * items and a panel of four rotate and mirror items, with cancel and confirm buttons. The layout
 * is inflated into this LinearLayout, and onFinishInflate binds all children and then marks crop
 * item 0 as selected. selectedIndex is the shared state: setSelection resets all six crop items to
 * their normal icon and grey label, then gives the chosen one its pressed icon and green label.
 * The public setters install click wrappers that update the highlight or the visible panel before
 * forwarding to the caller, passing crop items as indexes 0 to 5 and rotate items as 0 to 3.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.loftercam.callback.ItemClickListener;
import com.netease.loftercam.utils.ViewAnimHelper;
import com.netease.ttsbk.activity.R;

/**
 * 裁剪页面工具栏视图
 */
public class CropOperateView extends LinearLayout {
    //选中颜色
    private static final int SELECTED_COLOR = 0xFF14C77F;
    //未选中颜色
    private static final int UNSELECTED_COLOR = 0xFF8E9793;

    //场景
    private Context context;

    //切换到裁剪功能区域按钮
    private ImageView cropFunctionBtn;
    //切换到旋转功能区域按钮
    private ImageView rotateFunctionBtn;
    //裁剪功能区域
    private LinearLayout cropFunctionArea;
    //旋转功能区域
    private LinearLayout rotateFunctionArea;

    //6种裁剪的视图：自由、1v1、4v3、3v4、16v9 和 9v16
    private RelativeLayout cropFreeLayout;
    /**
     * Each crop item is a layout, an icon and a label, and setSelection swaps the icon resource
     * and recolours the label of the item whose index it is given.
     */
    private ImageView cropFreeImage;
    private TextView cropFreeText;
    private RelativeLayout crop1v1Layout;
    private ImageView crop1v1Image;
    private TextView crop1v1Text;
    private RelativeLayout crop4v3Layout;
    private ImageView crop4v3Image;
    private TextView crop4v3Text;
    private RelativeLayout crop3v4Layout;
    private ImageView crop3v4Image;
    private TextView crop3v4Text;
    private RelativeLayout crop16v9Layout;
    private ImageView crop16v9Image;
    private TextView crop16v9Text;
    private RelativeLayout crop9v16Layout;
    private ImageView crop9v16Image;
    private TextView crop9v16Text;

    //4种旋转视图：逆时针、顺时针、水平镜像和垂直镜像
    private RelativeLayout rotateCounterclockwiseLayout;
    /**
     * The rotate items keep only their layouts because this class never highlights them, and their
     * clicks only forward an index.
     */
    private RelativeLayout rotateClockwiseLayout;
    private RelativeLayout rotateHorizontalMirrorLayout;
    private RelativeLayout rotateVerticalMirrorLayout;

    //取消按钮
    private ImageView cropCancelBtn;
    //确认按钮
    private ImageView cropOkBtn;

    //当前选中的裁剪项索引，-1 表示尚未选中
    private int selectedIndex = -1;

    public CropOperateView(Context context) {
        super(context);
        this.context = context;
        loadView(context);
        // Called directly because Android calls onFinishInflate only for XML inflation. Without it
        // the fields stay null and no crop item starts selected.
        onFinishInflate();
    }

    public CropOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // For XML inflation the framework calls onFinishInflate after this constructor, so binding
        // and the initial selection happen then.
        loadView(context);
    }

    /**
     * 加载视图布局
     */
    private void loadView(Context context) {
        // Attaches the layout's children directly under this LinearLayout so onFinishInflate can
        // find them by id.
        LayoutInflater.from(context).inflate(R.layout.view_crop_operate, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //绑定全部控件
        cropFunctionArea = (LinearLayout) findViewById(R.id.crop_function_area);
        rotateFunctionArea = (LinearLayout) findViewById(R.id.rotate_function_area);

        cropFreeLayout = (RelativeLayout) findViewById(R.id.crop_free_layout);
        cropFreeImage = (ImageView) findViewById(R.id.crop_free_image);
        cropFreeText = (TextView) findViewById(R.id.crop_free_text);

        crop1v1Layout = (RelativeLayout) findViewById(R.id.crop_1v1_layout);
        crop1v1Image = (ImageView) findViewById(R.id.crop_1v1_image);
        crop1v1Text = (TextView) findViewById(R.id.crop_1v1_text);

        crop4v3Layout = (RelativeLayout) findViewById(R.id.crop_4v3_layout);
        crop4v3Image = (ImageView) findViewById(R.id.crop_4v3_image);
        crop4v3Text = (TextView) findViewById(R.id.crop_4v3_text);

        crop3v4Layout = (RelativeLayout) findViewById(R.id.crop_3v4_layout);
        crop3v4Image = (ImageView) findViewById(R.id.crop_3v4_image);
        crop3v4Text = (TextView) findViewById(R.id.crop_3v4_text);

        crop16v9Layout = (RelativeLayout) findViewById(R.id.crop_16v9_layout);
        crop16v9Image = (ImageView) findViewById(R.id.crop_16v9_image);
        crop16v9Text = (TextView) findViewById(R.id.crop_16v9_text);

        crop9v16Layout = (RelativeLayout) findViewById(R.id.crop_9v16_layout);
        crop9v16Image = (ImageView) findViewById(R.id.crop_9v16_image);
        crop9v16Text = (TextView) findViewById(R.id.crop_9v16_text);

        rotateCounterclockwiseLayout = (RelativeLayout) findViewById(R.id.rotate_counterclockwise_layout);
        rotateClockwiseLayout = (RelativeLayout) findViewById(R.id.rotate_clockwise_layout);
        rotateHorizontalMirrorLayout = (RelativeLayout) findViewById(R.id.rotate_horizontal_mirror_layout);
        rotateVerticalMirrorLayout = (RelativeLayout) findViewById(R.id.rotate_vertical_mirror_layout);

        // The mode buttons and the cancel and confirm buttons are bound here, but they get
        // listeners only from the public setters below.
        cropFunctionBtn = (ImageView) findViewById(R.id.crop_function_btn);
        rotateFunctionBtn = (ImageView) findViewById(R.id.rotate_function_btn);
        cropCancelBtn = (ImageView) findViewById(R.id.crop_cancel_btn);
        cropOkBtn = (ImageView) findViewById(R.id.crop_ok_btn);

        // Selecting item 0 here starts the toolbar with free crop highlighted and moves
        // selectedIndex from -1 to 0. It must come after all six crop items are bound because
        // setSelection touches every one of them.
        setSelection(0);
    }

    /**
     * 重置底部功能模块图标
     */
    private void resetModeIcons() {
        // Restores both mode buttons to their selector drawables so each click handler can then
        // mark only the active mode.
        cropFunctionBtn.setImageResource(R.drawable.icon_crop_selector);
        rotateFunctionBtn.setImageResource(R.drawable.icon_rotate_selector);
    }

    /**
     * 重置裁剪项图标
     */
    private void resetCropItems() {
        // Resets all six icons and labels whichever one was selected, so setSelection only has to
        // style the new item.
        cropFreeImage.setImageResource(R.drawable.icon_crop_free_selector);
        crop1v1Image.setImageResource(R.drawable.icon_crop_1v1_selector);
        crop4v3Image.setImageResource(R.drawable.icon_crop_4v3_selector);
        crop3v4Image.setImageResource(R.drawable.icon_crop_3v4_selector);
        crop16v9Image.setImageResource(R.drawable.icon_crop_16v9_selector);
        crop9v16Image.setImageResource(R.drawable.icon_crop_9v16_selector);

        cropFreeText.setTextColor(UNSELECTED_COLOR);
        crop1v1Text.setTextColor(UNSELECTED_COLOR);
        crop4v3Text.setTextColor(UNSELECTED_COLOR);
        crop3v4Text.setTextColor(UNSELECTED_COLOR);
        crop16v9Text.setTextColor(UNSELECTED_COLOR);
        crop9v16Text.setTextColor(UNSELECTED_COLOR);
    }

    /**
     * 设置当前选中的裁剪项
     *
     * @param index 裁剪项的索引
     */
    private void setSelection(int index) {
        // Does nothing when the index is already selected. For example, selectedIndex 2 with index
        // 2 leaves every icon and label as they are.
        if (selectedIndex != index) {
            resetCropItems();
            // Callers in this class pass only 0 to 5, and each case records its own index in
            // selectedIndex after styling the item.
            switch (index) {
                case 0: {
                    cropFreeImage.setImageResource(R.drawable.icon_crop_free_pressed);
                    cropFreeText.setTextColor(SELECTED_COLOR);
                    selectedIndex = 0;
                    break;
                }
                case 1: {
                    crop1v1Image.setImageResource(R.drawable.icon_crop_1v1_pressed);
                    crop1v1Text.setTextColor(SELECTED_COLOR);
                    selectedIndex = 1;
                    break;
                }
                case 2: {
                    crop4v3Image.setImageResource(R.drawable.icon_crop_4v3_pressed);
                    crop4v3Text.setTextColor(SELECTED_COLOR);
                    selectedIndex = 2;
                    break;
                }
                case 3: {
                    crop3v4Image.setImageResource(R.drawable.icon_crop_3v4_pressed);
                    crop3v4Text.setTextColor(SELECTED_COLOR);
                    selectedIndex = 3;
                    break;
                }
                case 4: {
                    crop16v9Image.setImageResource(R.drawable.icon_crop_16v9_pressed);
                    crop16v9Text.setTextColor(SELECTED_COLOR);
                    selectedIndex = 4;
                    break;
                }
                case 5: {
                    crop9v16Image.setImageResource(R.drawable.icon_crop_9v16_pressed);
                    crop9v16Text.setTextColor(SELECTED_COLOR);
                    selectedIndex = 5;
                    break;
                }
            }
        }
    }

    /**
     * 设置切换裁剪功能的点击事件侦听器
     */
    public void setCropListener(final OnClickListener listener) {
        cropFunctionBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both mode icons are reset before the crop icon gets its selected drawable, so
                // only one mode looks active.
                resetModeIcons();
                cropFunctionBtn.setImageResource(R.drawable.icon_crop_selected);
                // If no crop item has been selected yet, free crop is chosen so the crop panel
                // does not open with nothing highlighted.
                if (-1 == selectedIndex) {
                    setSelection(0);
                }
                // The rotate panel is hidden before the crop panel is shown, and the caller's
                // listener runs last, after the toolbar already shows crop mode.
                ViewAnimHelper.hide(context, rotateFunctionArea, 0);
                ViewAnimHelper.show(context, cropFunctionArea, 0);
                if (null != listener) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * 设置切换旋转功能的点击事件侦听器
     */
    public void setRotateListener(final OnClickListener listener) {
        rotateFunctionBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetModeIcons();
                // Works like the crop handler but leaves selectedIndex untouched, so switching
                // back to crop mode keeps the earlier aspect choice.
                rotateFunctionBtn.setImageResource(R.drawable.icon_rotate_pressed);
                ViewAnimHelper.hide(context, cropFunctionArea, 0);
                ViewAnimHelper.show(context, rotateFunctionArea, 0);
                if (null != listener) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * 设置裁剪子项的点击事件监听器
     */
    public void setCropItemClickListener(final ItemClickListener listener) {
        // Each of the six crop wrappers highlights its item before calling onItemClick with the
        // same index, 0 for cropFreeLayout through 5 for crop9v16Layout. A null listener still
        // gets the highlight.
        cropFreeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelection(0);
                if (null != listener) {
                    listener.onItemClick(v, 0);
                }
            }
        });
        crop1v1Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelection(1);
                if (null != listener) {
                    listener.onItemClick(v, 1);
                }
            }
        });
        crop4v3Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelection(2);
                if (null != listener) {
                    listener.onItemClick(v, 2);
                }
            }
        });
        crop3v4Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelection(3);
                if (null != listener) {
                    listener.onItemClick(v, 3);
                }
            }
        });
        crop16v9Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelection(4);
                if (null != listener) {
                    listener.onItemClick(v, 4);
                }
            }
        });
        crop9v16Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelection(5);
                if (null != listener) {
                    listener.onItemClick(v, 5);
                }
            }
        });
    }

    /**
     * 设置旋转子项的点击事件监听器
     */
    public void setRotateItemClickListener(final ItemClickListener listener) {
        // Rotate items keep no selection state, and each tap only forwards its index: 0 for
        // rotateCounterclockwiseLayout, 1 for rotateClockwiseLayout, 2 for
        // rotateHorizontalMirrorLayout and 3 for rotateVerticalMirrorLayout. Repeated taps on the
        // same item therefore reach the caller every time.
        rotateCounterclockwiseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onItemClick(v, 0);
                }
            }
        });
        rotateClockwiseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onItemClick(v, 1);
                }
            }
        });
        rotateHorizontalMirrorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onItemClick(v, 2);
                }
            }
        });
        rotateVerticalMirrorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onItemClick(v, 3);
                }
            }
        });
    }

    /**
     * 设置点击取消按钮的点击事件侦听器
     */
    public void setCropCancelListener(final OnClickListener listener) {
        // Wrapping the caller's listener means a null listener installs a handler that does
        // nothing on click rather than removing the click handler.
        cropCancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * 设置点击确定按钮的点击事件侦听器
     */
    public void setCropOkListener(final OnClickListener listener) {
        cropOkBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onClick(v);
                }
            }
        });
    }
}
