package com.eltanix.bf_ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebViewClient;

/**
 * Full-screen page started by WebView.show: loads url_extra, runs javascript_extra once the page
 * has loaded, and keeps orientation_extra (0 portrait, 1 landscape). Back walks the page history
 * and then finishes with RESULT_OK, which WebView reports to native.
 */
public class WebViewActivity extends Activity {
	private android.webkit.WebView m_webView = null;

	@Override
	protected void onCreate (Bundle savedState) {
		super.onCreate(savedState);

		int orientation = getIntent().getIntExtra("orientation_extra", 0);
		if (orientation == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else if (orientation == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		final String javascript = getIntent().getStringExtra("javascript_extra");
		m_webView = new android.webkit.WebView(this);
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished (android.webkit.WebView view, String url) {
				if (javascript != null && !javascript.isEmpty()) {
					view.evaluateJavascript(javascript, null);
				}
			}
		});
		setContentView(m_webView);
		m_webView.loadUrl(getIntent().getStringExtra("url_extra"));
	}

	@Override
	public void onBackPressed () {
		if (m_webView.canGoBack()) {
			m_webView.goBack();
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}
}
