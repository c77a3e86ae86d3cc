package com.netease.loftercam.activity.login.api.callback;

/** Outcome of logging the app in with an account: done, no session for it, the account must be registered first, or an error. */
public interface LoginCallback {
    void onSuccess();

    void onNotFound();

    void onRegisterRequired();

    void onError(Exception exception);
}
