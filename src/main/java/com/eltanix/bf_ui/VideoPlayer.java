/*
 * Plays a video in VideoActivity, started for a result from the main activity, and tells native
 * code when that activity returns. show maps "raw/" paths to an app resource URI. Then, on the
 * main thread, it registers a new VideoPlayer holding the callback handle as a lifecycle listener
 * before starting the activity. That listener reports once for the matching request code and then
 * unregisters itself.
 */
package com.eltanix.bf_ui;

import android.app.Activity;
import android.content.Intent;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;

public class VideoPlayer extends LifecycleListener {
	public static final int VIDEO_PLAYER_REPONSE_CODE_MAIN_ACTIVITY_NULL = 1;
	private static final int VIDEO_ACTIVITY_RESULT = 100001337;
	private static final String RAW_PREFIX = "raw/";

	public VideoPlayer(long callbackHandle) {
		m_callbackHandle = callbackHandle;
	}

	public static PlatformError show (final String videoPath, final long callbackHandle) {
		PlatformError error = null;
		final Activity activity = ApplicationContext.getMainActivityInstance();

		if (activity == null) {
			error = new PlatformError("ui", "ApplicationContext main activity is null", VIDEO_PLAYER_REPONSE_CODE_MAIN_ACTIVITY_NULL);
		} else {
			final String final_uri;

			if (videoPath.startsWith(RAW_PREFIX)) {
				String file = videoPath.substring(RAW_PREFIX.length());
				int dotPos = file.lastIndexOf(".");
				if (dotPos != -1) {
					int slashPos = file.lastIndexOf("/");
					if (slashPos == -1 || dotPos > slashPos) {
						file = file.substring(0, dotPos);
					}
				}
				// The URI authority is the Java package of the application class.
				String packageName = ApplicationContext.getMainApplicationInstance().getClass().getPackage().getName();
				final_uri = "android.resource://" + packageName + "/raw/" + file;
			} else {
				final_uri = videoPath;
			}

			ApplicationContext.runOnMainThread(new Runnable() {
				public void run () {
					Intent intent = new Intent(activity, VideoActivity.class);
					intent.putExtra("EXTRA_VIDEO_URI", final_uri);
					VideoPlayer listener = new VideoPlayer(callbackHandle);
					// Registered before the activity starts so that its result finds this
					// listener.
					ApplicationContext.getLifecycleProvider().addLifecycleListener(listener);
					activity.startActivityForResult(intent, VIDEO_ACTIVITY_RESULT);
				}
			});
		}
		return error;
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Results with other request codes are ignored, and the listener stays registered.
		if (requestCode == VIDEO_ACTIVITY_RESULT) {
			VideoPlayer.nativeVideoActivityDismissed(m_callbackHandle);
			ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
		}
	}

	public static native void nativeVideoActivityDismissed (long callbackHandle);

	/**
	 * The constructor always replaces this initial -1 with the handle passed to show.
	 */
	private long m_callbackHandle = -1;
}
