/*
 * Sends Google Analytics sessions and events through GoogleAnalyticsTracker, reading the account
 * ID and an event-tracking switch from app resources. A nested factory registers with AndroidApp
 * when the class is initialized and builds one manager per activity and store. startSession opens
 * a tracker session, then logs the store and the screen size as events. When the switch is off,
 * both logEvent overloads do nothing, though sessions still start.
 */
package com.mirevo.engine.google;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.mirevo.engine.AndroidActivity;
import com.mirevo.engine.AndroidApp;
import com.mirevo.engine.InternalException;
import com.mirevo.engine.Logger;

public class PhobicGoogleAnalyticsManagerImpl implements PhobicGoogleAnalyticsManager {
    /**
     * The static initializer below registers this factory with AndroidApp, so it exists there only
     * once this class has been initialized.
     */
    private static class Factory implements PhobicGoogleAnalyticsFactory {
        public PhobicGoogleAnalyticsManager getInstance(AndroidActivity activity, String store) {
            return new PhobicGoogleAnalyticsManagerImpl(activity, store);
        }
    }
    static {
        // Register the Google Analytics factory
        AndroidApp.registerGoogleAnalyticsFactory(new PhobicGoogleAnalyticsManagerImpl.Factory());
    }

    private AndroidActivity mActivity;
    private String mGoogleId;
    private String mStore;
    private GoogleAnalyticsTracker mTracker;
    private boolean mEventTracking;

    public PhobicGoogleAnalyticsManagerImpl(AndroidActivity activity, String store) {
        mActivity = activity;
        mGoogleId = mActivity.getString(R.string.googleanalytics_id);
        // The resource value NONE marks an unset ID, and construction fails with InternalException
        // instead of returning a manager with no account.
        if (mGoogleId.compareTo("NONE") == 0) {
            Logger.e("googleanalytics_id not set in resources");
            throw new InternalException("Google Analytics ID not set");
        }
        mStore = store;
        mEventTracking = mActivity.getResources().getBoolean(R.bool.googleanalytics_eventtracking);
        Logger.v("Google Analytics Event Tracking "+(mEventTracking ? "enabled" : "disabled"));
        // getInstance returns the library's shared tracker rather than a tracker bound to this
        // manager.
        mTracker = GoogleAnalyticsTracker.getInstance();
    }

    public void startSession() {
        Logger.v("Starting Google Analytics session " + mGoogleId);
        // Start analytics.
        mTracker.startNewSession(mGoogleId, mActivity);

        // Register the store used to sell the application.
        logEvent("StartAndroidSession", mStore);

        // Send any useful information about the application that we need to log
        logEvent("AndroidScreenSize", mActivity.screenSize());
    }

    public void stopSession() {
    }

    /**
     * Example: label "42" sends value 42 with label "none", while label "tablet" sends label
     * "tablet" with value 0; a null or padded label such as " 42" fails parsing and goes out as
     * the label.
     */
    public void logEvent(String eventtype, String eventlabel) {
        if (mEventTracking) {
            try {
                int eventvalue = Integer.parseInt(eventlabel);
                // Numeric labels are sent as the event value, with "none" as the label
                mTracker.trackEvent("placeholder", eventtype, "none", eventvalue);
            } catch (NumberFormatException e) {
                // Non-numeric labels are sent as the label, with a value of 0
                mTracker.trackEvent("placeholder", eventtype, eventlabel, 0);
            }
        }
    }

    /**
     * Passes all four values straight through, with no numeric parsing of the label.
     */
    public void logEvent(String category, String eventtype, String eventlabel, int eventvalue) {
        if (mEventTracking) {
            mTracker.trackEvent(category, eventtype, eventlabel, eventvalue);
        }
    }
}
