package com.netease.loftercam.activity.login.account;

/**
 * The login state of the current account: logged in or not, its login token and when the token expires (epoch ms).
 * AccountStore loads and saves it.
 */
public class AccountHolder {
    private static final AccountHolder INSTANCE = new AccountHolder();
    private boolean loggedIn;
    private String token;
    private long tokenExpireTime;

    public static AccountHolder getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTokenExpireTime() {
        return tokenExpireTime;
    }

    public void setTokenExpireTime(long tokenExpireTime) {
        this.tokenExpireTime = tokenExpireTime;
    }
}
