/*
 * Maps game ad names to MoPub ad unit keys read from string resources, then loads, shows and tears
 * down one interstitial per unit key. Each load builds a comma-separated keyword string from the
 * language, two caller-given pairs and the shared keywords, and creates the interstitial on the UI
 * thread. Results go back to the engine through PhobicNativeInterface callbacks posted to the game
 * thread, carrying the game ad name the Listener was built with. A name must be loaded before
 * isReady or showInterstitial can return true, and the class registers its own factory with
 * AndroidApp when it is initialized.
 */
package com.mirevo.engine.mopub;

import android.os.AsyncTask;

import com.mopub.mobileads.MoPubConversionTracker;
import com.mopub.mobileads.MoPubInterstitial;
import com.mirevo.engine.AndroidActivity;
import com.mirevo.engine.AndroidApp;
import com.mirevo.engine.InternalException;
import com.mirevo.engine.Logger;
import com.mirevo.engine.PhobicNativeInterface;
import com.mirevo.engine.R;

import java.util.HashMap;
import java.util.Map;

public class PhobicMoPubManagerImpl implements PhobicMoPubManager {
	private MoPubInterstitial mInterstitial = null;
	private AndroidActivity mActivity;
	/**
	 * Game ad name to MoPub unit key, filled once by the constructor; nothing stops several names
	 * from sharing one key.
	 */
	private Map<String, String> mKeys = new HashMap<String, String>();
	/**
	 * One interstitial per unit key, so loading any name that shares a key replaces the ad of the
	 * others.
	 */
	private Map<String, MoPubInterstitial> mAds = new HashMap<String, MoPubInterstitial>();
	/**
	 * Extra keywords appended to each later load; changing them does not affect ads already
	 * loading, whose string was built earlier.
	 */
	private Map<String, String> mKeywords = new HashMap<String, String>();
	
	public PhobicMoPubManagerImpl(AndroidActivity activity) {
		mActivity = activity;
		// Each entry must read name|key, and the debug array is used when the activity is in debug
		// mode. An entry such as "a|b|c" splits into three parts, and "a|" splits into one because
		// split drops trailing empty strings, so both throw.
		for(String s : mActivity.getResources().getStringArray((activity.isDebug() ? R.array.mopub_keys_debug : R.array.mopub_keys))) {
			String[] kvp = s.split("\\|");
			if( kvp.length != 2 ) {
				throw new InternalException("MoPub key entry incorrectly formatted: " + s);
			} else {
				mKeys.put(kvp[0], kvp[1]);
			}
		}
		// Start tracking conversions on app open
		new MoPubConversionTracker().reportAppOpen(activity);
	}

	
	
	@Override
	public boolean isReady(String ad) {
		String key = getKey(ad);
		// An unknown name yields a null key, which is never stored because loadInterstitial
		// rejects it, so the result is false.
		return mAds.containsKey(key) && mAds.get(key).isReady();
	}
	
	private String getKey(String ad) {
		return mKeys.get(ad);
	}

	@Override
	public void addKeyword(String key, String value) {
		mKeywords.put(key, value);
	}
	
	@Override
	public void removeKeyword(String key) {
		mKeywords.remove(key);
	}
	
	@Override
	public void clearKeywords() {
		mKeywords.clear();
	}

