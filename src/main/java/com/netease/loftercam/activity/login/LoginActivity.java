/*
 * Signs the user in either with an account and password or through a QQ, WeChat or Weibo
 * authorization, then opens ProfileActivity and closes itself. The account path goes through the
 * presenter, which reports back through view methods here such as onLoginSuccess. The third-party
 * path goes through URSOauth, which needs onActivityResult forwarded to it and answers through
 * onSuccess or onError. Both paths meet in performLogin, which logs in (registering the account
 * first when the login callback asks for it) and then calls openProfile. The oauthName,
 * oauthGender and oauthAvatar fields carry the third-party profile from the channel callback to
 * openProfile, so they must be set before performLogin runs.
 */
package com.netease.loftercam.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.loftercam.activity.ProfileActivity;
import com.netease.loftercam.activity.RegisterActivity;
import com.netease.loftercam.activity.login.api.LoginApi;
import com.netease.loftercam.activity.login.api.UserSession;
import com.netease.loftercam.activity.login.api.account.AccountManager;
import com.netease.loftercam.activity.login.api.callback.LoginCallback;
import com.netease.loftercam.activity.login.api.callback.RegisterCallback;
import com.netease.loftercam.activity.login.api.callback.ThirdPartyLoginCallback;
import com.netease.loftercam.activity.login.api.callback.LoginCallback2;
import com.netease.loftercam.adapter.EmailAccountAdapter;
import com.netease.loftercam.share.ToastUtils;
import com.netease.loftercam.utils.AppUtils;
import com.netease.loftercam.utils.DisplayUtils;
import com.netease.loftercam.widget.CustomProgressDialog;
import com.netease.loginapi.expose.OauthToken;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.oauth.URSOauth;
import com.netease.oauth.expose.AuthConfig;
import com.netease.oauth.tencent.QQOauthAccessToken;
import com.netease.oauth.tencent.WechatAccessToken;
import com.netease.ttsbk.activity.R;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Acts as its own click listener, presenter view and URSOauth callback, so the buttons, the
 * presenter and the authorization flow all call back into this one instance.
 */
public class LoginActivity extends Activity implements View.OnClickListener, LoginContract.LoginView, URSAPICallback {
    private static final String TAG = LoginActivity.class.getSimpleName();

    private AutoCompleteTextView accountInput;
    private EditText passwordInput;
    private TextView loginButton;
    private TextView registerButton;
    private ImageView backButton;
    private ImageView wechatLoginButton;
    private ImageView qqLoginButton;
    private ImageView weiboLoginButton;

    /**
     * Screen height from DisplayUtils, read only to scale the dropdown offset of the account
     * suggestions.
     */
    private int screenHeight;

    private CustomProgressDialog loadingDialog;
    /**
     * One list reused for the domain-completed addresses; it is cleared and refilled on each
     * non-empty edit of the account field.
     */
    private ArrayList<String> emailSuggestions;

    private LoginContract.LoginPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The presenter is created before initViews because initViews calls
        // presenter.initTextViews.
        presenter = new LoginPresenterImpl(this);
        presenter.start();

        // initViews has to run before bindListeners, because the listeners use the views,
        // screenHeight and emailSuggestions that it assigns.
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        weiboLoginButton.setOnClickListener(this);
        wechatLoginButton.setOnClickListener(this);
        qqLoginButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Captured by the TextWatcher below, which clears and refills this same adapter on each
        // edit.
        EmailAccountAdapter adapter = new EmailAccountAdapter(this);
        accountInput.setAdapter(adapter);
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString();

