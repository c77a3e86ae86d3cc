/*
 * Lets the user pick the saved-image quality among 2048, 1280 and 800, stored as an int under
 * "save_quality" in private preferences of the same name. initViews reads the stored value to tick
 * one row, and each tap moves the tick and stages the value in a shared editor. The editor is
 * committed only when leaving through the back arrow or the back key. The back arrow also reports
 * the choice to DATracker, which is resumed and closed with the activity's resume and pause.
 */
package com.netease.loftercam.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.loftercam.utils.FontUtils;
import com.netease.loftercam.utils.StatusBarUtils;
import com.netease.mobidroid.DATracker;
import com.netease.ttsbk.activity.R;

public class SaveQualityActivity extends Activity implements View.OnClickListener {
    private ImageView backButton;
    private RelativeLayout highDefinitionLayout;
    private RelativeLayout ordinaryLayout;
    private RelativeLayout generalLayout;
    private ImageView hdCheck;
    private ImageView ordinaryCheck;
    private ImageView generalCheck;

    /**
     * Opened in initViews and kept for the activity's life, so taps only stage edits until an exit
     * path commits them.
     */
    private SharedPreferences.Editor editor;
    /**
     * Defaults to the HD label; the back arrow replaces it only when the 1280 or 800 tick is
     * visible.
     */
    private String qualityLabel = "2048px";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_quality);
        backButton = (ImageView) findViewById(R.id.ivSaveQualityBack);
        highDefinitionLayout = (RelativeLayout) findViewById(R.id.rlHighDefinition);
        ordinaryLayout = (RelativeLayout) findViewById(R.id.rlOrdinary);
        generalLayout = (RelativeLayout) findViewById(R.id.rlGeneral);
        hdCheck = (ImageView) findViewById(R.id.ivHDCheck);
        ordinaryCheck = (ImageView) findViewById(R.id.ivOrdinaryCheck);
        generalCheck = (ImageView) findViewById(R.id.ivGeneralCheck);

        //为顶部状态栏着色
        StatusBarUtils.applyStatusBar(this);

        // initViews runs before bindClicks, so the editor exists before any tap uses it.
        initViews();
        bindClicks();

    }

    //绑定监听
    private void bindClicks() {
        backButton.setOnClickListener(this);
        highDefinitionLayout.setOnClickListener(this);
        ordinaryLayout.setOnClickListener(this);
        generalLayout.setOnClickListener(this);
    }

    //初始化UI
    private void initViews(){

        TextView tvHD = (TextView) this.findViewById(R.id.tvHD);
        TextView tvOrdinary = (TextView) this.findViewById(R.id.tvOrdinary);
        TextView tvGeneral = (TextView) this.findViewById(R.id.tvGeneral);
        TextView tvTitle = (TextView) this.findViewById(R.id.tvSaveQualityTitle);

        FontUtils.applyFont(this,"fonts/tiny0ypK6U.ttf",tvHD);
        FontUtils.applyFont(this,"fonts/tiny0ypK6U.ttf",tvOrdinary);
        FontUtils.applyFont(this,"fonts/tiny0ypK6U.ttf",tvGeneral);
        FontUtils.applyFont(this,"fonts/tiny0ypK6U.ttf",tvTitle);

        //获取配置
        SharedPreferences preferences = this.getSharedPreferences("save_quality", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // A missing preference reads as 2048, so HD is ticked on the first visit; a stored value
        // outside the three cases ticks nothing.
        int savedQuality = preferences.getInt("save_quality", 2048);
        //显示选择的清晰度
        switch (savedQuality){
            case 2048:
                hdCheck.setVisibility(View.VISIBLE);
                break;
            case 1280:
                ordinaryCheck.setVisibility(View.VISIBLE);
                break;
            case 800:
                generalCheck.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        DATracker.getInstance().resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DATracker.getInstance().close();
    }

    //隐藏所有选择符号
    private void hideAllChecks(){
        hdCheck.setVisibility(View.GONE);
        ordinaryCheck.setVisibility(View.GONE);
        generalCheck.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if(v == highDefinitionLayout){
            this.hideAllChecks();
            hdCheck.setVisibility(View.VISIBLE);
            // putInt only stages the value; nothing is written until commit.
            editor.putInt("save_quality",2048);
        }else if(v == ordinaryLayout){
            this.hideAllChecks();
            ordinaryCheck.setVisibility(View.VISIBLE);
            editor.putInt("save_quality",1280);
        }else if(v == generalLayout){
            this.hideAllChecks();
            generalCheck.setVisibility(View.VISIBLE);
            editor.putInt("save_quality",800);
        }else if(v == backButton){
            //当前被选清晰度
            if(ordinaryCheck.getVisibility() == View.VISIBLE){
                // The label follows whichever tick is visible: with 800 ticked it becomes "800px".
                qualityLabel =  "1280px";
            }else if(generalCheck.getVisibility() == View.VISIBLE){
                qualityLabel = "800px";
            }
            DATracker.getInstance().trackEvent("保存画质为 "+qualityLabel);
            // commit writes the staged choice synchronously before the screen closes.
            editor.commit();
            this.finish();
        }
    }

    /**
     * 添加返回事件，结束当前Activity
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //判断keyCode是否是返回事件
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // The back key commits the staged choice but tracks no event, unlike the back arrow.
            editor.commit();
            SaveQualityActivity.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
