package com.netease.loftercam.activity.login.api.account;

import com.netease.loftercam.activity.login.account.AccountHolder;
import com.netease.loftercam.activity.login.account.UserInfo;
import com.netease.loftercam.activity.login.account.store.AccountStore;
import com.netease.loftercam.activity.login.api.UserSession;

/**
 * The stored account: reloads it, says whether it is logged out, keeps the session's name and open id, and
 * remembers the channel of the last login.
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /** 1 WeChat, 2 QQ, 3 Weibo, 0 account and password, -1 no login yet. */
    public static int getLastLoginType() {
        String type = AccountStore.prefs().getString("login_type", null);
        if (type == null) return -1;
        switch (type) {
            case "weixin": return 1;
            case "qq": return 2;
            case "weibo": return 3;
            default: return 0;
        }
    }

    public static void saveLoginType(String type) {
        AccountStore.prefs().edit().putString("login_type", type).apply();
    }

    public void loadAccount() {
        AccountStore.getInstance().reload();
    }

    public boolean isLoggedOut() {
        loadAccount();
        return !AccountHolder.getInstance().isLoggedIn();
    }

    public void setSession(UserSession session) {
        AccountStore.prefs().edit().putString("open_id", UserSession.getOpenId()).apply();
    }

    /** Keeps name as the account's name. */
    public void save(String name) {
        UserInfo.getInstance().setName(name);
        AccountStore.getInstance().saveAccount(UserInfo.getInstance());
    }
}
