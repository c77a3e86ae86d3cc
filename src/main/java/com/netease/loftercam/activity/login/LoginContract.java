package com.netease.loftercam.activity.login;

import android.content.Context;
import android.widget.TextView;

/**
 * Login screen contract: the view shows the outcome of each login, the presenter checks the input and the password.
 */
public interface LoginContract {

    interface LoginView {
        void showLoading();

        void hideLoading();

        void showWrongPasswordError();

        void showPasswordError();

        void showNetworkError();

        void showRequestError();

        void showEmptyInputError();

        void showInvalidEmailError();

        void onLoginSuccess(String account);

        void setPresenter(LoginPresenter presenter);
    }

    interface LoginPresenter {
        void start();

        void login(Context context, String account, String password);

        void initTextViews(Context context, TextView[] textViews);

        void setDestroyed(boolean destroyed);

        void detach();
    }
}
