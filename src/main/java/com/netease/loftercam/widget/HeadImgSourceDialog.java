/*
 * Lets the user pick where a head image comes from. The constructor inflates the layout, sets it
 * as content, then binds clicks on the three text views it found. The two source entries report an
 * int to the registered listener and cancel the dialog, while the cancel entry only cancels.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.ttsbk.activity.R;

/**
 * 图片来源AlertDialog
 */

public class HeadImgSourceDialog extends BaseChoiceDialog {

    private TextView takePhotosView;
    private TextView fromGalleryView;
    private TextView cancelView;

    private OnHeadImgSourceListener sourceListener;

    public HeadImgSourceDialog(Context context, int themeResId) {
        super(context, themeResId);

        inflateView(context);

        bindClickListeners();
    }

    /**
     * Source codes: 0 comes from the view bound to tv_take_photos and 1 from tv_from_gallery, so
     * callers must map them the same way. Without a listener those two entries do nothing and the
     * dialog stays open.
     */
    private void bindClickListeners() {
        takePhotosView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sourceListener != null) {
                    sourceListener.onSourceSelected(0);
                    cancel();
                }
            }
        });

        fromGalleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sourceListener != null) {
                    sourceListener.onSourceSelected(1);
                    cancel();
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    private void inflateView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_window_head_img_chosen, null);
        takePhotosView = (TextView)view.findViewById(R.id.tv_take_photos);
        fromGalleryView = (TextView)view.findViewById(R.id.tv_from_gallery);
        cancelView = (TextView)view.findViewById(R.id.tv_img_source_cancel);

        setContentView(view);
    }

    /**
     * Takes effect for the next click, because each handler reads the field when it fires.
     */
    public void setSourceListener(OnHeadImgSourceListener sourceListener) {
        this.sourceListener = sourceListener;
    }

    public interface OnHeadImgSourceListener {
        void onSourceSelected(int source);
    }
}
