/*
 * Creates an analytics manager for one activity and store name.
 */
package com.mirevo.engine.google;

import com.mirevo.engine.AndroidActivity;

public interface PhobicGoogleAnalyticsFactory {
    public PhobicGoogleAnalyticsManager getInstance(AndroidActivity activity, String store);
}
