/*
 * Shows the password recovery web page inside a WebView under a title bar whose back arrow simply
 * finishes the activity.
 */
package com.netease.loftercam.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.ttsbk.activity.R;

public class PasswordResetActivity extends Activity {
  private WebView webView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_password_reset);
    webView = (WebView) findViewById(R.id.web_163_mail);

    // 设置标题栏
    TextView title_name = (TextView) findViewById(R.id.tv_base_title_name);
    ImageView return_btn = (ImageView) findViewById(R.id.iv_base_return_btn);
    title_name.setText("找回密码");
    return_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        PasswordResetActivity.this.finish();
      }
    });

    // 设置允许js代码
    webView.getSettings().setJavaScriptEnabled(true);
    // 启用DOM存储
    webView.getSettings().setDomStorageEnabled(true);
    // 自适应屏幕
    webView.getSettings().setUseWideViewPort(true);
    webView.getSettings().setLoadWithOverviewMode(true);
    // Returning false keeps every link the page opens inside this WebView instead of passing it to
    // another app.
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
      }
    });
    // The page is loaded once on creation over HTTPS; nothing here reloads it or handles load
    // errors.
    webView.loadUrl("https://reg.account.example/getpasswd/mobile/index.do");
  }
}
