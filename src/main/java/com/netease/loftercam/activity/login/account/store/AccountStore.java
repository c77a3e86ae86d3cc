/*
 * A singleton whose prefs come from AppContext, so AppContext.onCreate must have run first. reload
 * copies the file into AccountHolder and UserInfo; each saveAccount overload writes one of them
 * back.
 */
package com.netease.loftercam.activity.login.account.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.loftercam.activity.AppContext;
import com.netease.loftercam.activity.login.account.AccountHolder;
import com.netease.loftercam.activity.login.account.UserInfo;
import com.netease.loginapi.NELoginAPIFactory;

/**
 * Keeps the account (AccountHolder) and the profile (UserInfo) in the preferences file "account".
 */
public class AccountStore {
    private static final AccountStore INSTANCE = new AccountStore();

    public static AccountStore getInstance() {
        return INSTANCE;
    }

    public static SharedPreferences prefs() {
        // Depends on AppContext.getInstance being set.
        return AppContext.getInstance().getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    /**
     * Reads the stored account and profile. A session the login service started on its own (a quick login with a
     * shared ticket) becomes the stored account first.
     */
    public void reload() {
        SharedPreferences p = prefs();
        NELoginAPIFactory urs = NELoginAPIFactory.getInstance();
        // A service token that differs from the stored one replaces the account; avatar and gender
        // belonged to the old account and are removed. Equal tokens, as after
        // LoginApi.loginThirdParty saves, leave the file alone.
        if (urs.getToken() != null && !urs.getToken().equals(p.getString("token", null))) {
            p.edit().putBoolean("logged_in", true).putString("token", urs.getToken())
                    .putLong("token_expire", urs.getTokenExpireTime()).putString("name", urs.getUserName())
                    .remove("avatar").remove("gender").apply();
        }
        AccountHolder holder = AccountHolder.getInstance();
        holder.setLoggedIn(p.getBoolean("logged_in", false));
        holder.setToken(p.getString("token", null));
        // An absent key gives 0, and an absent flag gives logged out.
        holder.setTokenExpireTime(p.getLong("token_expire", 0));
        UserInfo info = UserInfo.getInstance();
        info.setName(p.getString("name", null));
        info.setAvatarUrl(p.getString("avatar", null));
        info.setGender(p.getString("gender", null));
    }

    public void saveAccount(UserInfo info) {
        // apply writes to disk later, but later reads see the values at once; a null value removes
        // its key.
        prefs().edit().putString("name", info.getAccountName()).putString("avatar", info.getAvatar())
                .putString("gender", info.getGender()).apply();
    }

    public void saveAccount(AccountHolder holder) {
        prefs().edit().putBoolean("logged_in", holder.isLoggedIn()).putString("token", holder.getToken())
                .putLong("token_expire", holder.getTokenExpireTime()).apply();
    }
}
