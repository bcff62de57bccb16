/*
 * Keeps a FirebaseRemoteConfig instance, configured with the minimum fetch interval given at
 * construction, and reads string values from it by key. initRemoteConfig must run before
 * getValueFromKey can return anything but an empty string.
 */
package com.eltanix.bf_firebase_remote_config;

import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class FirebaseRemoteConfigWrapper {
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private final int mMinimumFetchInterval;
    private final static String TAG = "[FIR_RC]";

    public FirebaseRemoteConfigWrapper(int minimumFetchInterval) {
        mMinimumFetchInterval = minimumFetchInterval;
    }

    public String getValueFromKey(String key) {
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getValue(key).asString();
        }
        else
        {
            return "";
        }
    }

    public void initRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(mMinimumFetchInterval).build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        //Get remote_config_values from Firebase.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                boolean updated = task.getResult();
                Log.d(TAG, "Config params updated: " + updated);
            } else {
                Log.d(TAG, "Failed to fetch");
            }
        });
    }
}
