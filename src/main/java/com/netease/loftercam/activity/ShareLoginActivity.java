/*
 * Shows a web-based quick-login page built from ticket data in the launching Intent, and passes
 * the chosen account's token exchange to the login API. onCreate registers messageHandler with the
 * NELoginAPIFactory singleton before building the views. initViews hands the ticket string, the
 * count and a listener to the ShareLoginWebView. Picking an account stores the id returned by
 * requestExchangeToken in requestId, and the handler acts only on replies whose arg2 matches that
 * id. onDestroy unregisters the handler and drops any queued messages.
 */
package com.netease.loftercam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.netease.loftercam.activity.login.LoginActivity;
import com.netease.loginapi.NELoginAPIFactory;
import com.netease.loginapi.ui.ShareLoginWebView;
import com.netease.ttsbk.activity.R;

public class ShareLoginActivity extends Activity {
    private static final String TAG = ShareLoginActivity.class.getSimpleName();

    private ShareLoginWebView loginWebView;
    private String tickets;
    private int ticketsCount;
    /**
     * Holds the id of the latest token-exchange request; because it is overwritten on each
     * selection, replies to any earlier selection no longer match and are ignored.
     */
    int requestId;

    // 负责处理登录接口的回调
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 110: {
                    if (msg.arg2 == requestId) {
                        loginWebView.notifyLoginSuccess();
                        Intent intent = new Intent(ShareLoginActivity.this, ProfileActivity.class);
                        // NEW_TASK together with CLEAR_TASK discards this activity and everything
                        // under it, so Back from the profile screen cannot return to this login
                        // page.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    break;
                }
                case 410: {
                    if (msg.arg2 == requestId) {
                        loginWebView.notifyLoginFail(msg.arg1, msg.obj);
                    }
                    break;
                }
                case 501: {
                    if (msg.arg2 == requestId) {
                        loginWebView.notifyLoginFail(msg.arg1, msg.obj);
                    }
                    break;
                }
                case 502: {
                    if (msg.arg2 == requestId) {
                        loginWebView.notifyLoginFail(msg.arg1, msg.obj);
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_login);

        NELoginAPIFactory.getInstance().registerHandler(this.messageHandler);

        tickets = getIntent().getStringExtra("extra_tickets");
        // When the extras are absent, the count falls back to 0 and tickets is null; both are
        // passed unchanged to the web view.
        ticketsCount = getIntent().getIntExtra("extra_tickets_count", 0);

        initViews();

        Log.d(TAG, "onCreate int task " + getTaskId());
    }

    private void initViews() {
        findViewById(R.id.iv_base_return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.tv_base_title_name);
        title.setText("快速登录");
        loginWebView = (ShareLoginWebView) findViewById(R.id.login_webview);

        ShareLoginWebView.ShareLoginListener listener = new ShareLoginWebView.ShareLoginListener() {

            @Override
            public void selectTicket(String userName) {
                // The web view calls this when the user picks an account; the returned id is what
                // handleMessage compares with each message's arg2.
                requestId = NELoginAPIFactory.getInstance().requestExchangeToken(userName);
            }

            @Override
            public void close() {
                // Closing the quick-login page opens the regular LoginActivity before finishing,
                // instead of just leaving.
                startActivity(new Intent(ShareLoginActivity.this, LoginActivity.class));
                finish();
            }
        };

        loginWebView.init(tickets, ticketsCount, listener);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the singleton from posting to this destroyed activity, and clearing
        // the queue keeps handleMessage from touching the web view afterwards.
        NELoginAPIFactory.getInstance().removeHandler(this.messageHandler);
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        Log.d(TAG, "onDestroy");
    }


}
