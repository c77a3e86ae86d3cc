package com.netease.loftercam.activity.login.api.callback;

/** Outcome of a third-party login; what the three strings of onSuccess are depends on the LoginApi call. */
public interface ThirdPartyLoginCallback {
    void onSuccess(String first, String second, String third);

    void onError(Exception exception);

    void onRegisterRequired();
}
