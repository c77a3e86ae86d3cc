package com.netease.loftercam.activity.login.api;

/** The third-party login in progress: the identity's open id and the name it brought. */
public class UserSession {
    private static final UserSession SESSION = new UserSession();
    private static String openId;
    private static String userName;

    public static UserSession getSession() {
        return SESSION;
    }

    public static String getOpenId() {
        return openId;
    }

    public static void setOpenId(String id) {
        openId = id;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String name) {
        userName = name;
    }
}
