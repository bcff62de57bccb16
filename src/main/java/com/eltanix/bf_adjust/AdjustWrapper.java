/*
 * Connects the Adjust attribution SDK to native code. `integrate` builds an `AdjustConfig` for the
 * sandbox or production environment and registers a listener that forwards each attribution change
 * to a native method. It then starts Adjust and registers a lifecycle listener that passes
 * activity pause and resume on to the SDK. The event methods send only while Adjust reports itself
 * enabled; otherwise they silently drop the event.
 */
package com.eltanix.bf_adjust;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnAttributionChangedListener;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;

public class AdjustWrapper {

    public static boolean integrate(String applicationToken, boolean sandboxKey) {
        System.out.println("AdjustWrapper: Starting Adjust integrate");

        String environment = sandboxKey ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;

        // The main activity instance must already exist here; its application context is passed to
        // Adjust rather than the activity itself.
        AdjustConfig config = new AdjustConfig(ApplicationContext.getMainActivityInstance().getApplicationContext(), applicationToken, environment);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                callAttributionChangeCallback(attribution);
            }
        });

        // The lifecycle listener is registered only after `Adjust.onCreate`, so the first pause or
        // resume it forwards reaches an SDK that is already configured.
        Adjust.onCreate(config);
        ApplicationContext.getLifecycleProvider().addLifecycleListener(new AdjustLifecycleListener());

        System.out.println("AdjustWrapper: Finished Adjust integrate");

        // Every path that completes returns true, so a failure in the calls above shows up as an
        // exception rather than as false.
        return true;
    }

    private static void callAttributionChangeCallback(AdjustAttribution attribution) {
        System.out.println("AdjustWrapper: onAttributionChanged");
        // Each null field becomes an empty string, so the native side always gets eight non-null
        // strings. For example, an attribution with only `network` set passes that network value
        // and seven empty strings.
        String adgroup = (attribution.adgroup != null) ? attribution.adgroup : "";
        String adid = (attribution.adid != null) ? attribution.adid : "";
        String campaign = (attribution.campaign != null) ? attribution.campaign : "";
        String clickLabel = (attribution.clickLabel != null) ? attribution.clickLabel : "";
        String creative = (attribution.creative != null) ? attribution.creative : "";
        String network = (attribution.network != null) ? attribution.network : "";
        String trackerName = (attribution.trackerName != null) ? attribution.trackerName : "";
        String trackerToken = (attribution.trackerToken != null) ? attribution.trackerToken : "";

        nativeAttributionChangeCallback(adgroup, adid, campaign, clickLabel, creative, network, trackerName, trackerToken);
    }

    /**
     * The argument order must match the native implementation's parameters, because every argument
     * is a String and a swap would not be caught by type.
     */
    private static native void nativeAttributionChangeCallback(String adgroup, String adid, String campaign, String clickLabel, String creative, String network, String trackerName, String trackerToken);

    public static String getDeviceId() {
        return Adjust.getAdid();
    }

    public static void sendEvent(String eventName) {
        if (Adjust.isEnabled()) {
            AdjustEvent event = new AdjustEvent(eventName);
            Adjust.trackEvent(event);
        }
    }

    public static void sendRevenueEvent(String eventName, double revenue, String currency) {
        if (Adjust.isEnabled()) {
            AdjustEvent event = new AdjustEvent(eventName);
            // The amount is tagged with the caller's currency code; no conversion happens here.
            event.setRevenue(revenue, currency);
            Adjust.trackEvent(event);
        }
    }

    /**
     * This resends the current attribution through the same native callback used for attribution
     * changes; nothing is sent before Adjust has an attribution.
     */
    public static void sendAttributionAnalytics() {
        AdjustAttribution attribution = Adjust.getAttribution();
        if (attribution != null) {
            callAttributionChangeCallback(attribution);
        }
    }

	/**
	 * The `firstResume` flag is ignored, so the first resume is forwarded exactly like later ones.
	 */
	private static final class AdjustLifecycleListener extends LifecycleListener {
        @Override
        public void onActivityPause() {
			System.out.println("AdjustLifecycleListener: onActivityPause");
            Adjust.onPause();
        }

        @Override
        public void onActivityResume(boolean firstResume) {
			System.out.println("AdjustLifecycleListener: onActivityResume");
            Adjust.onResume();
        }
    }
}
