/*
 * Shows a web page in a WebView with a progress bar, taking its URL from an intent extra chosen by
 * the "source_activity" value. Links with http or https load in the same view, other link schemes
 * are parsed as intents and handed to other apps, and downloads open in an external viewer. The
 * back key steps through the page history before closing the screen.
 */
package com.netease.loftercam.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.netease.loftercam.widget.ProgressWebView;
import com.netease.ttsbk.activity.R;

public class PopularizedWebActivity extends Activity{
	private ProgressWebView wvAdvertisement;
	private ImageView ivBack;
	private String url;
	int sourceType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popularized_web);
		wvAdvertisement = (ProgressWebView) findViewById(R.id.wvAdvertisement);
		ivBack = (ImageView) findViewById(R.id.ivWebBack);
		setupWebView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(sourceType == 2){
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(sourceType == 2){
		}
	}

	@SuppressLint("SetJavaScriptEnabled") private void setupWebView() {
		// The default 2 reads "advertisement_url" and 3 reads "author_weibo_url"; any other value
		// leaves url null.
		sourceType = getIntent().getIntExtra("source_activity",2);
		if(sourceType == 2){
			url = getIntent().getStringExtra("advertisement_url");
		}else if(sourceType == 3){
			url = getIntent().getStringExtra("author_weibo_url");
		}
		wvAdvertisement.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				// Only http or https downloads are passed on, as an ACTION_VIEW intent for another
				// app to handle.
				if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
	                startActivity(new Intent(Intent.ACTION_VIEW,
	                        Uri.parse(url)));
				}
			}
		});
		wvAdvertisement.loadUrl(url);
		wvAdvertisement.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Web links stay inside this WebView; other schemes (tel, mailto, market, intent)
				// go to the app that handles them, as a browser would hand them on.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					view.loadUrl(url);
				} else {
					try {
						Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						// Adding CATEGORY_BROWSABLE and clearing the component and selector means
						// the parsed intent can only reach activities that accept browsable links,
						// not a component named inside the URI.
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Both branches return true, so the WebView never follows a link on its own.
				return true;
			}
		});
		
		WebSettings settings = wvAdvertisement.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(true);
		// Cached pages are used even when expired; the network is used only when no cached copy
		// exists.
		wvAdvertisement.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With history, back goes to the previous page and consumes the key; without history, the
		// activity finishes.
		if((keyCode == KeyEvent.KEYCODE_BACK)){
			if(wvAdvertisement.canGoBack()){
				wvAdvertisement.goBack();
				return true;
			}else{
				finish();
			}
			
		}
		return super.onKeyDown(keyCode,event);
	}
	
}
