/*
 * Builds a login dialog offering password login, QQ, WeChat and Weibo authorization, and links to
 * register or reset a password. Password login goes through the presenter, which reports back
 * through the LoginView methods here; on success it continues into loginWithThirdParty without
 * account sync. OAuth results arrive in onSuccess, which exchanges the channel token through
 * LoginApi, keeps openId, accessToken and thirdPartyFlag in fields and calls loginWithThirdParty
 * with sync on. That method logs in, registering and retrying when the server asks, then
 * syncAccountAndFinish refreshes user info and hands the token to the LoginResultListener. Each
 * step runs in a callback, so the fields must be written before the next step reads them.
 */
package com.netease.loftercam.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.loftercam.activity.PasswordResetActivity;
import com.netease.loftercam.activity.RegisterActivity;
import com.netease.loftercam.activity.login.LoginContract;
import com.netease.loftercam.activity.login.LoginPresenterImpl;
import com.netease.loftercam.activity.login.account.AccountHolder;
import com.netease.loftercam.activity.login.api.LoginApi;
import com.netease.loftercam.activity.login.api.LoginInfo;
import com.netease.loftercam.activity.login.api.UserInfoStore;
import com.netease.loftercam.activity.login.api.UserSession;
import com.netease.loftercam.activity.login.api.account.AccountManager;
import com.netease.loftercam.activity.login.api.callback.LoginCallback;
import com.netease.loftercam.activity.login.api.callback.LoginCallback2;
import com.netease.loftercam.activity.login.api.callback.RegisterCallback;
import com.netease.loftercam.activity.login.api.callback.ThirdPartyLoginCallback;
import com.netease.loftercam.adapter.EmailAccountAdapter;
import com.netease.loftercam.share.ToastUtils;
import com.netease.loftercam.utils.AppUtils;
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

public class LoginPopupWindow extends BaseChoiceDialog implements View.OnClickListener, LoginContract.LoginView, URSAPICallback {

    private Context mContext;
    private LoginContract.LoginPresenter mLoginPresenter;
    private ArrayList<String> mEmailStringList;
    private EmailAccountAdapter mEmailAccountAdapter;
    private LoginResultListener mListener;
    private CustomProgressDialog dialog;
    private ImageView loPopupWechatLogin, loPopupQqLogin, loPopupWeiboLogin;
    private TextView loPopupRegister, tvForgetPassword;
    private AutoCompleteTextView inputAccount, inputPassword;
    private Button loPopupLogin, clearInputAccount, clearInputPassword, btnVisiblePassword;

    /**
     * When true, the next tap on the visibility button masks the password; when false, it unmasks
     * it. It starts true, so the first tap masks the text.
     */
    private boolean maskOnNextClick = true;
    /**
     * Written by a channel callback in onSuccess just before loginWithThirdParty, and read later
     * in syncAccountAndFinish and the re-login path; for password logins these three fields are
     * never set by this class.
     */
    private String openId;
    private String accessToken;
    private String thirdPartyFlag;

    /**
     * initViews must run before initEvents, because initEvents attaches listeners to the view
     * fields that initViews assigns.
     */
    public LoginPopupWindow(Context context, int style) {
        super(context, style);
        mContext = context;
        initViews();
        initEvents();

    }

