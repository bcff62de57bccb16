/*
 * Bridges an Android activity to a native engine through JNI. The constructor creates the native
 * app object and keeps its handle. The native methods carry lifecycle, surface, touch, sensor and
 * editor events into the engine. The private methods supply device, locale, storage, preference
 * and package data, or start UI actions such as dialogs, sharing and web pages. Window and
 * activity changes are posted to the UI thread, while intent launches run on the calling thread.
 */
package com.mirevo.engine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import com.amazon.gear.androidclientlib.GearSDK;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PhobicNativeInterface {
	private AndroidActivity mActivity;
	private AndroidApp mApp;
	/**
	 * Handle returned by getNewApp; set once in the constructor.
	 */
	private long mInterface;
	private GearSDK gearSdk;
	
	public PhobicNativeInterface(AndroidActivity act, AndroidApp app, final String pub, final String app_name) {
		mActivity = act;
		mApp = app;
		mPublisher = pub;
		mAppName = app_name;
		
		final File docs = mActivity.getFilesDir();
		final File cache = mActivity.getCacheDir();
		
		// Both directories must exist before the native app is created; a null from either aborts
		// construction with InternalException.
		if(docs == null)
			throw new InternalException("no docs directory");
		if(cache == null)
			throw new InternalException("no cache directory");
		
		try {
			// Version name and code come from the package info and go with the publisher and app
			// name to getNewApp; a missing package is rethrown as the unchecked InternalException.
			final String version_name = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA).versionName;
			final int version_code = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA).versionCode;
			
			mInterface = getNewApp(pub, app_name, version_name, version_code);
		}
		catch(PackageManager.NameNotFoundException e) {
			throw new InternalException(e);
		}

		// isAmazonAppInstalled reads this field, so it relies on construction having finished.
		gearSdk = GearSDK.getInstance(act);
	}
	
	private String mPublisher;
	private String mAppName;
	/**
	 * Request code for the share chooser started by shareText.
	 */
	private static final int SHARE_TEXT = 7600432;

	public native void appBecameFocus();

	public native void appDidSleep();
	
	public native void appDidWake();
	
	public native void appLostFocus();
	
	public native void appPaused(boolean reset);
	
	public native boolean backPressed();

	private String cacheDir() {
		return mActivity.getCacheDir().toString();
	}
	
	public native void destroy();
	
	public native void didAccel(float xvector, float yvector, float zvector);

	public native boolean drawFrame();
	
	private int getAgeGateDay(String id) {
		// Birthday parts are stored under keys built from the id, so id "p1" reads
		// "p1_birthday_day"; -1 means nothing is stored.
		return mActivity.mPrefs.getInt(id + "_birthday_day", -1);
	}

	private int getAgeGateMonth(String id) {
		return mActivity.mPrefs.getInt(id + "_birthday_month", -1);
	}

	private int getAgeGateYear(String id) {
		return mActivity.mPrefs.getInt(id + "_birthday_year", -1);
	}
	
	private String getAndroidAPILevel() { return String.valueOf(android.os.Build.VERSION.SDK_INT); }

	/**
	 * Spaces are stripped, so a value like "Model X 2" becomes "ModelX2".
	 */
	private String getAndroidDevice() { return android.os.Build.DEVICE.replaceAll(" ", ""); }

	private String getAndroidDeviceId() { return android.provider.Settings.Secure.getString(getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); }

	private String getAndroidManufacturer() { return android.os.Build.MANUFACTURER.replaceAll(" ", ""); }
	
	private String getAndroidModel() { return android.os.Build.MODEL.replaceAll(" ", ""); }
	
	private String getAndroidVersion() { return android.os.Build.VERSION.RELEASE; }

	private Context getContext() {
		return mActivity;
	}
	
	private String docsDir() { return mActivity.getFilesDir().toString(); }
	
	/**
	 * Yields null when the external directory is unavailable rather than calling toString on it.
	 */
	private String externalCacheDir() { return (mActivity.getExternalCacheDir() != null) ? mActivity.getExternalCacheDir().toString() : null; }
	
	private String externalStorageDir() { return (mActivity.getExternalFilesDir(null) != null) ? mActivity.getExternalFilesDir(null).toString() : null; }
	
	public native void externalStorageStateChanged(boolean readable, boolean writeable);

	private String formatDateMedium(int time) {
		// time is whole seconds; 1000L widens the product to long, so 2,000,000,000 s becomes
		// 2,000,000,000,000 ms without int overflow, and the result is formatted in the device's
		// medium date style.
		return android.text.format.DateFormat.getMediumDateFormat(mActivity).format(new Date(time * 1000L));
	}
	
	private boolean isRoaming() {
	    final ConnectivityManager cm = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    
	    if(cm == null) {
	    	Logger.v("No connectivity manager");
	    	return false;
	    }
	    
		final NetworkInfo info = cm.getActiveNetworkInfo();
		
		// Roaming counts only for an active network that is both connected and available; no
		// network or no manager yields false.
		return ((info != null) && (info.isConnected()) && (info.isAvailable())) && info.isRoaming();
	}
	
	private void finish() {
		Logger.v("NativeInterface.finish()");
		
		// Activity.finish runs on the UI thread; this call only posts it and returns at once.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mActivity.finish();
			}
		});
	}
	
	public static native void editorChanged(final long state, final String text);
	
	public static native void editorClosed(final long state, final boolean ok);
	
	public static native void editorOpened(final long state, final View view);
	
	public static native boolean areDebugPrefsEnabled();
	
	public native void reportException(Throwable e);
	
	private void debugEnabled(boolean enabled) {
		Logger.debugEnabled(enabled);
	}
	
	private boolean isAmazonAppInstalled() {
		return gearSdk.isGearInstalled();
	}
	
	public int getTimeZoneOffsetFromGMTInSeconds() {
		// getRawOffset excludes daylight saving, so a zone at UTC-5 gives -18,000,000 ms / 1000 =
		// -18000 all year.
		return TimeZone.getDefault().getRawOffset() / 1000;
	}
	
	public native boolean handleOpenURL(String url);
	
	public native String getLogBuffer();
	
	private String getPackageName() { return mActivity.getPackageName(); }
	
	private String getPackageVersion() {
		try {
			return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA).versionName;
		}
		catch(PackageManager.NameNotFoundException e) {
			throw new InternalException(e);
		}
	}
	
	private String getLanguageCode() { return Locale.getDefault().getLanguage(); }
	
	private native long getNewApp(final String pub, final String app_name, final String version_name, final int version_code);
	
	public static native String getLocalizedString(String key);
	
	private void idleTimer(final boolean allow_sleep) {
		// Window flags are changed on the UI thread: allow_sleep true clears keep-screen-on so the
		// display may time out, and false sets it.
		if(allow_sleep)
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
		else
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
	}
	
	private void initThirdParty() {
		mApp.initThirdParty();
	}
	
	public static native void okClicked(final int id);
	
	public static native void cancelClicked(final int id);
	
	public native boolean optionsPressed();
	
	private void openWebsite(String url) {
		Logger.v("Launching website in external browser: " + url);
		
		// An implicit ACTION_VIEW lets the system pick an outside app for the URL, unlike
		// showWebsite, which pins PhobicBrowser.
		final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		
		mActivity.startActivity(i);
	}
	
	public native void orientationChanged(int orientation);
	
	public static native void receivedNotification(String[] keys, String text, long userData);
	
	private InputStream resourceStream(String id) throws IOException {
		return mApp.resourceStream(id);
	}
	
	public native void lowMemoryWarning(int level);

	private void setupGL(boolean needs_depth, boolean needs_stencil) {
		mApp.setupGL(needs_depth, needs_stencil);
	}
	
	private void shareText(final String dialog_prompt, final String subject, final String text, final String html) {
		Intent share = new Intent();
		
		share.setAction(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_SUBJECT, subject);
		// A non-empty html wins and is sent as the text extra with type text/html; with html
		// empty, text is sent as text/plain.
		share.putExtra(Intent.EXTRA_TEXT, (html.length() > 0) ? html : text);
		share.setType((html.length() > 0) ? "text/html" : "text/plain");
		
		// The chooser is titled with dialog_prompt and tagged with SHARE_TEXT so a result can be
		// matched to this request.
		mActivity.startActivityForResult(Intent.createChooser(share, dialog_prompt), SHARE_TEXT);
	}
	
	private void showEditor(final long state, final String title, final String content, final boolean numeric) {
		mActivity.showEditor(state, title, content, numeric);
	}
	
	private void showMoreGames() {
		Logger.v("Showing more games");
		
		final Intent i = new Intent(Intent.ACTION_VIEW);
		
		// setClass makes the intent explicit, so PhobicBrowser opens the more_games string
		// resource read from its url extra.
		i.setClass(mActivity, PhobicBrowser.class);
		i.putExtra("url", mActivity.getString(R.string.more_games));
		mActivity.startActivity(i);
	}
	
	private boolean showPlatformMessage(final int type, final String title, final String text, final String ok, final String cancel, boolean googleplus, boolean facebook, boolean twitter) {
		// 0 is passed in the slot after cancel, and the method reports true regardless of what
		// showMessage does.
		mActivity.showMessage(type, title, text, ok, cancel, 0, googleplus, facebook, twitter);
		return true;
	}
	
	private void showPreferences() {
		mActivity.runOnUiThread(new Runnable() { public void run() { mActivity.showPreferences(); } });
	}
	
	private void showWebsite(String url) {
		Logger.v("Launching website: " + url);

		final Intent i = new Intent(Intent.ACTION_VIEW);

		// Same explicit route as showMoreGames, but with the caller's URL in the url extra.
		i.setClass(mActivity, PhobicBrowser.class);
		i.putExtra("url", url);
		mActivity.startActivity(i);
	}

	public native void start();
	
	public native void stop();
	
	public native void surfaceChanged(int width, int height, float scale);
	
	public native void surfaceCreated();
	
	public native void surfaceDestroyed();
	
	public native void touchDown(int ident, float x, float y);

	public native void touchLift(int ident, float x, float y);
	
	public native void touchMove(int ident, float x, float y);
	
	public native void touchCancel(int ident, float x, float y);
	
	public native boolean update();
	
	private Song newSong(final long id, final String key) {
		// Each call builds a new Song bound to this activity and app, with the given id and key.
		return new Song(mActivity, mApp, id, key);
	}

}
