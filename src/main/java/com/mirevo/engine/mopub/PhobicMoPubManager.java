/*
 * Interstitial ad control keyed by game ad names: readiness checks, a shared keyword set added to
 * every load, loading, showing and teardown.
 */
package com.mirevo.engine.mopub;

public interface PhobicMoPubManager {
	public boolean isReady(String ad);
	public void addKeyword(String key, String value);
	public void removeKeyword(String key);
	public void clearKeywords();
	public void loadInterstitial(String ad, String language, String keyName, String keyVal1, String keyName2, String keyVal2);
	public boolean showInterstitial(String ad);
	
	public void destroy();
}
