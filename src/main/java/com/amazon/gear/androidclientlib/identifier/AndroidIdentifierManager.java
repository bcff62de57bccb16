package com.amazon.gear.androidclientlib.identifier;

import android.provider.Settings;

import com.amazon.gear.androidclientlib.GearSDK;
import com.amazon.gear.androidclientlib.util.HashUtils;
import com.amazon.gear.androidclientlib.util.StringUtils;

/**
 * Provides the SHA-1 hash of the device's Android ID, or an empty string if it is not available.
 */

public class AndroidIdentifierManager {
    /**
     * Returns an empty string, never null, when the Android ID is missing or empty, and callers
     * test with isNullOrEmpty.
     */
    public String getDeviceIdHash() {
        String deviceId = Settings.Secure.getString(GearSDK.get().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!StringUtils.isNullOrEmpty(deviceId)) {
            return HashUtils.sha1(deviceId);
        }
        return "";
    }
}
