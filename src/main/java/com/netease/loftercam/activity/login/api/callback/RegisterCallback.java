/*
 * Outcome of registering the login service's current user as an account.
 */
package com.netease.loftercam.activity.login.api.callback;

public interface RegisterCallback {
    void onRegistered();

    void onRegisterFailed();
}
