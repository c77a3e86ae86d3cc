/*
 * Shows the signed-in user's profile screen with avatar, account name and gender, and lets the
 * user change the avatar or gender or sign out. On creation it registers a message handler with
 * the login API factory and wires the views and dialogs. It then fills the views from the account
 * store, first refreshing user info from the server when the launching intent carries the
 * "source_login" flag. Gender edits and avatar uploads change the shared UserInfo singleton and
 * push it through UserInfoService. Sign-out sends a logout request whose returned id is matched
 * against handler messages, and a 108 or 408 message clears login state and returns to
 * SettingActivity.
 */
package com.netease.loftercam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.netease.loftercam.activity.login.account.AccountHolder;
import com.netease.loftercam.activity.login.account.LoginCleaner;
import com.netease.loftercam.activity.login.account.UserInfo;
import com.netease.loftercam.activity.login.account.UserInfoService;
import com.netease.loftercam.activity.login.account.callback.RequestCallback;
import com.netease.loftercam.activity.login.account.store.AccountStore;
import com.netease.loftercam.activity.settings.SettingActivity;
import com.netease.loftercam.share.ToastUtils;
import com.netease.loftercam.utils.AppUtils;
import com.netease.loftercam.utils.BitmapUtils;
import com.netease.loftercam.utils.FontUtils;
import com.netease.loftercam.utils.PermissionUtils;
import com.netease.loftercam.widget.CustomProgressDialog;
import com.netease.loftercam.widget.GenderChooserDialog;
import com.netease.loftercam.widget.HeadImgSourceDialog;
import com.netease.loginapi.NELoginAPIFactory;
import com.netease.ttsbk.activity.R;

/**
 * Serves as the single click listener for the head icon row, gender row, sign-out text and back
 * arrow; onClick dispatches on the view id.
 */
public class ProfileActivity extends Activity implements View.OnClickListener{

    private static final String TAG = ProfileActivity.class.getSimpleName();

    private ImageView headIcon;
    private TextView accountText;
    private TextView gendersText;
    private RelativeLayout headIconLayout; //头像选择
    private RelativeLayout gendersLayout;  //性别选择
    private TextView signOutView;
    private ImageView returnButton;

    private GenderChooserDialog genderDialog;
    private HeadImgSourceDialog photoDialog;
    private CustomProgressDialog loadingDialog; //进度条

    /**
     * Set to true in onDestroy; the handler and several network callbacks check it before touching
     * views or dialogs, since replies can arrive after the screen is torn down.
     */
    private boolean destroyed = false;
    /**
     * Holds the id returned by the latest requestLogout call and stays 0 until the user signs out;
     * 501 and 502 messages whose arg2 differs from it raise no toast.
     */
    private int logoutRequestId = 0;


