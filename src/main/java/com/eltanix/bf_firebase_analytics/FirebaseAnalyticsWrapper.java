/*
 * Holds the FirebaseAnalytics instance obtained for the main activity and passes each call
 * straight to it. Its only logic of its own is turning a flat string array into a Bundle of event
 * parameters.
 */
package com.eltanix.bf_firebase_analytics;

import android.os.Bundle;

import com.eltanix.bf_core.application.ApplicationContext;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsWrapper {
    private FirebaseAnalytics mFirebaseAnalytics;

    public FirebaseAnalyticsWrapper() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ApplicationContext.getMainActivityInstance());
    }

    public void setUserId(String param) {
        mFirebaseAnalytics.setUserId(param);
    }

    public void sendEvent(String event) {
        mFirebaseAnalytics.logEvent(event, null);
    }

    // param holds alternating keys and values
    public void sendEvent(String event, String[] param) {
        Bundle parameters = new Bundle();

        String key = null;
        // Pairs are taken in order and stored as strings; a trailing key with no value is dropped,
        // so {"level","3","mode"} yields only level=3.
        for (String p : param) {
            if (key == null) {
                key = p;
            }
            else {
                parameters.putString(key, p);
                key = null;
            }
        }
        mFirebaseAnalytics.logEvent(event, parameters);
    }

    public Task<String> getAppInstanceId() {
        return mFirebaseAnalytics.getAppInstanceId();
    }
}
