package com.netease.loftercam.activity.login.account.callback;

/** Outcome of a profile request: done, refused by the server, or not reached. */
public interface RequestCallback {
    void onNetError(Exception exception);

    void onSuccess();

    void onFailure();
}