    /**
     * 消息回调。
     */
    Handler handler = new Handler(new Handler.Callback() {
        // Receives messages from the login API once onCreate registers it; it returns true for
        // every message and does nothing once destroyed is set.
        @Override
        public boolean handleMessage(Message msg) {
            if(!destroyed)
            switch (msg.what){
                case 501: //登出请求的网络错误
                    // arg2 carries the request id: if logout returned 7, a 501 with arg2 7 shows
                    // the network toast, while a 501 with arg2 3 is dropped.
                    if(msg.arg2==logoutRequestId){
                        Toast.makeText(ProfileActivity.this, R.string.tip_network_err, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 502: //登出请求的请求错误
                    if(msg.arg2==logoutRequestId){
                        Toast.makeText(ProfileActivity.this, R.string.tip_request_err, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // No request-id check here: an arg1 of -1 shows the network error text, any other
                // arg1 is shown as its number, and both cases then clear the local login and
                // leave.
                case 408:
                    if(msg.arg1==-1){
                        Toast.makeText(ProfileActivity.this, R.string.tip_network_err, Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(ProfileActivity.this, msg.arg1+"", Toast.LENGTH_SHORT).show();
                    }
                    logoutAndExit();
                    break;
                case 108: //登出成功
                    Log.i(TAG,"logout success");
                    // Success takes the same exit path as 408: clear stored login state, then open
                    // settings and finish.
                    logoutAndExit();
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Registration has to happen before any logout request, because logout results arrive only
        // through this handler; onDestroy removes it again.
        NELoginAPIFactory.getInstance().registerHandler(handler);

        initViews();

        bindListeners();

        //恢复用户信息
        if(getIntent().getBooleanExtra("source_login", false)){
            //重新去服务器加载信息
            UserInfoService.fetchUserInfo(new RequestCallback() {
                @Override
                public void onNetError(Exception exception) {
                    // On a network or server failure the screen still shows whatever the local
                    // store holds, rather than staying empty.
                    if (!destroyed) loadProfile();
                }

                @Override
                public void onSuccess() {

                    // OAuth extras are merged only after a successful fetch, so applyOauthInfo
                    // fills avatar and gender only where they are still null after the refresh.
                    if(getIntent().getBooleanExtra("oauth",false)) {
                        applyOauthInfo();
                    }
                    //加载用户信息
                    loadProfile();
                }

                @Override
                public void onFailure() {
                    Log.e(TAG, "获取用户信息失败！");
                    if (!destroyed) loadProfile();
                }
            });
        }else {
            //加载用户信息
            loadProfile();
        }


    }

    /**
     * 初始化控件，初始化数据
     */
    private void initViews() {
        headIcon = (ImageView) findViewById(R.id.iv_head_show);
        accountText = (TextView) findViewById(R.id.tv_profile_account);
        gendersText = (TextView) findViewById(R.id.tv_genders_show);
        headIconLayout = (RelativeLayout) findViewById(R.id.rl_head_icon);
        gendersLayout = (RelativeLayout) findViewById(R.id.rl_genders);
        signOutView = (TextView) findViewById(R.id.tv_sign_out);
        returnButton = (ImageView) findViewById(R.id.iv_base_return_btn);
        TextView titleName = (TextView) findViewById(R.id.tv_base_title_name);
        titleName.setText("我");

        //inital the photoDialog
        photoDialog = new HeadImgSourceDialog(this,android.R.style.Theme);
        //initial the genderDialog
        genderDialog = new GenderChooserDialog(this, android.R.style.Theme);
        //初始化加载中的进度条
        loadingDialog = new CustomProgressDialog(this, R.style.dialog);
        loadingDialog.setMessage("正在设置,请稍后...");
        // Being cancelable lets the user close the spinner with back during an avatar upload; the
        // upload callbacks still call dismiss later.
        loadingDialog.setCancelable(true);

    }

    /**
     * bindListeners.
     */
    private void bindListeners() {
        // All four views share this activity's onClick.
        headIconLayout.setOnClickListener(this);
        gendersLayout.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        signOutView.setOnClickListener(this);

        // onClick dims the window to 0.4 when a dialog opens; canceling a dialog restores full
        // opacity.
        genderDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                //设置屏幕亮度为不透明
                setWindowAlpha(1.0f);
            }
        });

        photoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                //设置屏幕亮度为不透明
                setWindowAlpha(1.0f);
            }
        });

        // The label and UserInfo are changed before the upload; on any error the store is reloaded
        // and the label reset from the reloaded gender, undoing the change on screen.
        genderDialog.setGenderListener(new GenderChooserDialog.OnGenderSelectedListener() {
            @Override
            public void onGenderSelected(String gender) {
                //设置性别
                gendersText.setText(gender);
                genderDialog.dismiss();
                // Stored as a code, for example 女 becomes "1".
                UserInfo.getInstance().setGender(genderToCode(gender));

                //上传更新后的用户信息
                UserInfoService.updateUserInfo(new RequestCallback() {
                    @Override
                    public void onNetError(Exception exception) {
                        ToastUtils.show(ProfileActivity.this,"网络状态不佳,请重试");
                        // Reloading and then reading UserInfo follows the same order loadProfile
                        // uses to pick up the saved values instead of the unsent one.
                        AccountStore.getInstance().reload();
                        gendersText.setText(codeToGender(UserInfo.getInstance().getGender()));
                    }

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure() {
                        ToastUtils.show(ProfileActivity.this,"设置失败,请重试");
                        AccountStore.getInstance().reload();
                        gendersText.setText(codeToGender(UserInfo.getInstance().getGender()));
                    }
                });
            }
        });

        photoDialog.setSourceListener(new HeadImgSourceDialog.OnHeadImgSourceListener() {
            @Override
            public void onSourceSelected(int position) {

                // Position 0 is the camera and 1 the gallery; any other position only closes the
                // dialog.
                switch (position){
                    case 0: //拍照
                        // Without camera permission a request with code 2 is made, and
                        // onRequestPermissionsResult opens the camera once it is granted.
                        if(PermissionUtils.hasPermission(ProfileActivity.this, "android.permission.CAMERA")){
                            openCamera();
                        }else{
                            ActivityCompat.requestPermissions(ProfileActivity.this, new String[]{"android.permission.CAMERA"},2);
                        }

                        break;
                    case 1: //去相册选取
                        Intent getImage = new Intent();
                        getImage.setType("image/*");
                        getImage.setAction(Intent.ACTION_GET_CONTENT);
                        // Request code 1 routes the result to the gallery branch of
                        // onActivityResult.
                        startActivityForResult(getImage, 1);
                        break;
                }
                photoDialog.dismiss();
            }
        });
    }

    /**
     * 性别转码，将性别中文转成代码
     * @return
     */
    private String genderToCode(String gender) {
        String code;
        //性别转码：0代表男，1代表女，2代表未知
        switch(gender){
            case "女": code = "1";break;
            case "男": code = "0";break;
            // Unknown text and any unmatched label fall through to "2"; a switch on a String
            // throws NullPointerException for null, so callers pass a label.
            case "未知":
            default: code = "2";break;
        }

        return code;
    }


    //加载用户信息
    private void loadProfile(){
        // The store is reloaded before the three reads so UserInfo reflects the saved account
        // rather than older in-memory values.
        AccountStore.getInstance().reload();

        String gender = UserInfo.getInstance().getGender();
        String avatarUrl = UserInfo.getInstance().getAvatar();
        String userName = UserInfo.getInstance().getAccountName();

        // The default head icon is shown while Glide loads the avatar URL.
        Glide.with(this).load(avatarUrl).placeholder(R.drawable.settings_head_icon).into(headIcon);
        gendersText.setText(codeToGender(gender));
        accountText.setText(userName);
    }

    /**
     * 性别转码,把性别字符转成中文
     * @param code
     */
    private String codeToGender(String code) {
        // Null and unmatched codes both give an empty label: "1" gives 女, while "5" gives "".
        String gender = "";
        if(code==null){
            gender = "";
        }else
        switch (code){
            case "0":gender = "男";break;
            case "1":gender = "女";break;
            case "2":gender = "未知";break;
        }
        return gender;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled camera or picker, leaves the
        // profile untouched.
        if(resultCode == RESULT_OK){
            //开始进度条
            String avatarFile = null;
            // The spinner is shown before branching, so every path has to dismiss it: the
            // null-bitmap branch below, or the upload and follow-up fetch callbacks.
            loadingDialog.show();

            // The account name is read here because toAvatarFile takes it along with the bitmap.
            AccountStore.getInstance().reload();
            //获取用户账号
            String accountName = UserInfo.getInstance().getAccountName();

            switch(requestCode){
                case 0: //获取相机回来的图片

                    Bundle extras = data.getExtras();
                    // With no output URI given, the camera returns its picture as a small bitmap
                    // in the "data" extra.
                    Bitmap headImage = (Bitmap) extras.get("data");
                    if(headImage != null){
                        avatarFile = AppUtils.toAvatarFile(headImage, accountName);
                    }else{
                        loadingDialog.dismiss();
                        ToastUtils.show(this,"设置失败,请重试");
                    }

                    break;
                case 1: //获取相册回来的图片
                    Uri selectedImage = data.getData();
                    String path = AppUtils.getPathFromUri(this,selectedImage);
                    // Gallery images are decoded through compressFromPath with 600 and 800 as
                    // arguments before being written as the avatar file.
                    Bitmap bitmapFromPath = BitmapUtils.compressFromPath(path,600,800);
                    avatarFile = AppUtils.toAvatarFile(bitmapFromPath, accountName);
                    break;
            }

            // avatarFile stays null when the camera gave no bitmap, and then nothing is uploaded.
            if(avatarFile != null){
                //上传头像
                UserInfoService.uploadAvatar(this, avatarFile, new RequestCallback() {
                    @Override
                    public void onNetError(Exception exception) {
                        loadingDialog.dismiss();
                        Log.e("ProfileActivity","onNetError");
                        ToastUtils.show(ProfileActivity.this,"网络状态不佳,请重试");
                    }

                    @Override
                    public void onSuccess() {
                        // The spinner stays up after this toast until the follow-up fetch reports
                        // back.
                        Toast.makeText(ProfileActivity.this,"设置成功",Toast.LENGTH_SHORT).show();

                        //重新读取账号信息
                        UserInfoService.fetchUserInfo(new RequestCallback() {
                            @Override
                            public void onNetError(Exception exception) {
                                if (!destroyed){
                                    loadingDialog.dismiss();
                                }
                            }

                            @Override
                            public void onSuccess() {
                                // After a successful fetch the store is reloaded and the new
                                // avatar URL is loaded into the header image.
                                if (!destroyed){
                                    loadingDialog.dismiss();
                                    AccountStore.getInstance().reload();
                                    Glide.with(ProfileActivity.this).load(UserInfo.getInstance().getAvatar()).into(headIcon);
                                }
                            }

                            @Override
                            public void onFailure() {
                                if (!destroyed){
                                    loadingDialog.dismiss();
                                }
                            }
                        });

                    }

                    @Override
                    public void onFailure() {
                        loadingDialog.dismiss();
                        Log.e("ProfileActivity","onFailure");
                        ToastUtils.show(ProfileActivity.this,"设置失败,请重试");
                    }
                });
            }

        }
    }

    /**
     * 第三方授权登录后，用授权信息补全昵称、头像和性别。
     */
    private void applyOauthInfo(){
        String oauthName = getIntent().getStringExtra("oauth_name");

        AccountStore.getInstance().reload();
        // Avatar and gender from the provider fill only gaps, so values already on the account are
        // kept, while the name is always overwritten.
        if(UserInfo.getInstance().getAvatar() == null){
            String oauthAvatar = getIntent().getStringExtra("oauth_avatar");
            UserInfo.getInstance().setAvatarUrl(oauthAvatar);
            // The URL is also sent to the server with a null callback, so its outcome is not
            // reported here.
            UserInfoService.uploadAvatarUrl(oauthAvatar,this,null);
        }

        if(UserInfo.getInstance().getGender() == null){
            String oauthGender = getIntent().getStringExtra("oauth_gender");
            UserInfo.getInstance().setGender(oauthGender);
        }

        UserInfo.getInstance().setName(oauthName);
        // Persisting the merged UserInfo lets the reload in loadProfile return these values.
        AccountStore.getInstance().saveAccount(UserInfo.getInstance());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 2:
                //判断是否获取授权
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    openCamera();
                }else{
                    // A denial shows the warning dialog, and dismissing that dialog finishes this
                    // activity.
                    showPermissionDenied();
                }

                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG,"onDestroy");
        super.onDestroy();
        // The flag is set before the dialogs and handler are torn down, so callbacks that check it
        // skip their UI work.
        destroyed = true;
        if (genderDialog != null)
            genderDialog.dismiss();
        if (photoDialog != null)
            photoDialog.dismiss();

        // Unregistering comes before the field is nulled, so the login API stops posting to it.
        NELoginAPIFactory.getInstance().removeHandler(handler);

        if (handler!=null){
            // Passing null drops every queued callback and message.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        System.gc();//清gc
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_head_icon:
                photoDialog.show();
                // Dims the screen behind the dialog; the cancel listeners set the alpha back to
                // 1.0.
                setWindowAlpha(0.4f);
                break;

            case R.id.rl_genders:
                genderDialog.show();
                setWindowAlpha(0.4f);
                break;

            case R.id.tv_sign_out:
                //退出登录
                logout();
                break;

            case R.id.iv_base_return_btn:
                // The back arrow starts SettingActivity explicitly instead of only finishing.
                startActivity(new Intent(ProfileActivity.this, SettingActivity.class));
                finish();
                break;
        }
    }