	@Override
	public void loadInterstitial(final String ad, String language, String keyName, String keyVal1, String keyName2, String keyValue2) {
		// With language "en", pairs level=3 and mode=hard and one shared keyword sku=x, the string
		// is "language:en,level:3,mode:hard,sku:x"; shared keywords follow HashMap order.
		StringBuilder strb = new StringBuilder();
		strb.append("language").append(":").append(language).append(",");
		strb.append(keyName).append(":").append(keyVal1).append(",");
		strb.append(keyName2).append(":").append(keyValue2);
		
		for(String k : mKeywords.keySet()) {
			strb.append(",").append(k).append(":").append(mKeywords.get(k));
		}
		final String args = strb.toString();
		
		Logger.v("Loading ad: " + ad + " args: " + args);
		
		final String key = getKey(ad);
		if( key == null ) {
			Logger.e("MoPub ad key not found: " + ad);
			// An unmapped name fails at once on the calling thread rather than through the
			// Listener.
			PhobicNativeInterface.interstitialFailed(ad);
		} else {
			// Any previous ad for this unit key is destroyed before a fresh one replaces it in the
			// map.
			if( mAds.containsKey(key) ) {
				mAds.get(key).destroy();
			}
			
			// The interstitial is created, configured and loaded on the UI thread, and the map
			// entry is replaced only when this runnable runs.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAds.put(key, new MoPubInterstitial(mActivity, key));
					// The Listener keeps the game ad name so callbacks report the name that was
					// requested, not the unit key.
					mAds.get(key).setListener(new Listener(ad));
					mAds.get(key).setKeywords(args);
					mAds.get(key).setTesting(mActivity.isDebug());
					mAds.get(key).load();					
				}
			});
		}
	}



	@Override
	public boolean showInterstitial(String ad) {
		String key = getKey(ad);
		if( mAds.containsKey(key) && mAds.get(key).isReady() ) {
			if( mAds.get(key).show() ) {
				// The closed callback is timed rather than driven by the ad: a background task
				// sleeps one second after a successful show, then posts interstitialClosed to the
				// game thread. An interrupted sleep just ends the wait early.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... args) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {}
						return null;
					}
					
					@Override
					protected void onPostExecute(Void ret) {
						mActivity.runOnGameThread(new Runnable() {
							@Override
							public void run() {
								PhobicNativeInterface.interstitialClosed();
							}
						});
					}

				}.execute();

				return true;
			}
		}
		
		// Returns false for an unknown name, an ad not yet ready, or a show() that reports
		// failure.
		return false;
	}


	
	/**
	 * Receives MoPub load results for one game ad name and forwards them to the engine on the game
	 * thread.
	 */
	private class Listener implements MoPubInterstitial.MoPubInterstitialListener {
		private String mAd;
		
		public Listener(String ad) {
			mAd = ad;
		}
		
		@Override
		public void OnInterstitialLoaded() {
			// Looks up whichever ad is currently stored for the name's key and reports loaded or
			// not available depending on its readiness.
			if( mAds.get(getKey(mAd)).isReady() ) {
				Logger.v("MoPub Interstitial Loaded");
				mActivity.runOnGameThread(new Runnable() {
					@Override
					public void run() {
						PhobicNativeInterface.interstitialLoaded(mAd);
					}
				});
			} else {
				Logger.w("MoPub Interstitial Not Available");
				mActivity.runOnGameThread(new Runnable() {
					@Override
					public void run() {
						PhobicNativeInterface.interstitialNotAvailable(mAd);
					}
				});
			}
		}

		@Override
		public void OnInterstitialFailed() {
			Logger.e("MoPub Interstitial Failed");
			mActivity.runOnGameThread(new Runnable() {
				@Override
				public void run() {
					PhobicNativeInterface.interstitialFailed(mAd);
				}
			});		}
		
	}
	
	@Override
	public void destroy() {
		// Teardown runs on the UI thread; the map is emptied only after every stored ad is
		// destroyed, so later isReady calls return false.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for(String k : mAds.keySet()) {
					mAds.get(k).destroy();
					// Every game ad name sharing this unit key is reported as unloaded.
					for(final String ad : mKeys.keySet()) {
						if( !mKeys.get(ad).equals(k) )
							continue;
						mActivity.runOnGameThread(new Runnable() {
							@Override
							public void run() {
								PhobicNativeInterface.interstitialUnloaded(ad);
							}
						});
					}
				}
				mAds.clear();
			}
		});
	}
	
	/**
	 * Builds a new manager on each call; nothing is cached.
	 */
	private static class Factory implements PhobicMoPubFactory {
		@Override
		public PhobicMoPubManager getInstance(AndroidActivity activity) {
			return new PhobicMoPubManagerImpl(activity);
		}
		
	}
	
	// Register to the factory
	static {
		// Happens once, at class initialization, so this class must be loaded before AndroidApp
		// can use the factory.
		AndroidApp.registerMoPubFactory(new Factory());
	}
	
}
