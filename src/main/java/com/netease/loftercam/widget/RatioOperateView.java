/*
 * Panel of three aspect-ratio buttons that report clicks to a single ItemClickListener as fixed
 * positions 0, 1 and 2. Each constructor inflates the layout, and onFinishInflate finds the
 * buttons; the code constructor calls it directly. Because of that, setRatioItemClickListener
 * works only after binding, and calling it again replaces the previous listeners on all three
 * buttons.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.loftercam.callback.ItemClickListener;
import com.netease.ttsbk.activity.R;

public class RatioOperateView extends LinearLayout {

    private ImageView oneToOneButton, threeToFourButton, fourToThreeButton;

    public RatioOperateView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_ratio_operate, this);
        // A view built in code gets no framework onFinishInflate call, so it is made here; without
        // it the button fields stay null.
        onFinishInflate();
    }

    public RatioOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_ratio_operate, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        oneToOneButton = (ImageView) findViewById(R.id.ratio_1v1_btn);
        threeToFourButton = (ImageView) findViewById(R.id.ratio_3v4_btn);
        fourToThreeButton = (ImageView) findViewById(R.id.ratio_4v3_btn);
    }

    /**
     * Wraps the listener in one click handler per button, mapping the 1:1 button to 0, the 3:4
     * button to 1 and the 4:3 button to 2. The handlers keep a reference to the listener passed
     * here.
     */
    public void setRatioItemClickListener(final ItemClickListener listener){
        oneToOneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check runs on every click, so a null listener leaves the buttons
                // clickable but without effect.
                if (listener!= null){
                    listener.onItemClick(view,0);
                }
            }
        });

        threeToFourButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!= null){
                    listener.onItemClick(view,1);
                }
            }
        });

        fourToThreeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!= null){
                    listener.onItemClick(view,2);
                }
            }
        });
    }
}
