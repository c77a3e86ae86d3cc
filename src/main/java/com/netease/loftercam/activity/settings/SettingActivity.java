/*
 * Settings screen that stores the camera sound switch in the default SharedPreferences under
 * "camera_sound", shows the signed-in user's avatar and name, and opens other screens on tap. Font
 * styling, the version label and the update check are handed to a SettingContract.Presenter, which
 * calls back into this activity through showLoading and hideLoading. onCreate builds the presenter
 * before initViews, because initViews already calls it for fonts and the version name. The header
 * is refreshed in onStart rather than onCreate, so it also updates on returning from login or
 * profile screens.
 */
package com.netease.loftercam.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.loftercam.activity.FeedbackActivity;
import com.netease.loftercam.activity.MainActivity;
import com.netease.loftercam.activity.ProfileActivity;
import com.netease.loftercam.activity.SaveQualityActivity;
import com.netease.loftercam.activity.ShareLoginActivity;
import com.netease.loftercam.activity.login.LoginActivity;
import com.netease.loftercam.activity.login.account.AccountHolder;
import com.netease.loftercam.activity.login.account.LoginCleaner;
import com.netease.loftercam.activity.login.account.UserInfo;
import com.netease.loftercam.activity.login.api.account.AccountManager;
import com.netease.loftercam.utils.StatusBarUtils;
import com.netease.loftercam.widget.CustomProgressDialog;
import com.netease.loginapi.NELoginAPIFactory;
import com.netease.ttsbk.activity.R;

import java.util.List;

/**
 * Implements View2 so the presenter can drive the loading dialog and register itself through
 * setPresenter.
 */
