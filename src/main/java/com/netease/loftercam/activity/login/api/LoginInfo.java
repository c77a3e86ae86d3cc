package com.netease.loftercam.activity.login.api;

import com.netease.loginapi.NELoginAPIFactory;

/** The login service's view of the current login. */
public class LoginInfo {
    private static final LoginInfo INSTANCE = new LoginInfo();

    public static LoginInfo getInstance() {
        return INSTANCE;
    }

    /** The user the login service has a session for, or null. */
    public String getUserId() {
        return NELoginAPIFactory.getInstance().getUserName();
    }
}
