/*
 * Every call posts its work to the main handler, so the service calls run on the main thread and
 * callbacks arrive after the call returns. Both families of third-party login share oauthLogin,
 * and its profile flag picks which three strings reach the callback. loginThirdParty turns the
 * service session into the stored account, registerAccount registers the session's user,
 * refreshUserInfo wraps UserInfoService.fetchUserInfo, and bindAccount writes the identity into
 * the account preferences.
 */
package com.netease.loftercam.activity.login.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.loftercam.activity.login.account.AccountHolder;
import com.netease.loftercam.activity.login.account.UserInfo;
import com.netease.loftercam.activity.login.account.UserInfoService;
import com.netease.loftercam.activity.login.account.callback.RequestCallback;
import com.netease.loftercam.activity.login.account.store.AccountStore;
import com.netease.loftercam.activity.login.api.callback.LoginCallback;
import com.netease.loftercam.activity.login.api.callback.LoginCallback2;
import com.netease.loftercam.activity.login.api.callback.RegisterCallback;
import com.netease.loftercam.activity.login.api.callback.ThirdPartyLoginCallback;
import com.netease.loginapi.NELoginAPIFactory;

import java.io.IOException;

/**
 * The app's login calls on top of the login service: third-party logins with an OAuth token, logging the app in with
 * the service's session (an account must be registered), registering, refreshing the user info and keeping a
 * third-party binding. Callbacks run on the main thread.
 */
public class LoginApi {
    /**
     * Posting here also defers work when the caller is already on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The pop-up's third-party logins answer (open id, access token, channel). */
    public static void loginQQ(String openId, String accessToken, String pf, ThirdPartyLoginCallback callback) {
        oauthLogin("qq", openId, accessToken, false, callback);
    }

    public static void loginWeixin(String accessToken, String openId, ThirdPartyLoginCallback callback) {
        oauthLogin("weixin", openId, accessToken, false, callback);
    }

    public static void loginWeibo(String token, String uid, ThirdPartyLoginCallback callback) {
        oauthLogin("weibo", uid, token, false, callback);
    }

    /** The login screen's third-party logins answer the identity's (nick name, gender, avatar). */
    public static void qqLogin(String openId, String accessToken, String pf, ThirdPartyLoginCallback callback) {
        oauthLogin("qq", openId, accessToken, true, callback);
    }

    public static void wechatLogin(String accessToken, String openId, ThirdPartyLoginCallback callback) {
        oauthLogin("weixin", openId, accessToken, true, callback);
    }

    public static void weiboLogin(String token, String uid, ThirdPartyLoginCallback callback) {
        oauthLogin("weibo", uid, token, true, callback);
    }

    private static void oauthLogin(final String channel, final String uid, final String accessToken,
                                   final boolean profile, final ThirdPartyLoginCallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // A null answer means the service refused; it becomes onError with a
                // SecurityException, and onRegisterRequired is not called on this path.
                String[] user = NELoginAPIFactory.getInstance().oauthLogin(channel, uid, accessToken);
                if (user == null) {
                    callback.onError(new SecurityException("authorization refused"));
                } else if (profile) {
                    callback.onSuccess(user[0], user[1], user[2]);
                } else {
                    // The caller's own values come back as uid, token, channel; e.g.
                    // loginWeixin("tok", "oid", cb) gives onSuccess("oid", "tok", "weixin"), a
                    // different order than the arguments.
                    callback.onSuccess(uid, accessToken, channel);
                }
            }
        });
    }

    /** Logs the app in as account with the service's session and keeps the login; the session's user must be registered. */
    public static void loginThirdParty(final String account, final LoginCallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                NELoginAPIFactory urs = NELoginAPIFactory.getInstance();
                // Checked in order: no session gives onNotFound, an unregistered session user
                // gives onRegisterRequired, and only then is anything stored; onError is not
                // called here.
                if (urs.getToken() == null) {
                    callback.onNotFound();
                } else if (!urs.isRegistered(urs.getUserName())) {
                    callback.onRegisterRequired();
                } else {
                    AccountHolder holder = AccountHolder.getInstance();
                    holder.setLoggedIn(true);
                    holder.setToken(urs.getToken());
                    holder.setTokenExpireTime(urs.getTokenExpireTime());
                    // The name kept is the account argument, not the service's user name.
                    UserInfo.getInstance().setName(account);
                    // Saving the same token the service holds keeps a later AccountStore.reload
                    // from replacing this account.
                    AccountStore.getInstance().saveAccount(holder);
                    AccountStore.getInstance().saveAccount(UserInfo.getInstance());
                    callback.onSuccess();
                }
            }
        });
    }

    public static void registerAccount(String account, final RegisterCallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                NELoginAPIFactory urs = NELoginAPIFactory.getInstance();
                if (urs.getUserName() == null) {
                    callback.onRegisterFailed();
                } else {
                    // The service's answer isn't checked; onRegistered follows any call that is
                    // made.
                    urs.registerAccount(urs.getUserName());
                    callback.onRegistered();
                }
            }
        });
    }

    public static void refreshUserInfo(final LoginCallback2 callback) {
        // Each outcome is followed by onComplete, and a refusal by the server is reported as an
        // IOException.
        UserInfoService.fetchUserInfo(new RequestCallback() {
            @Override
            public void onNetError(Exception exception) {
                callback.onError(exception);
                callback.onComplete();
            }

            @Override
            public void onSuccess() {
                callback.onSuccess();
                callback.onComplete();
            }

            @Override
            public void onFailure() {
                callback.onError(new IOException("user info refused"));
                callback.onComplete();
            }
        });
    }

    /** Keeps the third-party identity held in UserInfoStore as bound to the logged-in account of that channel. */
    public static void bindAccount(String flag, Context context, Object callback) {
        UserInfoStore store = UserInfoStore.getInstance();
        // E.g. flag "qq" with open id "oid" and token "tok" stores bound_qq = "oid/tok";
        // LoginCleaner.clearLoginInfo removes it along with the login.
        AccountStore.prefs().edit().putString("bound_" + flag, store.openId + "/" + store.accessToken).apply();
    }
}
