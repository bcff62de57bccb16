package com.mirevo.engine.flurry;

import com.flurry.android.FlurryAgent;
import com.mirevo.engine.AndroidActivity;
import com.mirevo.engine.AndroidApp;
import com.mirevo.engine.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation class for Flurry shared library
 */
public class PhobicFlurryManagerImpl implements PhobicFlurryManager {
    /**
     * Registered from the static block below, so the factory exists only after this class has been
     * loaded.
     */
    private static class Factory implements PhobicFlurryFactory {
        @Override
        public PhobicFlurryManager getInstance(AndroidActivity activity, String flurryIds, String store) {
            return new PhobicFlurryManagerImpl(activity, flurryIds, store);
        }
    }

    static {
        AndroidApp.registerFlurryFactory(new Factory());
    }
    public PhobicFlurryManagerImpl(AndroidActivity activity, String flurryId, String store) {
        mActivity = activity;
        mFlurryId = flurryId;
        mStore = store;
    }

    @Override
    public void startSession() {
        // Repeated calls while a session is open do nothing, so the start events are logged once
        // per session.
        if (!hasStarted) {
            hasStarted = true;
            Logger.v("Starting Flurry session " + mFlurryId);
            FlurryAgent.onStartSession(mActivity, mFlurryId);
            // Flurry logging follows the activity's debug flag.
            FlurryAgent.setLogEnabled(mActivity.isDebug());
            // The store name goes under the key "param" through the single-parameter overload.
            logEvent("StartAndroidSession", mStore);
            logEvent("AndroidScreenSize", mActivity.screenSize());
        }
    }
    /**
     * End the Flurry session and allow a new one to be started.
     */
    @Override
    public void stopSession() {
        // Cleared before the session ends, so the next startSession opens a new one even if this
        // was not started.
        hasStarted = false;
        FlurryAgent.onEndSession(mActivity);
    }

    /**
     * Log a Flurry event without event parameters.
     */
    @Override
    public void logEvent(String eventId) {
        FlurryAgent.logEvent(eventId);
    }

    /**
     * Start logging a timed Flurry event without event parameters.
     */
    @Override
    public void logEvent(String eventId, boolean timedEvent) {
        FlurryAgent.logEvent(eventId, timedEvent);
    }

    /**
     * Log a Flurry event with a single parameter.
     */
    @Override
    public void logEvent(String eventId, String param) {
        // The single value is always sent under the key "param".
        Map<String, String> params = new HashMap<String, String>();
        params.put("param", param);
        logEvent(eventId, params);
    }

    /**
     * Log a Flurry event with event parameters.
     */
    @Override
    public void logEvent(String eventId, Map<String, String> parameters) {
        FlurryAgent.logEvent(eventId, parameters);
    }

    /**
     * Start logging a timed Flurry event with event parameters.
     */
    @Override
    public void logEvent(String eventId, Map<String, String> parameters, boolean timedEvent) {
        FlurryAgent.logEvent(eventId, parameters, timedEvent);
    }

    private AndroidActivity mActivity;
    private String mFlurryId;
    private String mStore;
    /**
     * Tracks only this instance's calls; it does not query Flurry for the real session state.
     */
    private boolean hasStarted = false;
}
