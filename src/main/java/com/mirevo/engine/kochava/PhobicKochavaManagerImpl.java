/*
 * Wraps a Kochava Feature tracker created in the constructor with an app key chosen by debug mode,
 * and registers a nested factory with AndroidApp when the class is initialized. Sessions start in
 * startSession and onResume and end in stopSession and onPause, while the other lifecycle hooks do
 * nothing. Each tracker call checks for a null tracker first and raises InternalException if it
 * finds one.
 */
package com.mirevo.engine.kochava;

import com.kochava.android.tracker.Feature;
import com.mirevo.engine.AndroidActivity;
import com.mirevo.engine.AndroidApp;
import com.mirevo.engine.InternalException;
import com.mirevo.engine.Logger;

import java.util.HashMap;
import java.util.Map;

public class PhobicKochavaManagerImpl implements PhobicKochavaManager {

    private AndroidActivity mActivity;
    private Feature kTracker = null;
    /**
     * The static initializer below registers this factory with AndroidApp once the class is
     * initialized.
     */
    private static class Factory implements PhobicKochavaFactory {
        public PhobicKochavaManager getInstance(AndroidActivity activity) {
            return new PhobicKochavaManagerImpl(activity);
        }
    }
    static {
        // Register the Kochava factory
        AndroidApp.registerKochavaFactory(new PhobicKochavaManagerImpl.Factory());
    }

    public PhobicKochavaManagerImpl(AndroidActivity activity) {
        mActivity = activity;

        // Use the debug key when debugging
        int id;
        // Debug runs read the debug key resource and other runs read the release key, and either
        // value is checked for NONE below.
        if (activity.isDebug()){
            id = R.string.kochava_appkey_debug;
        } else {
            id = R.string.kochava_appkey;
        }
        String appKey = activity.getString(id);
        // The constructor either throws here or assigns kTracker.
        if (appKey.compareTo("NONE") == 0) {
            Logger.e("kochava_appkey not set in resources");
            throw new InternalException("Kochava AppKey not set");
        }

        kTracker = new Feature(activity, appKey);
    }

    /**
     * Comes from a static Feature call, so it does not use this instance's tracker.
     */
    public String getKochavaId() {
        return Feature.getKochavaDeviceId();
    }

    public void startSession() {
        start();
    }

    public void stopSession() {
        stop();
    }

    public void onCreate(AndroidActivity activity) {
    }

    public void onStart(AndroidActivity activity) {
    }

    /**
     * Ends the session, paired with onResume, which starts one again.
     */
    public void onPause(AndroidActivity activity) {
        stop();
    }

    public void onResume(AndroidActivity activity) {
        start();
    }

    public void onStop(AndroidActivity activity) {
    }

    public void onDestroy(AndroidActivity activity) {
    }


    public void logEvent(String eventType, String eventName) {
        if (kTracker == null) {
            throw new InternalException("logEvent() called with no Kochava tracker!");
        }
        kTracker.event(eventType, eventName);
    }

    /**
     * Builds a map with a single user_id entry and hands it to linkIdentity.
     */
    public void linkIds(String user_id, String fb_id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", user_id);

        if (kTracker == null) {
            throw new InternalException("linkIds() called with no Kochava tracker!");
        }
        kTracker.linkIdentity(map);
    }

    /**
     * Shared by startSession and onResume, and it turns a missing tracker into InternalException
     * rather than a NullPointerException.
     */
    private void start() {
        if (kTracker == null) {
            throw new InternalException("start() called with no Kochava tracker!");
        }
        kTracker.startSession();
    }

    /**
     * Shared by stopSession and onPause, with the same guard as start.
     */
    private void stop() {
        if (kTracker == null) {
            throw new InternalException("stop() called with no Kochava tracker!");
        }
        kTracker.endSession();
    }
}
