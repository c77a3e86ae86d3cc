/*
 * The view is handed this presenter in the constructor; start registers the answer handler with
 * the login service, login checks the input locally and sends a request only when every check
 * passes, and detach unregisters the handler. setDestroyed and the request id together keep late
 * answers away from the view.
 */
package com.netease.loftercam.activity.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.TextView;

import com.netease.loftercam.utils.DisplayUtils;
import com.netease.loftercam.utils.NetworkUtils;
import com.netease.loginapi.NELoginAPIFactory;

/**
 * Checks the account (an e-mail address or a mobile number) and asks the login service for the password check. The
 * service answers on the handler: 100 logged in, 400 refused (arg1 460 wrong password, else unknown account), 501
 * network error, 502 request error; only the answer to the latest request counts.
 */
public class LoginPresenterImpl implements LoginContract.LoginPresenter {

    private final LoginContract.LoginView view;
    private boolean destroyed;
    /**
     * Id of the latest request, compared with each answer's arg2; it is -1 before any request is
     * sent.
     */
    private int requestId = -1;
    private String account;

    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Stale or post-destroy answers are consumed without touching the view, e.g. with
            // requestId 7 an answer carrying arg2 6 is dropped.
            if (destroyed || msg.arg2 != requestId) {
                return true;
            }
            // Any other code falls through silently and leaves the loading indicator shown.
            switch (msg.what) {
                case 100:
                    view.hideLoading();
                    view.onLoginSuccess(account);
                    break;
                case 400:
                    view.hideLoading();
                    if (msg.arg1 == 460) {
                        view.showWrongPasswordError();
                    } else {
                        view.showPasswordError();
                    }
                    break;
                case 501:
                    view.hideLoading();
                    view.showNetworkError();
                    break;
                case 502:
                    view.hideLoading();
                    view.showRequestError();
                    break;
            }
            return true;
        }
    });

    public LoginPresenterImpl(LoginContract.LoginView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        NELoginAPIFactory.getInstance().registerHandler(handler);
    }

    @Override
    public void login(Context context, String account, String password) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            view.showEmptyInputError();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(account).matches() && !account.matches("1\\d{10}")) {
            view.showInvalidEmailError();
        } else if (!NetworkUtils.isNetworkAvailable(context)) {
            view.showNetworkError();
        } else {
            // Kept so the success branch of the handler can report the account that was sent.
            this.account = account;
            view.showLoading();
            requestId = NELoginAPIFactory.getInstance().requestLogin(account, password);
        }
    }

    @Override
    public void initTextViews(Context context, TextView[] textViews) {
        DisplayUtils.applyFont(context, textViews);
    }

    @Override
    public void setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

    @Override
    public void detach() {
        NELoginAPIFactory.getInstance().removeHandler(handler);
        // Drops answers already queued so none reaches the view after detach.
        handler.removeCallbacksAndMessages(null);
    }
}
