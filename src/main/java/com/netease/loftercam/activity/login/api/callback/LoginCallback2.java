package com.netease.loftercam.activity.login.api.callback;

/** Outcome of refreshing the user info; onComplete follows either result. */
public interface LoginCallback2 {
    void onSuccess();

    void onError(Exception exception);

    void onComplete();
}
