/*
 * Bridges native code to the Google rewarded video SDK. Native code calls preload, show, isReady
 * and cancelPreload, and each result comes back through a static native callback carrying
 * m_nativeServicePtr and the request's handle. enable() must run first, because it creates
 * m_rewardedVideoAd on the UI thread and the other requests use it. Show and preload each hold one
 * NativeHandle and exclude each other: a request made while either is pending is refused with
 * REQUEST_IN_FLIGHT. SDK events reach GoogleVideoAdsListener, which completes the pending handle,
 * and shared state is guarded by synchronizing on the instance.
 */
package com.eltanix.bf_google_video_ads;

import android.app.Activity;
import android.os.Bundle;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Video Ads Plugin.
 *
 */
public class GoogleVideoAds extends LifecycleListener
{
    /**
     * Ad state signalled when the video ad is opened.
     */
    public final static int VIDEO_AD_STATE_PRESENTING  = 0;
    
    /**
     * Ad state signalled when the video ad is closed.
     */
    public final static int VIDEO_AD_STATE_DISMISSING  = 1;

    /**
     * Ad state signalled when the video ad leaves the application.
     */
    public final static int VIDEO_AD_STATE_ON_CLICK    = 2;
    
    /**
     * Class that allows adding extras to the AdRequest.Builder
     *
     */
    public interface NetworkExtrasBundleAdder
    { 
        /**
         * Returns the extras bundle that preload attaches to every ad request.
         */
        public Bundle GetAdderBundle();
        /**
         * Returns the class under which the bundle is registered in addNetworkExtrasBundle.
         */
        public Class GetAdderClass();
    }
    
    // Adders for additional ad extras
    private static List<NetworkExtrasBundleAdder> AD_EXTRAS_ADDERS = new ArrayList<NetworkExtrasBundleAdder>();
    
    // Handle for show requests
    private NativeHandle m_showAdHandle = new NativeHandle();

    // Handle for preload requests
    private NativeHandle m_preloadAdHandle = new NativeHandle();
    
    // Native pointer for Java to Native callbacks
    private long m_nativeServicePtr = 0;
    
    // Temporary storage for callbacks amounts and types
    private float m_rewardAmount = 0;
    /**
     * Reward fields are cleared before each show, filled by onRewarded, and passed to
     * nativeShowCallback when the ad closes.
     */
    private String m_rewardType = null;
    /**
     * Read on close: if no reward arrived, the show completes with USER_CANCELED.
     */
    private boolean m_didReward = false;
    /**
     * True from cancelPreload until the SDK reports the load result of the cancelled request, and
     * that report is swallowed rather than sent to native code.
     */
    private boolean m_canceled = false;
    
    // Ad unit id of the ad being loaded or shown; reset when the ad closes or fails to load
    private String m_adId = null;
    /**
     * Ad unit of a preload requested while m_canceled was true; it starts in
     * handleCancelledPreloadCallback.
     */
    private String m_nextAdId = null;
    
    // Listener for the Ads SDK
    private GoogleVideoAdsListener m_googleVideoAdsListener = new GoogleVideoAdsListener();
    /**
     * Null until the enable() runnable has run on the UI thread; every posted runnable
     * dereferences it.
     */
    private RewardedVideoAd m_rewardedVideoAd = null;
    
    public GoogleVideoAds( long nativeServicePtr )
    {
        m_nativeServicePtr = nativeServicePtr;
        // Registration lasts until dispose() is called.
        ApplicationContext.getLifecycleProvider().addLifecycleListener(this);
    }
    
    public void dispose()
    {
        ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
    }
        
