/*
 * Shows an animated guide on first launch, then hands over to MainActivity. onCreate reads a
 * boolean preference that defaults to true. When it is true, four shape images start looping
 * animations and the start button is wired up. Otherwise the activity forwards straight to
 * MainActivity and finishes. Pressing start stores false in that preference, so later launches
 * skip the guide.
 */
package com.netease.loftercam.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.netease.ttsbk.activity.R;

/**
 * 首次启动界面
 */
public class GuideNewActivity extends Activity {
	private ImageView circleImage, triangleImage, rectangularImage, curveImage, startButton;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Set to false in onCreate before the start click can read it, so the click stores false.
	 */
	private boolean firstLaunch = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_guide);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs != null) {
			firstLaunch = prefs.getBoolean("loft_guide_300", true);
		}

		if(firstLaunch){
			firstLaunch = false;
			initViews();
			startAnimations();
			bindStartClick();
		}else{
			goToMain();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clears the looping animations. The null checks cover the skipped-guide path, where the
		// views were never looked up.
		stopAnimations();
		super.onDestroy();
	}
	
	private void initViews(){
		startButton = (ImageView) findViewById(R.id.ivToStart);

		rectangularImage = (ImageView) findViewById(R.id.ivRectangular);
		circleImage = (ImageView) findViewById(R.id.ivCircle);
		triangleImage = (ImageView) findViewById(R.id.ivTriangle);
		curveImage = (ImageView) findViewById(R.id.ivCurve);
	}
	
	private void startAnimations(){
		animateView(rectangularImage, 0.1f, -1.1f, 0f, -0.1f);
		animateView(circleImage, -0.1f, 1f, 0f, -0.5f);
		animateView(curveImage, -0.1f, 1f, 0f, 0.71f);
		animateView(triangleImage, 0.1f, -1.1f, 0f, 0.42f);
	}
	
	/**
	 * Combines a ten-second spin about the view's centre with a fifteen-second linear move, both
	 * repeating forever. Positions are fractions of the parent's size. For the rectangle, x goes
	 * from 0.1 to -1.1 of the parent width, so it travels left by more than the parent's full
	 * width.
	 */
	public void animateView(ImageView child, float start, float end, float start_y, float end_y) {
		int[] location = new int[2];
		child.getLocationOnScreen(location);
		AnimationSet animationSet = new AnimationSet(true);
		//旋转动画
		RotateAnimation rotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setDuration(10000);
		rotateAnim.setRepeatCount(Animation.INFINITE);
		//平移动画
		TranslateAnimation translateAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, start,
				Animation.RELATIVE_TO_PARENT, end,
				Animation.RELATIVE_TO_PARENT, start_y,
				Animation.RELATIVE_TO_PARENT, end_y);
		translateAnim.setDuration(15000);
		translateAnim.setRepeatCount(Animation.INFINITE);
		animationSet.addAnimation(rotateAnim);
		animationSet.addAnimation(translateAnim);
		animationSet.setInterpolator(new LinearInterpolator());
		animationSet.setRepeatCount(Animation.INFINITE);
		child.startAnimation(animationSet);
	}
	
	private void stopAnimations(){
		if(circleImage != null){
			circleImage.clearAnimation();
		}
		
		if(curveImage != null){
			curveImage.clearAnimation();
		}
		
		if(rectangularImage != null){
			rectangularImage.clearAnimation();
		}
		
		if(triangleImage != null){
			triangleImage.clearAnimation();
		}
	}
	
	private void bindStartClick(){
		startButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				prefsEditor = prefs.edit();
				if (prefsEditor != null) {
					prefsEditor.putBoolean("loft_guide_300", firstLaunch);
					prefsEditor.apply();
				}
				goToMain();
			}
		});
	}
	
	/**
	 * finish() removes the guide from the back stack, so Back from MainActivity does not return
	 * here.
	 */
	private void goToMain() {
		startActivity(new Intent(GuideNewActivity.this, MainActivity.class));
		finish();
	}
}
