/*
 * Builds the MoPub interstitial manager for a given activity.
 */
package com.mirevo.engine.mopub;

import com.mirevo.engine.AndroidActivity;

public interface PhobicMoPubFactory {
	PhobicMoPubManager getInstance(AndroidActivity activity);
	
}