                // Empty text, for example after the field is cleared, skips the whole block, so
                // the previous suggestions and dropdown are left as they are.
                if (!TextUtils.isEmpty(content)) {
                    emailSuggestions.clear();
                    adapter.clear();
                    if (content.length() > 0) {
                        // Only the part before the first @ is kept, so typing "bob@1" still yields
                        // suggestions built from "bob" with each of the three fixed domains;
                        // whatever follows the @ does not filter them.
                        if (content.contains("@")) {
                            content = content.substring(0, content.indexOf("@"));
                        }
                        Collections.addAll(emailSuggestions, content + "@126.com", content + "@163.com",
                                content + "@yeah.net");
                    }

                    adapter.setEmails(emailSuggestions);

                    // Scales an offset of 8 for a screen 1280 high to this device with integer
                    // division; a screen 1920 high gives 1920 * 8 / 1280 = 12.
                    accountInput.setDropDownVerticalOffset(screenHeight * 8 / 1280);
                    accountInput.setDropDownBackgroundDrawable(null);
                    accountInput.showDropDown();
                    // A threshold of 1 lets the view show the dropdown from the first typed
                    // character on.
                    accountInput.setThreshold(1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initViews() {
        accountInput = ((AutoCompleteTextView) findViewById(R.id.et_input_account));
        passwordInput = (EditText) findViewById(R.id.et_input_password);
        loginButton = (TextView) findViewById(R.id.tv_login);
        registerButton = (TextView) findViewById(R.id.tv_register);
        qqLoginButton = ((ImageView) findViewById(R.id.iv_qq_login));
        wechatLoginButton = ((ImageView) findViewById(R.id.iv_wechat_login));
        weiboLoginButton = ((ImageView) findViewById(R.id.iv_weibo_login));

        TextView title = ((TextView) findViewById(R.id.tv_base_title_name));
        backButton = ((ImageView) findViewById(R.id.iv_base_return_btn));
        title.setText("登录");

        // These six labels, two of them looked up only here, are handed to the presenter together
        // so it can set them up in one call.
        TextView[] textViews = new TextView[]{title, loginButton, registerButton, (TextView) findViewById(R.id
                .tv_account_show), (TextView) findViewById(R.id.tv_password_show), (TextView) findViewById(R.id
                .tv_hint)};
        presenter.initTextViews(this, textViews);

        screenHeight = DisplayUtils.getScreenHeight(this);

        emailSuggestions = new ArrayList<>();

        // Cancelable, so the user can dismiss it with back; the third-party buttons show it and
        // the URSAPICallback methods hide it.
        loadingDialog = new CustomProgressDialog(this, R.style.dialog);
        loadingDialog.setMessage("正在登录...");
        loadingDialog.setCancelable(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.setDestroyed(true);
        presenter.detach();
        System.gc();
    }

    @Override
    public void showLoading() {
        // Guards against calls that arrive before initViews has created the dialog.
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showWrongPasswordError() {
        Toast.makeText(this, R.string.tip_type_wrong_password, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPasswordError() {
        Toast.makeText(this, R.string.tip_type_passwd_err, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showNetworkError() {
        Toast.makeText(this, R.string.tip_network_err, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showRequestError() {
        Toast.makeText(this, R.string.tip_request_err, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showEmptyInputError() {
        ToastUtils.show(this, "用户名或密码为空");
    }

    @Override
    public void showInvalidEmailError() {
        ToastUtils.show(this, "邮箱格式不正确");
    }

    @Override
    public void onLoginSuccess(String account) {
        ToastUtils.show(this, "登录成功");
        performLogin(account, false);
        AccountManager.saveLoginType("Email");
    }

    // Logs in; an unregistered account is registered first and then logged in again.
    private void performLogin(final String account, final boolean isOauthLogin) {
        // A null account does nothing: no request, no message and no navigation.
        if (account != null) {
            LoginApi.loginThirdParty(account, new LoginCallback() {
                @Override
                public void onSuccess() {
                    // A direct success opens the profile without fetchProfile; only the
                    // register-then-login path refreshes user info first.
                    openProfile(isOauthLogin);
                }

                @Override
                public void onNotFound() {
                    Log.e("LoginActivity", "初次登录失败");
                    showRequestError();
                }

                @Override
                public void onRegisterRequired() {
                    // Registers the same account string and, when that succeeds, tries the login
                    // once more; a failed registration shows the generic request error.
                    LoginApi.registerAccount(account, new RegisterCallback() {
                        @Override
                        public void onRegistered() {
                            LoginApi.loginThirdParty(account, new LoginCallback() {
                                @Override
                                public void onSuccess() {
                                    // For a third-party login the session user name becomes the
                                    // channel nickname and is saved in AccountManager before the
                                    // profile is opened.
                                    if (isOauthLogin) {
                                        UserSession.getUserName();
                                        UserSession.setUserName(oauthName);
                                        AccountManager.getInstance().save(UserSession.getUserName());
                                    }

                                    fetchProfile();
                                    openProfile(isOauthLogin);
                                }

                                @Override
                                public void onNotFound() {
                                    Log.e(LoginActivity.class.getSimpleName(), "注册帐号后首次登录失败");
                                    showRequestError();
                                }

                                @Override
                                public void onRegisterRequired() {
                                    // A second request to register is only logged, so the user
                                    // gets no message and stays on this screen.
                                    Log.e(TAG, "register one more time!");
                                }

                                @Override
                                public void onError(Exception e) {
                                    showRequestError();
                                }
                            });
                        }

                        @Override
                        public void onRegisterFailed() {
                            showRequestError();
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    showRequestError();
                }
            });
        }
    }

    /**
     * Asks LoginApi to refresh user info; all three callbacks are empty, so the result and any
     * error are ignored, and openProfile runs right after this returns without waiting for any
     * callback.
     */
    private void fetchProfile() {
        LoginApi.refreshUserInfo(new LoginCallback2() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * source_login is set in every case, while oauth tells the profile screen whether the
     * oauth_name, oauth_gender and oauth_avatar extras are present. finish() removes this screen
     * from the back stack, so going back from the profile does not return here.
     */
    private void openProfile(boolean isOauthLogin) {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("source_login", true);
        if (isOauthLogin) {
            intent.putExtra("oauth", true);
            // These values come from the fields set in a channel callback in onSuccess; on the
            // account path they are never set and are not sent.
            intent.putExtra("oauth_name", oauthName);
            intent.putExtra("oauth_gender", oauthGender);
            intent.putExtra("oauth_avatar", oauthAvatar);

            UserSession.getUserName();
            UserSession.setUserName(oauthName);
            AccountManager.getInstance().save(UserSession.getUserName());
        } else {
            intent.putExtra("oauth", false);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login: {
                // The raw field text is passed as is; this screen makes no checks of its own
                // before handing it to the presenter.
                presenter.login(this, accountInput.getText().toString(), passwordInput.getText().toString());
                break;
            }
            case R.id.tv_register: {
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            }
            case R.id.iv_wechat_login: {
                // The spinner is shown before authorization starts and is hidden only by onSuccess
                // or onError below.
                showLoading();
                URSOauth.obtain().authorize(this, AuthConfig.AuthChannel.WEIXIN, this);
                break;
            }
            case R.id.iv_qq_login: {
                // Only the QQ channel checks for the installed app first; when it is missing a
                // toast is shown and neither the spinner nor authorization starts.
                if (AppUtils.isAppInstalled(this, "com.tencent.mobileqq")) {
                    showLoading();
                    URSOauth.obtain().authorize(this, AuthConfig.AuthChannel.QQ, this);
                } else {
                    ToastUtils.show(this, "未安装QQ");
                }
                break;
            }
            case R.id.iv_weibo_login: {
                showLoading();
                URSOauth.obtain().authorize(this, AuthConfig.AuthChannel.SINAWEIBO, this);
                break;
            }
            case R.id.iv_base_return_btn: {
                finish();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to URSOauth so it can complete an authorization started in
        // onClick and call back onSuccess or onError.
        URSOauth.obtain().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setPresenter(LoginContract.LoginPresenter presenter) {
        // Later clicks and onDestroy use whichever presenter was set last, replacing the one
        // created in onCreate.
        this.presenter = presenter;
    }

    /**
     * Third-party profile values written by the channel login callbacks in onSuccess and read by
     * openProfile and performLogin; they hold the last successful channel's values.
     */
    private String oauthName;
    private String oauthGender;
    private String oauthAvatar;

    @Override
    public void onSuccess(URSAPI api, Object result, Object extra) {
        hideLoading();
        OauthToken oauthToken = (OauthToken) result;
        if (api == URSAPI.AUTH_QQ) {
            QQOauthAccessToken tokenObject = (QQOauthAccessToken) oauthToken.getOauthTokenObject();
            // Argument order differs per channel: QQ passes openId, accessToken and pf, WeChat
            // passes accessToken then openId, and Weibo passes token then uid.
            LoginApi.qqLogin(tokenObject.openId, tokenObject.accessToken, tokenObject.pf, new ThirdPartyLoginCallback() {
                @Override
                public void onRegisterRequired() {
                }

                @Override
                public void onSuccess(String nickName, String gender, String avatar) {
                    // The login type and profile fields are set before performLogin, because
                    // openProfile reads those fields; the fixed string "qq" is the account that
                    // performLogin logs in and, if needed, registers.
                    AccountManager.saveLoginType("qq");
                    oauthName = nickName;
                    oauthGender = gender;
                    oauthAvatar = avatar;
                    performLogin("qq", true);
                }

                @Override
                public void onError(Exception e) {
                    showRequestError();
                }
            });
        } else if (api == URSAPI.AUTH_WX) {
            WechatAccessToken tokenObject = (WechatAccessToken) oauthToken.getOauthTokenObject();
            LoginApi.wechatLogin(tokenObject.accessToken, tokenObject.openId, new ThirdPartyLoginCallback() {
                @Override
                public void onRegisterRequired() {
                }

                @Override
                public void onSuccess(String nickName, String gender, String avatar) {
                    // Same order as the QQ branch, with "weixin" as both the saved login type and
                    // the account passed to performLogin.
                    AccountManager.saveLoginType("weixin");
                    oauthName = nickName;
                    oauthGender = gender;
                    oauthAvatar = avatar;
                    performLogin("weixin", true);
                }

                @Override
                public void onError(Exception e) {
                    showRequestError();
                }
            });
        } else if (api == URSAPI.AUTH_SINA_WEIBO) {
            Oauth2AccessToken tokenObject = (Oauth2AccessToken) oauthToken.getOauthTokenObject();
            LoginApi.weiboLogin(tokenObject.getToken(), tokenObject.getUid(), new ThirdPartyLoginCallback() {
                @Override
                public void onRegisterRequired() {
                }

                @Override
                public void onSuccess(String nickName, String gender, String avatar) {
                    // Same order as the QQ branch, with "weibo" as both the saved login type and
                    // the account passed to performLogin.
                    AccountManager.saveLoginType("weibo");
                    oauthName = nickName;
                    oauthGender = gender;
                    oauthAvatar = avatar;
                    performLogin("weibo", true);
                }

                @Override
                public void onError(Exception e) {
                    showRequestError();
                }
            });
        }
    }

    @Override
    public void onError(URSAPI api, int errorType, int statusCode, Object data, Object extra) {
        hideLoading();
        Log.e(TAG, "errorType: " + errorType + ", code: " + statusCode);
        showRequestError();
    }
}
