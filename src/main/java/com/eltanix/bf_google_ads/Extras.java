/*
 * Turns parallel key and value arrays into a list of entries, then into an AdMobExtras bundle that
 * BannerAd attaches to each ad request.
 */
package com.eltanix.bf_google_ads;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Extras implementation for google mobile ads, used to pass targeting params to google
 * on construction of a google ad.
 */
class Extras {
	public static class TargetingParamsEntry {
		public String m_key;
		public String m_value;
	};

	public static AdMobExtras createExtras(List<TargetingParamsEntry> targetingParams) {
		AdMobExtras extras = null;
		
		if( targetingParams != null ) {
			Bundle bundle = new Bundle();
			Iterator<TargetingParamsEntry> itr = targetingParams.iterator();
			
			while( itr.hasNext() ) {
				TargetingParamsEntry element = itr.next();
				// A repeated key keeps its last value, because Bundle.putString overwrites the
				// earlier one.
				bundle.putString( element.m_key, element.m_value );
			}
			extras = new AdMobExtras( bundle );
		}
		return extras;
	}
	
	public static List<TargetingParamsEntry> createTargetingParamsEntries(String[] keys, String[] values) {
		List<TargetingParamsEntry> targetingParams;
		// Empty keys give null, which BannerAd treats as no targeting, so no extras are added.
		if( keys.length == 0 ) {
			targetingParams = null;
		} else {	
			targetingParams = new ArrayList<TargetingParamsEntry>();
			for( int scan=0; scan<keys.length; scan++ ) {
				TargetingParamsEntry entry = new Extras.TargetingParamsEntry();
				entry.m_key = keys[scan];
				// values must be at least as long as keys, or this throws
				// ArrayIndexOutOfBoundsException; any extra values are ignored.
				entry.m_value = values[scan];
				targetingParams.add( entry );
			}
		}
		return targetingParams;
	}
}
