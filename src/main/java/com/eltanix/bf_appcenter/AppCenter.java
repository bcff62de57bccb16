/*
 * Wraps the App Center SDK. Constructing an instance starts the SDK for the main application with
 * Analytics and Crashes. The static methods then set the user, send events and query the last
 * session's crash state. The native crash listener is set up asynchronously, once the SDK supplies
 * a minidump directory.
 */
package com.eltanix.bf_appcenter;

import com.eltanix.bf_core.application.ApplicationContext;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.analytics.EventProperties;
import com.microsoft.appcenter.crashes.Crashes;

import com.microsoft.appcenter.utils.async.AppCenterConsumer;

public class AppCenter {

    private AppCenter(String appSecret) {
        com.microsoft.appcenter.AppCenter.start(
            ApplicationContext.getMainApplicationInstance(),
            appSecret,
            Analytics.class,
            Crashes.class);

        // The directory arrives through a future callback, and a null result skips the native
        // listener setup.
        Crashes.getMinidumpDirectory().thenAccept(new AppCenterConsumer<String> () {
            @Override
            public void accept(String dumpsDirectory) {
                if( dumpsDirectory != null ) {
                    setupNativeCrashesListener(dumpsDirectory);
                }
            }
        });
    }

    /**
     * Every call builds a new instance, so start runs again with the given secret.
     */
    public static AppCenter getInstance(String appSecret) {
        return new AppCenter(appSecret);
    }

    private static native void setupNativeCrashesListener(String dumpsDirectory);

    public static void setUserId(String userID) {
        com.microsoft.appcenter.AppCenter.setUserId(userID);
    }

    /**
     * properties alternates key and value. For example, {"level","3","mode"} sets level=3 and
     * drops the unpaired trailing "mode".
     */
    public static void trackEvent(String event_name, String[] properties) {
        String key = null;
        EventProperties builder = new EventProperties();
        for( String value : properties ) {
            if( key == null ) {
                key = value;
            } else {
                builder.set(key, value);
                key = null;
            }
        }
        Analytics.trackEvent(event_name, builder);
    }

    public static void platformCrash() {
        Crashes.generateTestCrash();
    }

    public static boolean didReceiveMemoryWarningInLastSession() {
        // get() blocks until the SDK's future completes.
        return Crashes.hasReceivedMemoryWarningInLastSession().get();
    }

    public static boolean didCrashInLastSession() {
        return Crashes.hasCrashedInLastSession().get();
    }
}
