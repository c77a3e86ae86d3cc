package com.netease.loftercam.activity.login.account;

/**
 * The current user's profile: the name shown for the account, the avatar URL and the gender code ("0" male, "1"
 * female, "2" unknown). AccountStore loads and saves it, UserInfoService syncs it with the server.
 */
public class UserInfo {
    private static final UserInfo INSTANCE = new UserInfo();
    private String name;
    private String avatar;
    private String gender;

    public static UserInfo getInstance() {
        return INSTANCE;
    }

    public String getAccountName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatarUrl(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
