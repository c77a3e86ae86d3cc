/*
 * Panel that pairs a StartPointSeekBar with cancel and OK buttons and a caption, passing range,
 * value and listener calls straight to the bar. Each time onFinishInflate binds the views it
 * resets the bar's range to 0..100; a later setRange overrides that. The code constructor calls
 * onFinishInflate itself so the fields exist before any setter runs.
 */
package com.netease.loftercam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.ttsbk.activity.R;

public class SingleSeekbarOperateView extends LinearLayout {

    private StartPointSeekBar seekBar;
    private ImageView cancelButton, okButton;
    private TextView detailText;

    public SingleSeekbarOperateView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_single_seekbar_operate, this);
        // Needed so the seek bar and buttons are bound before the setters; no inflater does this
        // for a view created in code.
        onFinishInflate();
    }

    public SingleSeekbarOperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_single_seekbar_operate, this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        seekBar = (StartPointSeekBar) findViewById(R.id.single_seekbar);
        // A minimum of 0 makes the bar fill from its left end. Calling setRange later with a
        // nonzero minimum switches it to fill from the position of value 0.
        seekBar.setRange(0, 100);

        cancelButton = (ImageView) findViewById(R.id.single_seekbar_cancel_btn);
        okButton = (ImageView) findViewById(R.id.single_seekbar_ok_btn);
        detailText = (TextView) findViewById(R.id.single_seekbar_detail_text);
    }

    public void setSingleSeekbarListener(final StartPointSeekBar.SeekBarListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    public void setRange(int min, int max) {
        seekBar.setRange(min, max);
    }

    public void setSingleSeekbarValue(int value) {
        // Takes a value inside the current range, not a percentage: with range -100..100, 0 puts
        // the thumb at the center. No listener is notified.
        seekBar.setProcessValue(value);
    }

    public void setSingleSeekbarCancelListener(OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setSingleSeekbarOkListener(OnClickListener listener){
        okButton.setOnClickListener(listener);
    }

    public void setSingleSeekbarTextName(int textId){
        // Takes a string resource id, not literal text.
        detailText.setText(textId);
    }


}
