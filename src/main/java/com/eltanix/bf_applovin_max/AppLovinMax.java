/*
 * Drives one MAX rewarded ad unit. The constructor sets the user id and privacy flags, then
 * initializes the SDK, and the ad is created and loaded once initialization completes. show()
 * stores the caller's handle in m_showAdHandle, and every outcome (refusal, display failure, hide,
 * reward) goes back through nativeShowCallback with that handle. The ad reloads after it is hidden
 * or fails to display, while load failures retry with a capped backoff. Revenue and reward events
 * are also reported to Singular and Firebase Analytics.
 */
package com.eltanix.bf_applovin_max;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;

import java.util.concurrent.TimeUnit;

public class AppLovinMax implements
	MaxRewardedAdListener
	,MaxAdRevenueListener
{
	static final String TAG = "BFAppLovinMax";
	
	/**
	 * Handle of the native show request currently in progress; show() treats a false return from
	 * set() as a request already in flight.
	 */
	private final NativeHandle m_showAdHandle;
	/**
	 * Holds the id taken in onAdHidden so a reward callback arriving after the hide can still be
	 * matched to its request; onAdDisplayed swaps it at the start of each display.
	 */
	private final NativeHandle m_tempAdHandle;

	private final long m_nativeServicePtr;
	private int retryAttempt;
	private MaxRewardedAd rewardedAd;

	public AppLovinMax
		(
			final long nativeServicePtr,
			final String sdkKey,
			final String rewardedAdUnitId,
			final String userId
		)
	{
		m_showAdHandle = new NativeHandle();
		m_tempAdHandle = new NativeHandle();

		final AppLovinSdkInitializationConfiguration sdkInitializationConfiguration = AppLovinSdkInitializationConfiguration
				.builder( sdkKey )
				.setMediationProvider( "max" )
				.build();

		// The user identifier is applied before initialize so the SDK has it from the start.
		AppLovinSdk.getInstance( ApplicationContext.getMainActivityInstance() ).getSettings().setUserIdentifier( userId );
		// Consent defaults to granted only while the user has made no choice.
		if ( !AppLovinPrivacySettings.isUserConsentSet( ApplicationContext.getMainActivityInstance() ) )
			AppLovinPrivacySettings.setHasUserConsent( true );
		AppLovinPrivacySettings.setDoNotSell( false );

		final AppLovinSdk sdk = AppLovinSdk.getInstance( ApplicationContext.getMainActivityInstance() );
		// The rewarded ad exists only after this callback runs, so isAdReady stays false until
		// then.
		sdk.initialize( sdkInitializationConfiguration, sdkConfiguration ->
				createRewardedAd( rewardedAdUnitId )
		);

		m_nativeServicePtr = nativeServicePtr;
	}
	
	/**
	 * Builds the Firebase ad_impression parameters that onUserRewarded logs.
	 */
	@NonNull
	private static Bundle getBundle( @NonNull final MaxAd maxAd )
	{
		Bundle bundle = new Bundle();
		bundle.putString( "ad_platform", "applovin" );
		bundle.putString( "ad_source", maxAd.getNetworkName() );
		bundle.putString( "ad_format", maxAd.getFormat().getLabel() );
		bundle.putString( "ad_unit_name", maxAd.getAdUnitId() );
		bundle.putString( "currency", "USD" );
		bundle.putDouble( "value", maxAd.getRevenue() );
		return bundle;
	}

	@Override
	public void onAdClicked( @NonNull final MaxAd ad )
	{
	}

	void createRewardedAd( final String rewardedAdUnitId )
	{
		rewardedAd = MaxRewardedAd.getInstance( rewardedAdUnitId );
		rewardedAd.setListener( this );

		// Load the first ad
		rewardedAd.loadAd();
	}

	public boolean isAdReady()
	{
		// The null check covers calls made before SDK initialization has created the ad.
		return rewardedAd != null && rewardedAd.isReady();
	}

	@Override
	public void onAdDisplayFailed( @NonNull final MaxAd ad, @NonNull final MaxError error )
	{
		// Rewarded ad failed to display. Load the next ad
		rewardedAd.loadAd();

		Log.e( TAG, "onAdDisplayFailed: " + error );
		// Reports the failure with a mapped error, zero amount and null label.
		nativeShowCallback( m_nativeServicePtr, m_showAdHandle.swap().get(), AppLovinMaxResponse.createPlatformError( error ), 0, null );
	}

	@Override
	public void onAdDisplayed( @NonNull final MaxAd ad )
	{
		m_tempAdHandle.swap();
	}

	@Override
	public void onAdHidden( @NonNull final MaxAd ad )
	{
		// Rewarded ad is hidden. Pre-load the next ad
		rewardedAd.loadAd();
		// Only a request still held in m_showAdHandle is reported as USER_CANCELED. Its id is
		// copied into m_tempAdHandle first so a later onUserRewarded still gets it.
		if ( m_showAdHandle.isValid() )
		{
			final long id = m_showAdHandle.swap().get();
			m_tempAdHandle.set( id );
			nativeShowCallback( m_nativeServicePtr, id, AppLovinMaxResponse.createPlatformError( AppLovinMaxResponse.USER_CANCELED ), 0, null );
		}
	}

	@Override
	public void onAdLoadFailed( @NonNull final String adUnitId, @NonNull final MaxError error )
	{
		retryAttempt++;
		// Delay is 2^min(4, attempts) seconds: attempt 1 waits 2 s, 2 waits 4 s, 3 waits 8 s, and
		// 4 or more wait 16 s; onAdLoaded resets the count.
		final long delayMillis = TimeUnit.SECONDS.toMillis( (long)Math.pow( 2, Math.min( 4, retryAttempt ) ) );

		// The Handler uses the looper of the thread that delivered the failure.
		new Handler().postDelayed( () -> rewardedAd.loadAd(), delayMillis );

		Log.e( TAG, "onAdLoadFailed: " + error );
	}

	@Override
	public void onAdLoaded( @NonNull final MaxAd ad )
	{
		// Rewarded ad is ready to be shown. rewardedAd.isReady() will now return 'true'
		Log.d( TAG, "onAdLoaded: Ad available" );

		// Reset retry attempt
		retryAttempt = 0;
	}

	@Override
	public void onAdRevenuePaid( @NonNull final MaxAd ad )
	{
		final double revenue = ad.getRevenue();

		// Send this event to Singular
		final SingularAdData singularAdData = new SingularAdData( "IronSource", "USD", revenue )
				.withNetworkName( ad.getNetworkName() )
				.withAdUnitName( ad.getAdUnitId() )
				.withAdPlacementName( ad.getPlacement() )
				.withPrecision( ad.getRevenuePrecision() );
		Singular.adRevenue( singularAdData );

		// Log Ad Impression
		final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance( ApplicationContext.getMainActivityInstance() );
		final Bundle params = new Bundle();
		params.putString( "ad_platform", "appLovin" );
		params.putString( "ad_source", ad.getNetworkName() );
		params.putString( "ad_format", ad.getFormat().getLabel() );
		params.putString( "ad_unit_name", ad.getAdUnitId() );
		params.putDouble( "value", revenue );
		params.putString( "currency", "USD" );
		firebaseAnalytics.logEvent( "ad_impression", params );
	}

	@Override
	public void onUserRewarded( @NonNull final MaxAd ad, @NonNull final MaxReward reward )
	{
		// Rewarded ad was displayed and user should receive the reward
		nativeShowCallback(
			m_nativeServicePtr,
			( m_showAdHandle.isValid() ? m_showAdHandle : m_tempAdHandle ).swap().get(),
			null,
			reward.getAmount(),
			reward.getLabel()
		);

		// Send this event to Singular
		final SingularAdData singularAdData = new SingularAdData( "AppLovin", "USD", ad.getRevenue() )
			.withNetworkName( ad.getNetworkName() )
			.withAdUnitName( ad.getAdUnitId() )
			.withAdPlacementName( ad.getPlacement() )
			.withPrecision( ad.getRevenuePrecision() );
		Singular.adRevenue( singularAdData );

		// Log Ad Impression
		final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance( ApplicationContext.getMainActivityInstance() );
		firebaseAnalytics.logEvent( "ad_impression", getBundle( ad ) );
	}

	/**
	 * The handle is stored before the readiness check, so a second request made while one is held
	 * is refused with REQUEST_IN_FLIGHT and its own handle.
	 */
	public void show( final long handle, final String placement )
	{
		if ( !m_showAdHandle.set( handle ) ) // Keep the handle needed to track this ad.
		{
			nativeShowCallback( m_nativeServicePtr, handle, AppLovinMaxResponse.createPlatformError( AppLovinMaxResponse.REQUEST_IN_FLIGHT ), 0, null );
			return;
		}
		else if ( !isAdReady() ) // If the ad reference is ready, we can show it.
		{
			m_showAdHandle.swap();
			nativeShowCallback( m_nativeServicePtr, handle, AppLovinMaxResponse.createPlatformError( AppLovinMaxResponse.AD_NOT_AVAILABLE ), 0, null );
			return;
		}

		// Interact with the UI on the main thread.
		ApplicationContext.getMainHandlerInstance().post(
			new Runnable()
			{
				@Override
				public void run()
				{
					// Shown on the main thread, while holding this object's monitor.
					synchronized ( AppLovinMax.this )
					{
						rewardedAd.showAd( placement, ApplicationContext.getMainActivityInstance() );
					}
				}
			}
		);
	}

	public void showMediationDebugger()
	{
		final AppLovinSdk sdk = AppLovinSdk.getInstance( ApplicationContext.getMainActivityInstance() );
		// Does nothing until the SDK has finished initializing.
		if ( sdk.isInitialized() )
		{
			sdk.showMediationDebugger();
		}
	}

	public void userIdentifierChanged( final String userId )
	{
		AppLovinSdk.getInstance( ApplicationContext.getMainActivityInstance() ).getSettings().setUserIdentifier( userId );
	}

	// Native interface
	private static native void nativeShowCallback( final long nativeServicePtr, final long adHandle, PlatformError error, final float amount, final String label );
}