    private void initEvents() {
        // The watcher reads mEmailAccountAdapter only when text changes, so creating the adapter
        // two lines later is still in time for the first keystroke.
        inputAccount.addTextChangedListener(setWatcher(inputAccount, clearInputAccount, true));
        clearInputAccount.setOnClickListener(setClickListener(inputAccount));
        mEmailAccountAdapter = new EmailAccountAdapter(mContext);
        inputAccount.setAdapter(mEmailAccountAdapter);

        inputPassword.addTextChangedListener(setWatcher(inputPassword, clearInputPassword, false));
        clearInputPassword.setOnClickListener(setClickListener(inputPassword));
        btnVisiblePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the password and plain transformations and keeps the button's
                // selected state in step, so the selected button means the text is masked.
                if (maskOnNextClick) {
                    btnVisiblePassword.setSelected(true);
                    inputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    maskOnNextClick = false;
                } else {
                    btnVisiblePassword.setSelected(false);
                    inputPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    maskOnNextClick = true;
                }
                // Keeps the cursor at the end of the text after the transformation changes, so
                // typing continues from the end.
                inputPassword.setSelection(inputPassword.getText().length());
            }
        });
        loPopupLogin.setOnClickListener(this);
        loPopupWeiboLogin.setOnClickListener(this);
        loPopupQqLogin.setOnClickListener(this);
        loPopupWechatLogin.setOnClickListener(this);
        loPopupRegister.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
    }


    /**
     * Inflates the layout and looks up every view. The presenter and progress dialog are created
     * here too, so they exist before any click can reach them.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.popup_window_login, null);
        FrameLayout layoutAccount = (FrameLayout) content.findViewById(R.id.layout_account);
        // Both fields come from the same sub-layout with the same ids, so each lookup is scoped to
        // its own FrameLayout to get the right EditText and buttons.
        inputAccount = (AutoCompleteTextView) layoutAccount.findViewById(R.id.et_text_input);
        clearInputAccount = (Button) layoutAccount.findViewById(R.id.btn_clear_text);
        inputAccount.setHint("手机帐号或网易邮箱帐号");
        inputAccount.setInputType(InputType.TYPE_CLASS_TEXT);

        FrameLayout layoutPassword = (FrameLayout) content.findViewById(R.id.layout_password);
        inputPassword = (AutoCompleteTextView) layoutPassword.findViewById(R.id.et_text_input);
        clearInputPassword = (Button) layoutPassword.findViewById(R.id.btn_clear_text);
        btnVisiblePassword = (Button) layoutPassword.findViewById(R.id.btn_text_visible);
        // Only the password field shows the visibility toggle; the account field's copy of that
        // button is never looked up.
        btnVisiblePassword.setVisibility(View.VISIBLE);
        inputPassword.setHint("请输入密码");

        loPopupLogin = (Button) content.findViewById(R.id.iv_popup_login);
        loPopupWechatLogin = (ImageView) content.findViewById(R.id.iv_popup_wechat_login);
        loPopupQqLogin = (ImageView) content.findViewById(R.id.iv_popup_qq_login);
        loPopupWeiboLogin = (ImageView) content.findViewById(R.id.iv_popup_weibo_login);
        loPopupRegister = (TextView) content.findViewById(R.id.tv_popup_register);
        tvForgetPassword = (TextView) content.findViewById(R.id.tv_forget_password);
        // Underlines the forget-password link by replacing the paint flags, then turns
        // anti-aliasing back on, since setFlags replaced that flag as well.
        tvForgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvForgetPassword.getPaint().setAntiAlias(true);

        ImageView lastQQImage = (ImageView) content.findViewById(R.id.iv_qq_last);
        ImageView lastWechatImage = (ImageView) content.findViewById(R.id.iv_wechat_last);
        ImageView lastWeiboImage = (ImageView) content.findViewById(R.id.iv_weibo_last);

        // Mark the channel used for the last login: 1 wechat, 2 qq, 3 weibo
        int lastType = AccountManager.getLastLoginType();
        // -1 and 0 hide all three markers. A value outside -1 to 3 falls to default and leaves the
        // markers as the layout sets them.
        switch (lastType) {
            case -1:
            case 0:
                lastWechatImage.setVisibility(View.INVISIBLE);
                lastQQImage.setVisibility(View.INVISIBLE);
                lastWeiboImage.setVisibility(View.INVISIBLE);
                break;
            case 1:
                lastWechatImage.setVisibility(View.VISIBLE);
                lastQQImage.setVisibility(View.INVISIBLE);
                lastWeiboImage.setVisibility(View.INVISIBLE);
                break;
            case 2:
                lastWechatImage.setVisibility(View.INVISIBLE);
                lastQQImage.setVisibility(View.VISIBLE);
                lastWeiboImage.setVisibility(View.INVISIBLE);
                break;
            case 3:
                lastWechatImage.setVisibility(View.INVISIBLE);
                lastQQImage.setVisibility(View.INVISIBLE);
                lastWeiboImage.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }


        setContentView(content);
        // Must exist before the account watcher runs, since each keystroke refills this list.
        mEmailStringList = new ArrayList<String>();
        // The presenter gets this dialog as its view; setPresenter can replace mLoginPresenter
        // afterwards, and onClick uses whichever is current.
        mLoginPresenter = new LoginPresenterImpl(this);
        mLoginPresenter.start();
        // Shown and hidden only through showLoading and hideLoading; being cancelable, the user
        // can dismiss it with back while a login is still running.
        dialog = new CustomProgressDialog(mContext, R.style.dialog);
        dialog.setMessage("正在登录...");
        dialog.setCancelable(true);

    }

    /**
     * Clearing the text fires the field's TextWatcher, which then hides the clear button again.
     */
    private View.OnClickListener setClickListener(final AutoCompleteTextView inputText) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputText.setText("");
            }
        };
    }

    /**
     * One watcher per field. The account watcher also rebuilds the email suggestions, and both
     * keep the clear button's visibility matched to whether the field has text.
     */
    private TextWatcher setWatcher(final AutoCompleteTextView inputText, final Button clearText, final boolean isAccount) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isAccount) {
                    String email = s.toString();
                    // An empty field skips the rebuild, so the list and adapter are not touched
                    // when text is deleted down to nothing.
                    if (!TextUtils.isEmpty(email)) {
                        mEmailStringList.clear();
                        mEmailAccountAdapter.clear();
                        if (email.length() > 0) {
                            // Only the part before the first '@' is kept, so for "abc@gm" or
                            // "abc@x@y" the user part is "abc".
                            if (email.contains("@")) {
                                email = email.substring(0, email.indexOf("@"));
                            }
                            String ems[] = {email + "@126.com", email + "@163.com", email + "@yeah.net"};
                            Collections.addAll(mEmailStringList, ems);
                        }
                        mEmailAccountAdapter.setEmails(mEmailStringList);
                        inputText.setDropDownBackgroundDrawable(null);
                        // Opens the suggestion list on every non-empty change; the threshold of 1
                        // lets the view itself show suggestions after a single character.
                        inputText.showDropDown();
                        inputText.setThreshold(1);
                    }
                }
                // Reads the field's current text rather than s, so it applies to both the account
                // and the password field.
                if (!inputText.getText().toString().equals("")) {
                    clearText.setVisibility(View.VISIBLE);
                } else {
                    clearText.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    @Override
    public void showLoading() {
        // Nothing in this class calls showLoading or hideLoading itself; only callers of the
        // LoginView contract do.
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void showWrongPasswordError() {
        Toast.makeText(mContext, R.string.tip_type_wrong_password, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPasswordError() {
        Toast.makeText(mContext, R.string.tip_type_passwd_err, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called after a password login. It reuses the third-party login path with the email as the
     * type and sync off, so syncAccountAndFinish stores no OAuth ids. "Email" is saved as the
     * login type right after that call starts, before it completes.
     */
    @Override
    public void onLoginSuccess(String email) {
        ToastUtils.show((Activity) mContext, "登录成功");
        loginWithThirdParty(email, false);
        AccountManager.saveLoginType("Email");

    }

    @Override
    public void showNetworkError() {
        Toast.makeText(mContext, R.string.tip_network_err, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showRequestError() {
        Toast.makeText(mContext, R.string.tip_request_err, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showEmptyInputError() {
        ToastUtils.show((Activity) mContext, "用户名或密码为空");
    }

    @Override
    public void showInvalidEmailError() {
        ToastUtils.show((Activity) mContext, "邮箱格式不正确");
    }

    @Override
    public void setPresenter(LoginContract.LoginPresenter presenter) {
        mLoginPresenter = presenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_popup_wechat_login:
                // Each authorize call passes this dialog as the URSAPICallback, so the result
                // comes back to onSuccess or onError below.
                URSOauth.obtain().authorize((Activity) mContext, AuthConfig.AuthChannel.WEIXIN, this);
                break;
            case R.id.iv_popup_qq_login:
                // Only QQ is gated on AppUtils.isAppInstalled. WeChat and Weibo
                // authorization start without that check.
                boolean isQQInstalled = AppUtils.isAppInstalled(mContext, "com.tencent.mobileqq");
                if (isQQInstalled) {
                    URSOauth.obtain().authorize((Activity) mContext, AuthConfig.AuthChannel.QQ, this);
                } else {
                    ToastUtils.show((Activity) mContext, "未安装QQ");
                }
                break;

            case R.id.iv_popup_weibo_login:
                URSOauth.obtain().authorize((Activity) mContext, AuthConfig.AuthChannel.SINAWEIBO, this);
                break;
            case R.id.iv_popup_login:
                // Sends the raw, untrimmed text; checks for empty input and email format are left
                // to the presenter, which reports through showEmptyInputError and
                // showInvalidEmailError.
                mLoginPresenter.login(mContext, inputAccount.getText().toString(), inputPassword.getText().toString());
                break;
            case R.id.tv_forget_password:
                mContext.startActivity(new Intent(mContext, PasswordResetActivity.class));
                break;
            case R.id.tv_popup_register:
                mContext.startActivity(new Intent(mContext, RegisterActivity.class));
                break;

        }
    }


    /**
     * OAuth result: result is an OauthToken whose wrapped token type depends on the channel, so each
     * branch casts to its own token class. Any other URSAPI value is ignored.
     */
    @Override
    public void onSuccess(URSAPI ursapi, Object result, Object extra) {

        OauthToken oauthToken = (OauthToken) result;
        // The three branches pass the token parts to LoginApi in different orders: QQ takes
        // openId, accessToken and pf; WeChat takes accessToken then openId; Weibo takes the token
        // then the uid.
        if (ursapi == URSAPI.AUTH_QQ) {
            final QQOauthAccessToken token = (QQOauthAccessToken) oauthToken.getOauthTokenObject();
            LoginApi.loginQQ(token.openId, token.accessToken, token.pf,
                    new ThirdPartyLoginCallback() {
                        @Override
                        public void onSuccess(String newOpenId, String newAccessToken, String newThirdPartyFlag) {
                            // The login type and the three fields are written before
                            // loginWithThirdParty, because the asynchronous steps after it read
                            // openId, accessToken and thirdPartyFlag from these fields.
                            AccountManager.saveLoginType("qq");
                            openId = newOpenId;
                            accessToken = newAccessToken;
                            thirdPartyFlag = newThirdPartyFlag;
                            loginWithThirdParty("qq", true);
                        }

                        @Override
                        public void onError(Exception exception) {
                            showRequestError();
                        }

                        @Override
                        public void onRegisterRequired() {
                        }
                    });
        } else if (ursapi == URSAPI.AUTH_WX) {
            final WechatAccessToken token = (WechatAccessToken) oauthToken.getOauthTokenObject();
            LoginApi.loginWeixin(token.accessToken, token.openId,
                    new ThirdPartyLoginCallback() {
                        @Override
                        public void onSuccess(String newOpenId, String newAccessToken, String newThirdPartyFlag) {
                            AccountManager.saveLoginType("weixin");
                            openId = newOpenId;
                            accessToken = newAccessToken;
                            thirdPartyFlag = newThirdPartyFlag;
                            loginWithThirdParty("weixin", true);
                        }

                        @Override
                        public void onError(Exception exception) {
                            showRequestError();
                        }

                        @Override
                        public void onRegisterRequired() {
                        }
                    });
        } else if (ursapi == URSAPI.AUTH_SINA_WEIBO) {
            final Oauth2AccessToken token = (Oauth2AccessToken) oauthToken.getOauthTokenObject();
            LoginApi.loginWeibo(token.getToken(), token.getUid(),
                    new ThirdPartyLoginCallback() {
                        @Override
                        public void onSuccess(String newOpenId, String newAccessToken, String newThirdPartyFlag) {
                            AccountManager.saveLoginType("weibo");
                            openId = newOpenId;
                            accessToken = newAccessToken;
                            thirdPartyFlag = newThirdPartyFlag;
                            loginWithThirdParty("weibo", true);
                        }

                        @Override
                        public void onError(Exception exception) {
                            showRequestError();
                        }

                        @Override
                        public void onRegisterRequired() {
                        }
                    });
        }

    }

    @Override
    public void onError(URSAPI ursapi, int errorType, int code, Object data, Object extra) {
        showRequestError();
    }

    /**
     * A null type does nothing, with no error and no listener call. Otherwise the chain is: log
     * in, or on register-required register then log in again, then syncAccountAndFinish. Each
     * failure along the way shows the request-error toast.
     */
    private void loginWithThirdParty(final String type, final boolean isNeedToSyncAccount) {
        if (type != null) {
            LoginApi.loginThirdParty(type,
                    new LoginCallback() {
                        @Override
                        public void onSuccess() {
                            // First-attempt success goes straight to syncing, without the session
                            // step that the retry path performs.
                            syncAccountAndFinish(isNeedToSyncAccount);
                        }

                        @Override
                        public void onNotFound() {
                            showRequestError();
                        }

                        @Override
                        public void onError(Exception exception) {
                            showRequestError();
                        }

                        @Override
                        public void onRegisterRequired() {
                            // Register the account first, then log in again
                            LoginApi.registerAccount(type,
                                    new RegisterCallback() {
                                        @Override
                                        public void onRegistered() {
                                            // The retry uses the same type, and
                                            // isNeedToSyncAccount carries through the whole chain
                                            // unchanged.
                                            LoginApi.loginThirdParty(type,
                                                    new LoginCallback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            // This path sets the session openId, then ends like
                                                            // the first login: syncAccountAndFinish notifies the
                                                            // listener.
                                                            if (isNeedToSyncAccount) {
                                                                UserSession.getSession();
                                                                UserSession.setOpenId(openId);
                                                                AccountManager.getInstance().setSession(UserSession.getSession());
                                                            }
                                                            syncAccountAndFinish(isNeedToSyncAccount);
                                                        }

                                                        @Override
                                                        public void onError(Exception exception) {
                                                            showRequestError();
                                                        }

                                                        @Override
                                                        public void onNotFound() {
                                                            Log.e("LoginActivity", "注册帐号后首次登录失败");
                                                            showRequestError();
                                                        }

                                                        @Override
                                                        public void onRegisterRequired() {
                                                            Log.e("LoginPopupWindow", "register one more time!");
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void onRegisterFailed() {
                                            showRequestError();
                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * Refreshes user info first. For OAuth logins it then stores the ids captured by the channel
     * callback and binds the account. It then notifies the listener. onError shows the request
     * error; onComplete does nothing.
     */
    private void syncAccountAndFinish(final boolean isNeedToSyncAccount) {
        LoginApi.refreshUserInfo(new LoginCallback2() {
            @Override
            public void onSuccess() {
                if (isNeedToSyncAccount) {
                    // Only written when syncing, so these calls run only on the OAuth path, whose
                    // channel callback filled the three fields.
                    UserInfoStore.getInstance().setOpenId(openId);
                    UserInfoStore.getInstance().setAccessToken(accessToken);
                    UserInfoStore.getInstance().setThirdPartyFlag(thirdPartyFlag);
                    LoginApi.bindAccount(thirdPartyFlag, mContext, null);
                }
                // The value passed is the login token.
                notifyLoginResult(AccountHolder.getInstance().getToken());

            }

            @Override
            public void onError(Exception exception) {
                showRequestError();
            }

            @Override
            public void onComplete() {
            }
        });

    }

    /**
     * With no listener set, the result is dropped; the dialog does not dismiss itself here.
     */
    private void notifyLoginResult(String token) {
        if (mListener != null) {
            mListener.onLoginResult(token);
        }
    }

    /**
     * Should be set before a login can complete, because the listener is read only at the moment
     * the result arrives.
     */
    public void setListener(LoginResultListener listener) {
        mListener = listener;
    }

    /**
     * Receives the token from AccountHolder once user info has been refreshed.
     */
    public interface LoginResultListener {
        void onLoginResult(String token);
    }

}
