/*
 * Opens WebViewActivity from the main activity with a url, JavaScript text and an orientation, and
 * notifies native code when it returns. Each show registers a new WebView lifecycle listener
 * carrying the callback handle. That listener reports once for the WEB_VIEW_RESULT request code
 * and then removes itself.
 */
package com.eltanix.bf_ui;

import android.app.Activity;
import android.content.Intent;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;

public class WebView extends LifecycleListener {
	private static final int WEB_VIEW_RESULT = 76249827;
	public static final int WEB_VIEW_REPONSE_CODE_MAIN_ACTIVITY_NULL = 1;

	public WebView(long callbackHandle) {
		m_callbackHandle = callbackHandle;
	}

	/**
	 * Returns an error only when there is no main activity; otherwise it returns null, and the
	 * dismissal is reported later through nativeWebViewDismissed.
	 */
	public static PlatformError show (final String url, final String javascript, final int orientation, final long callbackHandle) {
		PlatformError error = null;
		final Activity activity = ApplicationContext.getMainActivityInstance();

		if (activity == null) {
			error = new PlatformError("ui", "ApplicationContext main activity is null.", WEB_VIEW_REPONSE_CODE_MAIN_ACTIVITY_NULL);
		} else {
			ApplicationContext.runOnMainThread(new Runnable() {
				public void run () {
					Intent intent = new Intent(activity, WebViewActivity.class);
					intent.putExtra("url_extra", url);
					intent.putExtra("javascript_extra", javascript);
					// The orientation is passed through as an int for WebViewActivity to
					// interpret.
					intent.putExtra("orientation_extra", orientation);
					WebView listener = new WebView(callbackHandle);
					// Added before startActivityForResult so the result finds its listener.
					ApplicationContext.getLifecycleProvider().addLifecycleListener(listener);
					activity.startActivityForResult(intent, WEB_VIEW_RESULT);
				}
			});
		}
		return error;
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Results for other request codes are ignored, and the listener stays registered.
		if (requestCode == WEB_VIEW_RESULT) {
			WebView.nativeWebViewDismissed(m_callbackHandle);
			ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
		}
	}

	public static native void nativeWebViewDismissed (long callbackHandle);

	private long m_callbackHandle = -1;
}
