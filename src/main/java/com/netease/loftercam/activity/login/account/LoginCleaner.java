package com.netease.loftercam.activity.login.account;

import android.content.SharedPreferences;

import com.netease.loftercam.activity.login.account.store.AccountStore;

/** Forgets the stored login and profile; only the last login type stays (the login pop-up marks that channel). */
public class LoginCleaner {
    public static void clearLoginInfo() {
        SharedPreferences prefs = AccountStore.prefs();
        String loginType = prefs.getString("login_type", null);
        prefs.edit().clear().putString("login_type", loginType).apply();
        AccountStore.getInstance().reload();
    }
}