    /**
     * 设置窗口透明度
     */
    private void setWindowAlpha(float alpha){
        // Window alpha runs from 0 (invisible) to 1 (opaque); this screen uses 0.4 while a chooser
        // dialog is open.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    /**
     * 调用相机
     */
    private void openCamera() {
        Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app can handle image capture, and then the tap does
        // nothing.
        if(takePictureIntent.resolveActivity(getPackageManager()) != null){
            //开启相机
            startActivityForResult(takePictureIntent,0);
        }
    }

    /**
     * 弹出授权警告弹窗
     */
    private void showPermissionDenied(){

        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_camera_authority_warning,null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this,R.style.dialog).create();
        // Zero spacing on all four sides lets the inflated layout fill the dialog.
        alertDialog.setView(dialogView,0,0,0,0);
        alertDialog.show();

        TextView confirm = (TextView) dialogView.findViewById(R.id.tvKnow);
        TextView warning0 = (TextView) dialogView.findViewById(R.id.tvAuthorityWarning) ;
        TextView warning1 = (TextView) dialogView.findViewById(R.id.tvAuthorityWarning1);
        //设置字体
        FontUtils.applyFont(this,"fonts/tiny0ypK6U.ttf", warning0);
        FontUtils.applyFont(this,"fonts/tiny0ypK6U.ttf", warning1);
        FontUtils.applyFont(this,"fonts/tiny0ypK6U.ttf", confirm);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Any dismissal, by the button or otherwise, closes the profile screen as well.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ProfileActivity.this.finish();
            }
        });
    }


    private void logout() {
        // Only stores the id; the outcome comes back later as a handler message, 108 on success.
        logoutRequestId = NELoginAPIFactory.getInstance().requestLogout();
    }

    private void logoutAndExit() {
        // Clears stored login info and marks the holder logged out, then saves the holder so the
        // logged-out state persists before settings opens.
        LoginCleaner.clearLoginInfo();
        AccountHolder.getInstance().setLoggedIn(false);

        AccountStore.getInstance().saveAccount(AccountHolder.getInstance());

        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
        finish();
    }

}
