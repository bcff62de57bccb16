/*
 * Wraps the IronSource SDK for rewarded video and offerwall ads, and reports results to native
 * code through static native callbacks keyed by m_nativeServicePtr. The constructor sets consent
 * and privacy metadata, registers the video, offerwall and impression listeners, and then
 * initializes the SDK. A call to show stores the caller's ad handle in m_showAdHandle. The video
 * listener later takes that handle out with swap and passes it to nativeShowCallback as a cancel,
 * a failure or a reward. m_tempAdHandle keeps the handle after a close, so a reward that arrives
 * after the close still reaches the right request.
 */
package com.eltanix.bf_ironsource_ads;

import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

public class IronSourceAds
{
	/**
	 * Passes the id to the SDK unchanged; the constructor makes the same call before init.
	 */
	public void 	userIdChangedWithUserIdAs64CharAlphaNumericString(final String userId)
	{
		IronSource.setUserId(userId);
	}
	
	public IronSourceAds( long nativeServicePtr, final String ironSourceAppKey, final String userId )
	{
		// Registers the listener that forwards pause and resume of the main activity to the SDK.
		ApplicationContext.getLifecycleProvider().addLifecycleListener( new IronSourceLifecycleListener() );
		
		//ads personalization 
		IronSource.setConsent( true ); 
		
		//do not sell 
		IronSource.setMetaData("do_not_sell", "false" );
		
		//child directed
		IronSource.setMetaData("is_child_directed", "false"); 
		
		//device id opt-out
		IronSource.setMetaData("is_deviceid_optout", "false");
		
		//Google Family Ad Network flags
		IronSource.setMetaData("Google_Family_Self_Certified_SDKS", "false"); //Google Family self certified flag
		
		//AdColony Ad Network flags
		IronSource.setMetaData("AdColony_COPPA", "false"); //coppa property for AdColony
		IronSource.setMetaData("AdColony_APP_Child_Directed", "false"); //Child directed property for AdColony
		
		//AdMob Ad Network flags
		IronSource.setMetaData("AdMob_TFUA", "false"); //under age of consent flag
		IronSource.setMetaData("AdMob_TFCD", "false");//Tag for Child Directed flag
		IronSource.setMetaData("AdMob_MaxContentRating", "MAX_AD_CONTENT_RATING_MA");//content Rating
		
		//Vungle AdNetwork flags 
		IronSource.setMetaData("Vungle_coppa", "false"); //Coppa Flag for Vungle
		
		//UnityAds AdNetwork flags 
		IronSource.setMetaData("UnityAds_coppa", "false"); // Unity Ads flag
		
		//META/Facebook AdNetwork flags 
		IronSource.setMetaData("META_Mixed_Audience", "false");//Meta Mixed Audience Flag
		
		//AppLovin AdNetwork flags 
		IronSource.setMetaData("AppLovin_AgeRestrictedUser", "false"); //Applovin Age Restricted User Flag
		
		//InMobi AdNetwork flags
		IronSource.setMetaData("InMobi_AgeRestricted", "false"); //InMobi Age Restricted User Flag		
		
		IronSource.setLevelPlayRewardedVideoListener( new LevelPlayRewardedVideoListener()
		{
			@Override
			public void onAdClosed( AdInfo adInfo )
			{
				// Reports a cancel only while a show is still pending; if onAdRewarded already
				// took the handle, the close reports nothing.
				if( m_showAdHandle.isValid() )
				{
					final long adHandle = m_showAdHandle.swap().get(); 
					m_tempAdHandle.set(adHandle); //if onRewarded callback missing, we'll use the temp
					// The close is reported as USER_CANCELED at once, even when a reward follows;
					// that later reward is then reported with the same handle, read from
					// m_tempAdHandle.
					nativeShowCallback( m_nativeServicePtr, adHandle, IronSourceAdsResponse.createPlatformError( IronSourceAdsResponse.USER_CANCELED ), 0, null);		
				}
			}
			
			@Override
			public void onAdAvailable( AdInfo adInfo )
			{
				System.out.println("###### IS video available: " + true + " ######");
				
				// Availability changes are pushed to native code with no error; isAdReady gives
				// the same answer on demand.
				nativeAdAvailableCallback( m_nativeServicePtr, null, true );	
			}
			
			@Override
			public void onAdUnavailable()
			{
				System.out.println("###### IS video available: " + false + " ######");
				
				nativeAdAvailableCallback( m_nativeServicePtr, null, false );				
			}
			
			@Override
			public void onAdOpened( AdInfo adInfo )
			{
				m_tempAdHandle.swap(); //clear any handle left over from a previous ad
			}
			
			@Override
			public void onAdShowFailed( IronSourceError ironSourceError, AdInfo adInfo )
			{
				Log.e("IronSource Error", "onRewardedVideoAdShowFailed: "+ironSourceError, null);
				
				// Takes the pending handle out and reports INTERNAL_ERROR, leaving m_tempAdHandle
				// untouched.
				nativeShowCallback( m_nativeServicePtr, m_showAdHandle.swap().get(), IronSourceAdsResponse.createPlatformError( IronSourceAdsResponse.INTERNAL_ERROR ), 0, null );
			}
			
			@Override
			public void onAdRewarded( Placement placement, AdInfo adInfo )
			{
				// Uses the pending show handle first; if onAdClosed has already moved it, the copy
				// in m_tempAdHandle is used. A null error, value 0 and no currency mark the reward
				// as a success.
				nativeShowCallback( m_nativeServicePtr, (m_showAdHandle.isValid() ? m_showAdHandle : m_tempAdHandle).swap().get(), null, 0, null );		
			}
			
			@Override
			public void onAdClicked( Placement placement, AdInfo adInfo )
			{
			}
		} );
		
		IronSource.setOfferwallListener( new OfferwallListener()
		{
			@Override
			public void onOfferwallOpened()
	        {
			}
			
			@Override
			public void onOfferwallShowFailed(IronSourceError error)
			{
			}
			
			@Override
			public boolean onOfferwallAdCredited( int credits, int totalCredits, boolean totalCreditsFlag )
			{
				// Forwards both the new credits and the running total; the true return tells the
				// SDK the credits were handled.
				nativeNewCreditsCallback( m_nativeServicePtr, null, credits, totalCredits, totalCreditsFlag );
				return  true;
			}
			
			@Override
			public void onGetOfferwallCreditsFailed( IronSourceError error )
			{
			}
			
			@Override
			public void onOfferwallClosed()
			{
				// Closing the offerwall requests a credit check, and any credits come back through
				// onOfferwallAdCredited.
				checkOfferwallCredits();
			}

			@Override
			public void onOfferwallAvailable( boolean isAvailable )
			{
			}
		} );

		IronSource.addImpressionDataListener( new ImpressionDataListener()
		{
			@Override
			public void onImpressionSuccess(ImpressionData impressionData)
			{
				// The revenue from each impression is sent to both Adjust and Firebase, in USD.
				final AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue( "ironsource_sdk" );
				adjustAdRevenue.setRevenue(impressionData.getRevenue(), "USD");
				adjustAdRevenue.setAdRevenueNetwork(impressionData.getAdNetwork());
				adjustAdRevenue.setAdRevenueUnit(impressionData.getAdUnit());
				adjustAdRevenue.setAdRevenuePlacement(impressionData.getPlacement());
				Adjust.trackAdRevenue(adjustAdRevenue);

				FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ApplicationContext.getMainActivityInstance());

				Bundle data = new Bundle();
				data.putString(FirebaseAnalytics.Param.AD_PLATFORM, "ironSource");
				data.putString(FirebaseAnalytics.Param.AD_SOURCE, impressionData.getAdNetwork());
				data.putString(FirebaseAnalytics.Param.AD_FORMAT, impressionData.getAdUnit());
				data.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, impressionData.getInstanceName());
				data.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
				data.putDouble(FirebaseAnalytics.Param.VALUE, impressionData.getRevenue());

				// Logged as an ad_impression event with the ironSource platform and the network,
				// unit and instance taken from the impression.
				firebaseAnalytics.logEvent("ad_impression", data);
			}

		});
		
		// The user id is set before init, so the SDK starts with it.
		IronSource.setUserId( userId );
		// Only the rewarded video and offerwall units are initialized, with the main activity as
		// the SDK's context.
		IronSource.init( ApplicationContext.getMainActivityInstance(), ironSourceAppKey, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.OFFERWALL );
		
		// Stored last; every listener callback above reads this field when it fires.
		m_nativeServicePtr = nativeServicePtr;
	}
	
	public void 	checkOfferwallCredits()
	{
		// The result is not returned here; credits arrive through onOfferwallAdCredited.
		IronSource.getOfferwallCredits();
	}

	public boolean 	isAdReady()
	{
		return IronSource.isRewardedVideoAvailable();
	}
	
	public boolean 	isOfferwallAvailable()
	{
		return IronSource.isOfferwallAvailable();
	}
	
	public void 	show( long adHandle )
	{
		// set fails while another show is pending, so a second request is rejected with
		// REQUEST_IN_FLIGHT and the first request keeps its handle.
		if( !m_showAdHandle.set( adHandle ) )
		{
			nativeShowCallback( m_nativeServicePtr, adHandle, IronSourceAdsResponse.createPlatformError( IronSourceAdsResponse.REQUEST_IN_FLIGHT ), 0, null );
		}
		else if( !isAdReady() )
		{
			// The set above stored the handle, so it is cleared again before AD_NOT_AVAILABLE is
			// reported; without this, every later show would be rejected as in flight.
			m_showAdHandle.swap();
			nativeShowCallback( m_nativeServicePtr, adHandle, IronSourceAdsResponse.createPlatformError( IronSourceAdsResponse.AD_NOT_AVAILABLE ), 0, null );
		}
		else
		{
			// The SDK call is posted to the main thread, and the handle stays stored until a
			// listener callback takes it.
			ApplicationContext.getMainHandlerInstance().post( new Runnable()
			{
				@Override
				public void run()
				{
					synchronized( IronSourceAds.this )
					{
						IronSource.showRewardedVideo();
					}
				}
			} );
		}
	}
	
	/**
	 * The offerwall uses no handle; credits are reported through nativeNewCreditsCallback.
	 */
	public void showOfferwall()
	{
		ApplicationContext.getMainHandlerInstance().post( new Runnable()
		{
			@Override
			public void run()
			{
				synchronized( IronSourceAds.this )
				{
					IronSource.showOfferwall();
				}
			}			
		} );
		
	}
	
	private static native void nativeAdAvailableCallback( long nativeServicePtr, PlatformError platformError, boolean isAvailable );
	private static native void nativeShowCallback( long nativeServicePtr, long adHandle, PlatformError platformError, float value, String currencyCode );
	private static native void nativeNewCreditsCallback( long nativeServicePtr, PlatformError platformError, int credits, int totalCredits, boolean totalCreditsFlag );

	private final NativeHandle 	m_showAdHandle = new NativeHandle();
	private final NativeHandle	m_tempAdHandle = new NativeHandle();
	private      long   		m_nativeServicePtr = 0;
	
	private static final class IronSourceLifecycleListener extends LifecycleListener
	{
		@Override
		public void onActivityPause()
		{
			IronSource.onPause( ApplicationContext.getMainActivityInstance() );
		}
		
		@Override
		public void onActivityResume( boolean didLaunch )
		{
			IronSource.onResume( ApplicationContext.getMainActivityInstance() );
		}
	}	
	
	
}
