/*
 * Stand-in for the URS login SDK's quick-login page: lists the shared tickets (user names, comma separated) as buttons;
 * a pick calls selectTicket, the close link close(); the result is shown in the page.
 */
package com.netease.loginapi.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class ShareLoginWebView extends WebView {
    private ShareLoginListener listener;

    public ShareLoginWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(String tickets, int count, ShareLoginListener listener) {
        this.listener = listener;
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "share");
        StringBuilder page = new StringBuilder("<p>选择帐号快速登录</p>");
        String[] users = TextUtils.isEmpty(tickets) ? new String[0] : tickets.split(",");
        for (int i = 0; i < Math.min(count, users.length); i++) {
            page.append("<p><button onclick=\"share.selectTicket('").append(TextUtils.htmlEncode(users[i]))
                    .append("')\">").append(TextUtils.htmlEncode(users[i])).append("</button></p>");
        }
        show(page.append("<p><a href=\"#\" onclick=\"share.close()\">使用其他帐号登录</a></p>").toString());
    }

    @JavascriptInterface
    public void selectTicket(final String user) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.selectTicket(user);
            }
        });
    }

    @JavascriptInterface
    public void close() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.close();
            }
        });
    }

    public void notifyLoginSuccess() {
        show("<p>登录成功</p>");
    }

    public void notifyLoginFail(int code, Object message) {
        show("<p>登录失败 (" + code + ") " + TextUtils.htmlEncode(String.valueOf(message)) + "</p>");
    }

    private void show(String body) {
        loadDataWithBaseURL(null, "<html><body>" + body + "</body></html>", "text/html", "utf-8", null);
    }

    public interface ShareLoginListener {
        void selectTicket(String user);

        void close();
    }
}
