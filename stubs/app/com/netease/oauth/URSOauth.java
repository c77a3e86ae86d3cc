/*
 * Stand-in for the URS login SDK's OAuth module: authorize() answers (on the main thread) with the token that the
 * channel's app hands out for its signed-in user (see NELoginAPIFactory.addOauthUser), or with an error when nobody
 * is signed in there.
 */
package com.netease.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.netease.loginapi.NELoginAPIFactory;
import com.netease.loginapi.expose.OauthToken;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.oauth.expose.AuthConfig;
import com.netease.oauth.tencent.QQOauthAccessToken;
import com.netease.oauth.tencent.WechatAccessToken;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class URSOauth {
    private static final URSOauth INSTANCE = new URSOauth();

    public static URSOauth obtain() {
        return INSTANCE;
    }

    public void authorize(Activity activity, final AuthConfig.AuthChannel channel, final URSAPICallback callback) {
        final URSAPI api = channel == AuthConfig.AuthChannel.QQ ? URSAPI.AUTH_QQ
                : channel == AuthConfig.AuthChannel.WEIXIN ? URSAPI.AUTH_WX : URSAPI.AUTH_SINA_WEIBO;
        final String[] user = NELoginAPIFactory.getInstance().getOauthUser(
                api == URSAPI.AUTH_QQ ? "qq" : api == URSAPI.AUTH_WX ? "weixin" : "weibo");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user == null) {
                    callback.onError(api, 1, 401, null, null);
                } else if (api == URSAPI.AUTH_QQ) {
                    callback.onSuccess(api, new OauthToken(new QQOauthAccessToken(user[0], user[1], "qzone")), null);
                } else if (api == URSAPI.AUTH_WX) {
                    callback.onSuccess(api, new OauthToken(new WechatAccessToken(user[1], user[0])), null);
                } else {
                    callback.onSuccess(api, new OauthToken(new Oauth2AccessToken(user[1], user[0])), null);
                }
            }
        });
    }

    /** Answers arrive from authorize() directly, so no activity result is pending here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
