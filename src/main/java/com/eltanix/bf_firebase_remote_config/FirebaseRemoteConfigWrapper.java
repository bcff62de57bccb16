/*
 * Keeps a FirebaseRemoteConfig instance, configured with the minimum fetch interval given at
 * construction, and reads string values from it by key. initRemoteConfig must run before
 * getValueFromKey can return anything but an empty string.
 */
package com.eltanix.bf_firebase_remote_config;

import N2.m_2;

import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class FirebaseRemoteConfigWrapper {
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private final int mMinimumFetchInterval;
    private final static String TAG = "[FIR_RC]";

    public FirebaseRemoteConfigWrapper(int minimumFetchInterval) {
        mMinimumFetchInterval = minimumFetchInterval;
    }

    public String getValueFromKey(String key) {
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.l(key).a();
        }
        else
        {
            return "";
        }
    }

    public void initRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.i();
        m_2 configSettings = new m_2.b_2().d(mMinimumFetchInterval).c();
        mFirebaseRemoteConfig.o(configSettings);

        //Get remote_config_values from Firebase.
        mFirebaseRemoteConfig.h().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                boolean updated = task.getResult();
                Log.d(TAG, "Config params updated: " + updated);
            } else {
                Log.d(TAG, "Failed to fetch");
            }
        });
    }
}