    /**
     * Call this method at the first point the Ads SDK is used by your game
     */
    public void enable()
    {
        final Activity mainActivity = ApplicationContext.getMainActivityInstance();
        
        // Runs asynchronously, so enable() returns before the SDK is initialised.
        mainActivity.runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                // Taken so that runnables posted later by show, preload or isReady see the
                // assigned m_rewardedVideoAd.
                synchronized( GoogleVideoAds.this )
                {
                    MobileAds.initialize( mainActivity );
                    m_rewardedVideoAd = MobileAds.getRewardedVideoAdInstance( mainActivity );
                    m_rewardedVideoAd.setRewardedVideoAdListener( m_googleVideoAdsListener );
                }
            }
        });
    }
    
    /**
     * The list is static, so adders are shared by every instance and apply only to loads started
     * after they are added.
     */
    public static void AddNetworkExtrasBundleAdder( NetworkExtrasBundleAdder adder )
    {
        AD_EXTRAS_ADDERS.add( adder );
    }
    
    /**
     * Method to run a video ad in non blocking fashion.
     */
    public void show( long showAdHandle, final String adUnit )
    {
        // Refused when a preload is pending or m_showAdHandle does not accept the handle. Because
        // the handle was not stored, the error goes back on the caller's own showAdHandle.
        if( m_preloadAdHandle.isValid() || !m_showAdHandle.set( showAdHandle ) )
        {
            nativeShowCallback( m_nativeServicePtr, showAdHandle, GoogleVideoAdsResponse.createPlatformError( 
                        GoogleVideoAdsResponse.REQUEST_IN_FLIGHT ), 0, null  );
        }
        else
        {
            // The availability checks run on the main handler, where the SDK object is used.
            ApplicationContext.getMainHandlerInstance().post( new Runnable()
            { 
                @Override
                public void run()
                {
                    synchronized( GoogleVideoAds.this )
                    {
                        // If no ad is loaded, the show fails with AD_NOT_AVAILABLE.
                        if( !m_rewardedVideoAd.isLoaded() )
                        {
                            nativeShowCallback( m_nativeServicePtr, m_showAdHandle.swap().get(), 
                                                             GoogleVideoAdsResponse.createPlatformError( 
                                        GoogleVideoAdsResponse.AD_NOT_AVAILABLE,
                                        "GoogleVideoAds Service RewardedVideoAd is not ready."), 0, null );
                        }
                        else if( m_adId == null || !m_adId.equals( adUnit ) )
                        {
                            // Example: if an ad was loaded for unit "A" and show asks for "B", the
                            // show fails with AD_ID_MISMATCH.
                            nativeShowCallback( m_nativeServicePtr, m_showAdHandle.swap().get(), 
                                                             GoogleVideoAdsResponse.createPlatformError( 
                                        GoogleVideoAdsResponse.AD_ID_MISMATCH ), 0, null );
                        }
                        else
                        {
                            // Clears the previous show's reward so it cannot be reported again.
                            // The show handle stays held until onRewardedVideoAdClosed.
                            m_didReward = false;
                            m_rewardAmount = 0;
                            m_rewardType = null;
                            m_rewardedVideoAd.show();
                        }
                    }
                }
            });
        }
    }
    
    /**
      * Loads a video ad for the given ad unit in non blocking fashion.
      */
    private void preload( final String adUnit )
    {
        // The SDK load is posted to the main handler, and the outcome arrives later through the
        // listener.
        ApplicationContext.getMainHandlerInstance().post( new Runnable()
        { 
            @Override
            public void run()
            {
                synchronized( GoogleVideoAds.this )
                {
                    // A new load starts unless an ad is already loaded for the same unit. Example:
                    // if "A" is loaded, preload("A") succeeds at once, while preload("B") sets
                    // m_adId to "B" and loads again.
                    if( !m_rewardedVideoAd.isLoaded()
                            || ( m_adId == null || !m_adId.equals( adUnit ) ) )
                    {
                        // Set before loading, so that show, isReady and the listener's state
                        // signals use this unit.
                        m_adId = adUnit;
                    
                        AdRequest.Builder builder = new AdRequest.Builder();
                        // Every registered adder adds its bundle to this request.
                        for( NetworkExtrasBundleAdder adder : AD_EXTRAS_ADDERS )
                        {
                            builder.addNetworkExtrasBundle( adder.GetAdderClass(), adder.GetAdderBundle() );
                        }
        
                        m_rewardedVideoAd.loadAd( m_adId, builder.build() );
                    }
                    else
                    {
                        // Already loaded for this unit: the preload completes with no error and no
                        // new load.
                        nativePreloadCallback( m_nativeServicePtr, 
                                               m_preloadAdHandle.swap().get(),
                                               null );
                    }
                }
            }
        });
    }
    
    /**
     * Refused with REQUEST_IN_FLIGHT, on the caller's handle, if a show is pending or the handle
     * is not accepted.
     */
    public synchronized void preload( long preloadAdHandle, String _adId )
    {
        if ( m_showAdHandle.isValid() || !m_preloadAdHandle.set( preloadAdHandle ) )
        {
            nativePreloadCallback( m_nativeServicePtr, preloadAdHandle, GoogleVideoAdsResponse.createPlatformError(
                    GoogleVideoAdsResponse.REQUEST_IN_FLIGHT ) );
        }
        else
        {
            // While the SDK has not yet reported back on a cancelled load, the new ad unit is only
            // recorded, and a later deferred call overwrites an earlier one. The handle stays held
            // in m_preloadAdHandle.
            if (true == m_canceled) 
            {
                m_nextAdId = _adId;
            }
            else 
            {
                preload(_adId);
            }
        }
    }
    
    /**
     * Keeps no handle of its own, so isReady is never refused for another pending request.
     */
    public void isReady( final long isReadyAdHandle, final String adUnit )
    {
        ApplicationContext.getMainHandlerInstance().post( new Runnable()
        { 
            @Override
            public void run()
            {
                synchronized( GoogleVideoAds.this )
                {
                    // Ready only when an ad is loaded and it was loaded for the requested unit.
                    boolean isReady = m_rewardedVideoAd.isLoaded() && 
                            m_adId != null && m_adId.equals( adUnit );
                    nativeIsReadyCallback( m_nativeServicePtr, isReadyAdHandle, null, isReady );
                }
            }
        });
    }
    
    /**
     * Sets the relative app volume
     * @param volume 0-1.0f
     */
    public void setAdsVolume( float volume ) 
    {
        // Example: a volume of 0.5 sets the volume and unmutes, while 0 also mutes the app.
        MobileAds.setAppVolume( volume );
        MobileAds.setAppMuted( volume == 0 );
    }
    
    // Cancels an in-flight preload. A preload requested before the SDK reports back
    // on the cancelled one is deferred until then.
    public synchronized PlatformError cancelPreload() 
    {
        // Returns null on success. The error is returned directly only when there is nothing to
        // cancel.
        PlatformError result = null;
        
        // Native code hears PRELOAD_CANCELED at once. m_canceled then causes the SDK's later
        // loaded or failed event for this request to be ignored.
        if ( m_preloadAdHandle.isValid() ) 
        {
            // Cleared so that show and isReady no longer match the cancelled unit.
            m_adId = null;
            m_canceled = true;
            // A held preload is cancelled with it, so it never starts.
            m_nextAdId = null;
            nativePreloadCallback( m_nativeServicePtr, m_preloadAdHandle.swap().get(),
                    GoogleVideoAdsResponse.createPlatformError( GoogleVideoAdsResponse.PRELOAD_CANCELED ) );
        }
        else
        {
            // No pending preload, so no callback is made and USAGE_ERROR is returned instead.
            result = GoogleVideoAdsResponse.createPlatformError( GoogleVideoAdsResponse.USAGE_ERROR, 
                    "No ad preloading to cancel" );
        }
        
        return result;
    }
    
    /**
     * Called from the listener while it already holds this monitor; Java locks are reentrant, so
     * this does not block.
     */
    public synchronized void handleCancelledPreloadCallback()
    {
        // Cleared before the deferred preload starts, so that preload's result is reported
        // normally.
        m_canceled = false;
        
        if (m_nextAdId != null) 
        {
            // preload(String) only posts the work, so the deferred load starts later on the main
            // handler.
            preload(m_nextAdId);
            m_nextAdId = null;
        }
    }
    
    // Listener for the Google Ads SDK
    private class GoogleVideoAdsListener implements RewardedVideoAdListener 
    {
        @Override
        public void onRewarded(RewardItem item) 
        {
            synchronized( GoogleVideoAds.this )
            {
                // The reward is stored under the lock because show reads and clears the same
                // fields.
                m_didReward = true;
                m_rewardAmount = item.getAmount();
                m_rewardType = item.getType();
            }
        }
        
        @Override
        public void onRewardedVideoAdClosed()
        {
            // Signalled before the show completes, while m_adId still names the unit just shown.
            nativeSignalAdStateCallback( m_nativeServicePtr, GoogleVideoAds.VIDEO_AD_STATE_DISMISSING,
                    m_adId  );
            
            PlatformError pError = null;
            
            synchronized( GoogleVideoAds.this )
            {
                // If no reward was received, the show completes with USER_CANCELED. Otherwise the
                // error is null and the stored amount and type are passed on.
                if ( !m_didReward )
                    pError = GoogleVideoAdsResponse.createPlatformError( GoogleVideoAdsResponse.USER_CANCELED );
                
                // After a close, show and isReady fail until another preload succeeds.
                m_adId = null;
            }
            
            nativeShowCallback( m_nativeServicePtr, m_showAdHandle.swap().get(), pError, m_rewardAmount, m_rewardType );
        }
        
        @Override
        public void onRewardedVideoAdFailedToLoad(final int errorCode) 
        {
            synchronized( GoogleVideoAds.this )
            {
                // This result belongs to a cancelled preload, so it is not reported. Instead any
                // deferred preload is started.
                if( true == m_canceled ) 
                { 
                   handleCancelledPreloadCallback();
                   return;
                }
                
                // Cleared so that no later show or isReady matches a unit that failed to load.
                m_adId = null;
            }
            // Example: for a no-fill code the message reads "Platform Error: GoogleVideoAds
            // Service Failed to load with error code: <code> with reason: No fill".
            PlatformError pError = GoogleVideoAdsResponse.createPlatformError( GoogleVideoAdsResponse.PLATFORM_ERROR, 
                    "GoogleVideoAds Service Failed to load with error code: "
                            + Integer.toString( errorCode ) + " with reason: " 
                            + getErrorReason( errorCode ) );
            nativePreloadCallback( m_nativeServicePtr, m_preloadAdHandle.swap().get(), pError );
        }
        
        @Override
        public void onRewardedVideoAdLeftApplication()
        {
            // Reports that the user clicked through and left the app for the current unit.
            nativeSignalAdStateCallback( m_nativeServicePtr, GoogleVideoAds.VIDEO_AD_STATE_ON_CLICK,
                    m_adId );
        }
        
        @Override
        public void onRewardedVideoAdLoaded()
        {
            synchronized( GoogleVideoAds.this )
            {
                // Same as for a failed load: the result of a cancelled load is swallowed, and any
                // deferred preload starts instead.
                if( true == m_canceled ) 
                { 
                   handleCancelledPreloadCallback();
                   return;
                }
            }
            
            // A successful load completes the pending preload with no error.
            nativePreloadCallback( m_nativeServicePtr, m_preloadAdHandle.swap().get(), null );
        }
        
        @Override
        public void onRewardedVideoAdOpened()
        {
            nativeSignalAdStateCallback( m_nativeServicePtr, GoogleVideoAds.VIDEO_AD_STATE_PRESENTING,
                    m_adId  );
        }
        
        @Override
        public void onRewardedVideoCompleted()
        {
            // Not implemented
        }
        
        @Override
        public void onRewardedVideoStarted()
        {
            // Not implemented
        }
        
        /**
         * Turns the four known AdRequest error codes into short text for the load-failure message.
         * Other codes give no reason text.
         */
        private String getErrorReason( int errorCode )
        {
            switch( errorCode )
            {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    return "Internal error";
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    return "Invalid request";
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    return "Network Error";
                case AdRequest.ERROR_CODE_NO_FILL:
                    return "No fill";
            }
            
            return "";
        }
    }
    
    // Native callbacks
    private static native void nativeShowCallback( long nativeServicePtr, long showAdHandle, PlatformError pError, 
                                            float rewardAmount, String rewardType );
    /**
     * The native methods are static, so nativeServicePtr tells the native side which service
     * receives each result.
     */
    private static native void nativePreloadCallback( long nativeServicePtr, long preloadAdHandle, PlatformError pError );
    private static native void nativeSignalAdStateCallback( long nativeServicePtr, int adState, String placeId );
    private static native void nativeIsReadyCallback( long nativeServicePtr, long isReadyAdHandle, 
                                               PlatformError pError, boolean isReady );
}
