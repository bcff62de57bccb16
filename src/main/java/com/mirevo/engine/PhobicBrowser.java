/*
 * Shows the address passed in the launching intent's "url" extra in a WebView with JavaScript
 * enabled. Links load in the same view, except one fixed address, which closes the activity
 * instead. Back steps through the view's history before leaving the activity.
 */
package com.mirevo.engine;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PhobicBrowser extends Activity {
	private WebView mWebView;
	
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		
		setContentView(R.layout.web_main);
		
		mWebView = (WebView)findViewById(R.id.webview);
		WebSettings s = mWebView.getSettings();
		s.setJavaScriptEnabled(true);
		
		Bundle extras = getIntent().getExtras();
		
		mWebView.loadUrl(extras.getString("url"));
		mWebView.setWebViewClient(new PhobicWebViewClient());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private class PhobicWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// compareTo returning 0 means an exact string match, so a different case or a missing
			// trailing slash loads normally; returning true tells the WebView the navigation was
			// handled here.
			if(url.compareTo("https://mobile.twitter.com/") == 0)
				finish();
			else
				view.loadUrl(url);
			
			return true;
		}
	}
}