public class SettingActivity extends Activity implements View.OnClickListener, SettingContract.View2 {
    private static final String TAG = SettingActivity.class.getSimpleName();
    private ImageView backButton;
    private CheckBox soundCheckBox;
    private RelativeLayout loginLayout;
    private RelativeLayout saveQualityLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout checkUpdateLayout;
    private ImageView loginAvatar;
    private TextView loginText;
    /**
     * Created once in initViews and reused by the checkbox listener, the back button and the back
     * key.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Built in initViews and shown only while an update check runs.
     */
    private CustomProgressDialog loadingDialog;
    /**
     * Set twice with the same object: once by SettingPresenter's constructor through setPresenter,
     * then by the assignment in onCreate.
     */
    private SettingContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        StatusBarUtils.applyStatusBar(this);
        // Must run before initViews, which calls presenter.applyFont and presenter.getVersionName.
        presenter = new SettingPresenter(this);
        initViews();
        bindListeners();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.ivSettingBack);
        loginAvatar = (ImageView) findViewById(R.id.iv_login);
        loginText = (TextView) findViewById(R.id.tv_login);

        saveQualityLayout = (RelativeLayout) findViewById(R.id.rlSaveQuality);
        feedbackLayout = (RelativeLayout) findViewById(R.id.rlFeedback);
        checkUpdateLayout = (RelativeLayout) findViewById(R.id.rlCheckForUpdate);
        soundCheckBox = (CheckBox) findViewById(R.id.cbSoundCheck);
        loginLayout = (RelativeLayout) findViewById(R.id.rl_login);

        TextView versionName = (TextView) findViewById(R.id.tvVersionName);

        TextView settingTitle = (TextView) findViewById(R.id.tvSettingTitle);
        TextView cameraSetting = (TextView) findViewById(R.id.tvCameraSetting);
        TextView cameraSound = (TextView) findViewById(R.id.tvCameraSound);
        TextView others = (TextView) findViewById(R.id.tvOthers);
        TextView feedback = (TextView) findViewById(R.id.tvFeedback);
        TextView checkUpdate = (TextView) findViewById(R.id.tvCheckUpdate);
        TextView saveQuality = (TextView) findViewById(R.id.save_quality);
        TextView saveSettings = (TextView) findViewById(R.id.save_settings);
        TextView copyrightStatement = (TextView) findViewById(R.id.tvCopyrightStatement);

        // Includes loginText, so the login prompt and the account name set later in onStart use
        // the same font as the other labels.
        TextView[] textViews = new TextView[] {settingTitle, versionName, loginText, saveSettings, saveQuality, others,
                feedback, checkUpdate, copyrightStatement, cameraSetting, cameraSound};
        presenter.applyFont(this, textViews);

        // init sound setting state:on/off
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // One editor is kept for the whole screen. Sound changes are written by apply() as soon as
        // the box is toggled.
        prefsEditor = prefs.edit();
        // Defaults to false, so the sound is off until the user turns it on.
        boolean soundEnabled = prefs.getBoolean("camera_sound", false);
        if (soundEnabled) {
            soundCheckBox.setChecked(true);
        } else {
            soundCheckBox.setChecked(false);
        }

        // getVersionName returns null if the package lookup fails; string concatenation then shows
        // the label followed by the text "null".
        versionName.setText("版本: " + presenter.getVersionName(this));

        loadingDialog = new CustomProgressDialog(this, R.style.dialog);
        loadingDialog.setMessage("检查更新中...");
        // Cancelable, so the user can close the dialog with back while the check is still running.
        loadingDialog.setCancelable(true);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        saveQualityLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
        loginLayout.setOnClickListener(this);

        // The listener is attached after initViews has set the initial checked state, so restoring
        // the saved value writes nothing.
        soundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefsEditor.putBoolean("camera_sound", isChecked).apply();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Three outcomes: logged out clears stored login data and shows the default header; not
        // logged out but with no logged-in account leaves the header as it was; logged in loads
        // the avatar and account name.
        if (!AccountManager.getInstance().isLoggedOut()) {
            AccountManager.getInstance().loadAccount();
            if (AccountHolder.getInstance().isLoggedIn()) {
                AccountManager.getInstance().loadAccount();
                // The default head icon is shown until the avatar image loads, and stays if it
                // fails to load.
                Glide.with(this).load(UserInfo.getInstance().getAvatar()).placeholder(R.drawable.settings_head_icon)
                    .into(loginAvatar);
                loginText.setText(UserInfo.getInstance().getAccountName());
            }
        } else {
            // Resetting the header here covers a logout made on another screen, because onStart
            // runs again when this screen returns.
            LoginCleaner.clearLoginInfo();
            Glide.with(this).load(R.drawable.settings_head_icon).into(loginAvatar);
            loginText.setText(R.string.click_to_login);
        }

    }

    @Override
    public void onClick(View v) {
        // Views whose ids are not listed below fall through the switch with no action.
        switch (v.getId()) {
            case R.id.ivSettingBack:
                // Write the sound setting before leaving. The on-screen back button starts
                // MainActivity explicitly, while the hardware back key only finishes.
                prefsEditor.apply();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
                break;
            case R.id.rl_login:
                // Logged-in users go to their profile; everyone else goes to quick login when other
                // apps of the sign-in service shared their accounts on this device, else to login.
                List<String> tickets = NELoginAPIFactory.getInstance().getSharedTickets();
                if (AccountHolder.getInstance().isLoggedIn()) {
                    startActivity(new Intent(this, ProfileActivity.class));
                } else if (!tickets.isEmpty()) {
                    // The shared entries are joined with commas and the count is sent separately;
                    // for example, entries "a" and "b" give "a,b" and 2.
                    startActivity(new Intent(this, ShareLoginActivity.class)
                        .putExtra("extra_tickets", TextUtils.join(",", tickets))
                        .putExtra("extra_tickets_count", tickets.size()));
                } else {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                }
                break;
            case R.id.rlSaveQuality:
                startActivity(new Intent(getApplicationContext(), SaveQualityActivity.class));
                break;
            case R.id.rlFeedback:
                startActivity(new Intent(getApplicationContext(), FeedbackActivity.class));
                break;
            case R.id.rlCheckForUpdate:
                // The presenter shows the loading dialog first and calls hideLoading once the
                // checker answers.
                presenter.checkUpdate(this);
                break;
        }
    }

    @Override
    public void showLoading() {
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        // Guard in case this is reached before initViews has created the dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key: persist the sound setting and close without starting MainActivity. Other keys
        // get the default Activity handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            prefsEditor.apply();
            finish();
            return true;
        }
        // Returning true above consumes the back key, so the default handling never finishes the
        // activity a second time.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setPresenter(SettingContract.Presenter presenter) {
        // Called from SettingPresenter's constructor, so the view holds whichever presenter was
        // built last for it.
        this.presenter = presenter;
    }

}
