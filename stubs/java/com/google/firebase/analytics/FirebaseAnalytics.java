// Stand-in for Firebase Analytics' FirebaseAnalytics (Firebase is not served): one instance per process that
// keeps the user id and events it is given in memory; the app instance id is made locally.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final String appInstanceId = UUID.randomUUID().toString().replace("-", "");
    private final List<String> events = new ArrayList<>();
    private final List<Bundle> eventParameters = new ArrayList<>();
    private String userId;

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    public synchronized void logEvent(String name, Bundle params) {
        events.add(name);
        eventParameters.add(params == null ? new Bundle() : new Bundle(params));
    }

    public Task<String> getAppInstanceId() {
        return Tasks.forResult(appInstanceId);
    }

    /** The user id last set (stand-in only, for tests). */
    public synchronized String getUserId() {
        return userId;
    }

    /** The events logged so far, by name (stand-in only, for tests). */
    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    /** The parameters of the last event logged under name, null if none (stand-in only, for tests). */
    public synchronized Bundle getLastEventParameters(String name) {
        int i = events.lastIndexOf(name);
        return i < 0 ? null : eventParameters.get(i);
    }
}
