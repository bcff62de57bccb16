/*
 * Implements the push-notification manager with no behaviour: the constructor, enable and tag
 * methods do nothing, token and appId return constant strings, and the nested Application's
 * onCreate does nothing. The nested Factory builds a new manager on each call.
 */
package com.mirevo.engine.urbanairship;

import com.mirevo.engine.AndroidActivity;

import java.util.HashSet;

public class PhobicUrbanAirshipManagerImpl implements PhobicUrbanAirshipManager {
	private AndroidActivity mActivity;
	private HashSet<String> mTags = new HashSet<String>();
	
	public PhobicUrbanAirshipManagerImpl(AndroidActivity activity) {
	}
		
	@Override
	public void enable(boolean enabled) {
	}

	@Override
	public void addTag(String tag) {
	}
	
	@Override
	public void removeTag(String tag) {
	}
	
	@Override
	public String token() {
		return "";
	}

	@Override
	public String appId() {
		return "";
	}
	
	
	public static class Application extends android.app.Application {
		
		@Override
	    public void onCreate() {
	    }
	}
	
	private static class Factory implements PhobicUrbanAirshipFactory {
		@Override
		public PhobicUrbanAirshipManager getInstance(AndroidActivity activity) {
			return new PhobicUrbanAirshipManagerImpl(activity);
		}
	}
}
