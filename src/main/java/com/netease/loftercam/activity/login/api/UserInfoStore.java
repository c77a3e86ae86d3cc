package com.netease.loftercam.activity.login.api;

/** The third-party identity of the last login (open id, access token, channel) until LoginApi.bindAccount keeps it. */
public class UserInfoStore {
    private static final UserInfoStore INSTANCE = new UserInfoStore();
    String openId;
    String accessToken;
    String thirdPartyFlag;

    public static UserInfoStore getInstance() {
        return INSTANCE;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setThirdPartyFlag(String thirdPartyFlag) {
        this.thirdPartyFlag = thirdPartyFlag;
    }
}
