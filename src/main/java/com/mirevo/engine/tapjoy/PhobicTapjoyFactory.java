/*
 * Creates a Tapjoy manager from an activity, app ID and secret key.
 */
package com.mirevo.engine.tapjoy;

import com.mirevo.engine.AndroidActivity;

public interface PhobicTapjoyFactory {
	
	public PhobicTapjoyManager getInstance(AndroidActivity activity, String appID, String secretKey);
}
