/*
 * Hosts the account registration page in a WebView under a title bar with a back arrow that
 * finishes the activity. onCreate binds the views, configures the WebView with JavaScript, DOM
 * storage, zoom and two custom clients, then loads the URL returned by
 * URSExports.getRegisterURL(). Any SSL certificate error cancels the load, and onDestroy tears the
 * WebView down.
 */
package com.netease.loftercam.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.loginapi.expose.URSExports;
import com.netease.ttsbk.activity.R;

public class RegisterActivity extends  Activity {

    private WebView webView;
    private WebSettings webSettings;
    private TextView titleName;
    private ImageView returnButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initViews();

        configureWebView();

        // Loading comes after configureWebView so JavaScript, DOM storage and the custom clients
        // are in place for the first page.
        webView.loadUrl(URSExports.getRegisterURL());

    }

    // 初始化控件
    private void initViews() {
        webView = (WebView) findViewById(R.id.wv_register);
        titleName = (TextView) findViewById(R.id.tv_base_title_name);
        returnButton = (ImageView) findViewById(R.id.iv_base_return_btn);
        titleName.setText("注册");
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    // 配置浏览器，这个方法里面有权限设置和ssl错误的处理
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        // 设置此属性，可任意比例缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Together with overview mode below, the wide viewport fits the page's layout width to the
        // screen, zoomed out.
        webSettings.setUseWideViewPort(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setSavePassword(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(false);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // 证书错误时停止加载
        webView.setWebViewClient(new SslRejectingWebViewClient());

        // 设置js for window.alert
        webView.setWebChromeClient(new JsAlertChromeClient());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.removeAllViews();
        webSettings.setBuiltInZoomControls(true);
        webView.setVisibility(View.GONE);
        // The view is emptied and hidden before destroy, and the field is nulled afterwards.
        webView.destroy();
        webView = null;
    }


    class JsAlertChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Delegates to the default, so alerts get the WebView's standard handling.
            return super.onJsAlert(view, url, message, result);
        }
    }

    class SslRejectingWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // cancel() stops the load instead of proceeding, so pages with a bad certificate are
            // not shown.
            handler.cancel();
        }
    }
}
