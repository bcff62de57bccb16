/*
 * Connects to Tapjoy with the given credentials and translates engine actions into Tapjoy action
 * IDs. The constructor fills an action map from the tapjoy_actionmap string array; the
 * one-argument actionComplete passes an ID straight through, while the two-argument form looks up
 * "action-param" in that map. The static block registers the factory with AndroidApp on class
 * initialization.
 */
package com.mirevo.engine.tapjoy;

import com.mirevo.engine.AndroidActivity;
import com.mirevo.engine.AndroidApp;
import com.mirevo.engine.InternalException;
import com.mirevo.engine.Logger;
import com.mirevo.engine.R;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;

import java.util.HashMap;
import java.util.Map;

public class PhobicTapjoyManagerImpl implements PhobicTapjoyManager {
	private AndroidActivity mActivity;
	private TapjoyConnect mTapjoy;
	private Map<String, String> mActionMap = new HashMap<String, String>();
	
	public PhobicTapjoyManagerImpl(AndroidActivity activity, String appID, String secretKey) {
		mActivity = activity;
		// The connection is requested before the instance is fetched, because
		// getTapjoyConnectInstance returns the connection that request set up; library logging
		// follows the activity's debug flag.
		TapjoyConnect.requestTapjoyConnect(mActivity, appID, secretKey);
		TapjoyLog.enableLogging(mActivity.isDebug());
		mTapjoy = TapjoyConnect.getTapjoyConnectInstance();
		
		// Entries read name|id; anything that does not split into exactly two parts throws.
		for(String s : activity.getResources().getStringArray(R.array.tapjoy_actionmap)) {
			String[] kvp = s.split("\\|");
			if( kvp.length != 2 ) {
				throw new InternalException("Tapjoy key entry incorrectly formatted: " + s);
			} else {
				mActionMap.put(kvp[0], kvp[1]);
			}
		}
	}

	@Override
	public void actionComplete(String actionId) {
		Logger.v("TapJoy actionId complete: " + actionId);
		mTapjoy.actionComplete(actionId);
	}
	
	@Override
	public void actionComplete(String action, String param) {
		Logger.v("TapJoy action complete: " + action + "-" + param);
		// For action "level" and param "5" the lookup key is "level-5"; actions with no mapping
		// are logged but not reported.
		if( mActionMap.containsKey(action + "-" + param) ) {
			mTapjoy.actionComplete(mActionMap.get(action + "-" + param));
		}
	}

	@Override
	public void showOfferwall() {
		throw new InternalException("Offer Wall not implemented yet");
	}
	
	private static class Factory implements PhobicTapjoyFactory {

		@Override
		public PhobicTapjoyManager getInstance(AndroidActivity activity, String appID, String secretKey) {
			return new PhobicTapjoyManagerImpl(activity, appID, secretKey);
		}
		
	}
	
	static {
		AndroidApp.registerTapjoyFactory(new Factory());
	}
}
