/*
 * Wraps a Google publisher interstitial ad and reports its progress to native code through
 * nativeInterstitialSingal, passing a native pointer, a signal code and an optional PlatformError.
 * createInterstitial builds the ad on the calling thread and posts the load request to the main
 * handler. showInterstitial posts the show request the same way. Shared state is guarded by the
 * instance monitor. releaseInterstitial invalidates the current listener so that load results from
 * a replaced ad are dropped. The object registers for lifecycle events when constructed; dispose
 * unregisters it and zeroes the pointer, and an activity destroy reports an error and releases the
 * ad.
 */
package com.eltanix.bf_google_ads;

import android.app.Activity;
import android.os.Handler;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public class InterstitialAd extends LifecycleListener {

    /**
     * Signal codes sent as the second argument of nativeInterstitialSingal; only
     * INTERSITIAL_SIGNAL_ERROR is sent with a non-null PlatformError.
     */
    public static final int INTERSITIAL_SIGNAL_AD_LOADED = 1;
    public static final int INTERSITIAL_SIGNAL_AD_OPENED = 2;
    public static final int INTERSITIAL_SIGNAL_AD_CLOSED = 3;
    public static final int INTERSITIAL_SIGNAL_ERROR = 4;

    /**
     * These codes are both the PlatformError code and the index into m_errorMessages, so
     * INTERSTITIAL_RESPONSE_INTERNAL_ERROR (2) yields "Internal Error".
     */
    public static final int INTERSTITIAL_RESPONSE_SUCCESS = 0;
    public static final int INTERSTITIAL_RESPONSE_INTERSTITIAL_NOT_VALID = 1;
    public static final int INTERSTITIAL_RESPONSE_INTERNAL_ERROR = 2;
    public static final int INTERSTITIAL_PLATFORM_ERROR = 3;

    /**
     * Non-null from a successful createInterstitial until releaseInterstitial; the posted
     * runnables re-test it under the monitor.
     */
    private PublisherInterstitialAd m_interstitial = null;
    private InterstitialListener m_adListener = null;
    /**
     * Passed back with every signal; dispose sets it to 0, and signals sent afterwards carry 0.
     */
    private long m_nativeInterstitialPtr = 0;
    // Indexed by the error codes passed to createPlatformError.
    private final String[] m_errorMessages = "OK/Interstitial not valid/Internal Error/Failure".split("/");

    /**
     * Registering here means onActivityDestroy can fire as soon as the object exists, until
     * dispose removes the listener.
     */
    private InterstitialAd(long nativeInterstitialPtr) {
        m_nativeInterstitialPtr = nativeInterstitialPtr;
        ApplicationContext.getLifecycleProvider().addLifecycleListener(this);
    }
    
    private PlatformError createPlatformError(int errorCode) {
        return new PlatformError("ads", m_errorMessages[errorCode], errorCode);
    }
    
    /**
     * Appends the detail to the base message, e.g. code 2 with "Main activity is not valid." gives
     * "Internal Error: Main activity is not valid.".
     */
    private PlatformError createPlatformError(int errorCode, String errorMessage) {
        return new PlatformError("ads", m_errorMessages[errorCode] + ": " + errorMessage, errorCode);
    }

    /**
     * The listener is invalidated before the references are dropped, so onAdLoaded and
     * onAdFailedToLoad from the old ad no longer reach native code.
     */
    private synchronized void releaseInterstitial() {
        if (m_interstitial != null) {
            m_adListener.invalidate();
            m_interstitial = null;
            m_adListener = null;
        }
    }

    public synchronized void dispose() {
        m_nativeInterstitialPtr = 0;
        ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
    }

    public synchronized boolean isInterstitialValid() {
        return m_interstitial != null;
    }

    /**
     * Any earlier ad is released first. Loading is deferred to the main handler, so the runnable
     * re-checks m_interstitial: onActivityDestroy may have released it in between, and then a
     * not-valid error is signalled instead of a load.
     */
    public void createInterstitial(final String[] targetingParamsKeys, final String[] targetingParamValues, final String adUnitId, final boolean targetsChildren) {
        releaseInterstitial();

        Activity mainActivity = ApplicationContext.getMainActivityInstance();
        if (mainActivity == null) {
            // No ad is created here, so after the release above isInterstitialValid returns false.
            nativeInterstitialSingal(m_nativeInterstitialPtr, INTERSITIAL_SIGNAL_ERROR, createPlatformError(INTERSTITIAL_RESPONSE_INTERNAL_ERROR, "Main activity is not valid."));
        } else {
            m_interstitial = new PublisherInterstitialAd(mainActivity);
            m_adListener = new InterstitialListener();
            m_interstitial.setAdListener(m_adListener);
            m_interstitial.setAdUnitId(adUnitId);

            Handler mainHandler = ApplicationContext.getMainHandlerInstance();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (InterstitialAd.this) {
                        if (InterstitialAd.this.m_interstitial != null) {
                            PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
                            // Extras are attached only when Extras returns a non-null object for
                            // the given key and value arrays.
                            AdMobExtras extras = Extras.createExtras(Extras.createTargetingParamsEntries(targetingParamsKeys, targetingParamValues));
                            if (extras != null) {
                                builder.addNetworkExtras(extras);
                            }

                            builder.tagForChildDirectedTreatment(targetsChildren);

                            m_interstitial.loadAd(builder.build());
                        }
                        else {
                            InterstitialAd.this.nativeInterstitialSingal(m_nativeInterstitialPtr, INTERSITIAL_SIGNAL_ERROR, createPlatformError( INTERSTITIAL_RESPONSE_INTERSTITIAL_NOT_VALID, "Interstitial not valid, activity may have been destroyed."));               
                        }
                    }                    
                }
            });
        }
    }

    /**
     * Runs on the main thread under the monitor. A missing ad signals NOT_VALID, an ad that is not
     * loaded yet signals INTERNAL_ERROR, and otherwise the ad is shown; open and close then arrive
     * through the listener.
     */
    public void showInterstitial() {
        Handler mainHandler = ApplicationContext.getMainHandlerInstance();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (InterstitialAd.this) {
                    if (InterstitialAd.this.m_interstitial == null) {
                        InterstitialAd.this.nativeInterstitialSingal(m_nativeInterstitialPtr, INTERSITIAL_SIGNAL_ERROR, createPlatformError( INTERSTITIAL_RESPONSE_INTERSTITIAL_NOT_VALID, "Interstitial not valid, activity may have been destroyed."));               
                    } else if (!InterstitialAd.this.m_interstitial.isLoaded()) {
                        InterstitialAd.this.nativeInterstitialSingal(m_nativeInterstitialPtr, INTERSITIAL_SIGNAL_ERROR, createPlatformError( INTERSTITIAL_RESPONSE_INTERNAL_ERROR, "Interstitial not loaded. Cannot show interstitial."));               
                    } else {
                        InterstitialAd.this.m_interstitial.show();
                    }
                }
            }
        });
    }

    /**
     * The error is signalled whether or not an ad exists, and before the release clears the ad and
     * listener.
     */
    @Override
    public synchronized void onActivityDestroy() {
        nativeInterstitialSingal(m_nativeInterstitialPtr, INTERSITIAL_SIGNAL_ERROR, createPlatformError(INTERSTITIAL_RESPONSE_INTERNAL_ERROR, "Activity destroyed while waiting on an interstitial to cache."));
        releaseInterstitial();
    }

    public native void nativeInterstitialSingal(long nativePtr, int signal, PlatformError error);

    /**
     * Forwards ad SDK events to native code; m_valid becomes false once invalidate runs.
     */
    private class InterstitialListener extends AdListener {

        /**
         * Read and written only while holding the outer instance's monitor.
         */
        private boolean m_valid;

        public InterstitialListener() {
            m_valid = true;
        }
        
        public void invalidate() {
            synchronized (InterstitialAd.this) {
                m_valid = false;
            }
        }
 
        @Override
        public void onAdLoaded() {
            synchronized (InterstitialAd.this) {
                if (m_valid) {
                    InterstitialAd.this.nativeInterstitialSingal(m_nativeInterstitialPtr, INTERSITIAL_SIGNAL_AD_LOADED, null);
                }
            }
        }

        /**
         * The SDK code is appended as decimal text, e.g. 3 gives "Failure: Failed to cache add
         * with code 3".
         */
        @Override
        public void onAdFailedToLoad(int errorCode) {
            synchronized (InterstitialAd.this) {
                if (m_valid) {
                    InterstitialAd.this.nativeInterstitialSingal(m_nativeInterstitialPtr, INTERSITIAL_SIGNAL_ERROR, createPlatformError(INTERSTITIAL_PLATFORM_ERROR, "Failed to cache add with code " + Integer.toString(errorCode)));
                }
            }
        }

        /**
         * Open and close are forwarded without checking m_valid.
         */
        @Override
        public void onAdOpened() {
            synchronized (InterstitialAd.this) {
                InterstitialAd.this.nativeInterstitialSingal(m_nativeInterstitialPtr, INTERSITIAL_SIGNAL_AD_OPENED, null);
            }
        }
 
        @Override
        public void onAdClosed() {
            synchronized (InterstitialAd.this) {
                InterstitialAd.this.nativeInterstitialSingal(m_nativeInterstitialPtr, INTERSITIAL_SIGNAL_AD_CLOSED, null);
            }
        }
    }
}
