package com.eltanix.bf_draratix;

import android.os.Bundle;

import com.eltanix.bf_google_video_ads.GoogleVideoAds;
import com.draratix.android.DraraTixAdMobAdapter;
import com.draratix.android.sdk.consent.ConsentStatus;

public class DraraTix implements GoogleVideoAds.NetworkExtrasBundleAdder
{
	ConsentStatus consentStatus;	

	public DraraTix()
	{
		// Starts as unknown so extras sent before any updateConsentStatus call carry no given or
		// declined consent.
		consentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN;
		
		// Registers this instance so GoogleVideoAds can attach the DraraTix extras bundle to ad
		// requests for the adapter class below.
		GoogleVideoAds.AddNetworkExtrasBundleAdder( this );
	}
	
	@Override
	public Bundle GetAdderBundle()
	{
		// Built fresh on each call, so a later consent update is reflected in the next request.
		final DraraTixAdMobAdapter.MediationExtrasBundleBuilder extras = new DraraTixAdMobAdapter.MediationExtrasBundleBuilder()
								.setConsentStatus(consentStatus);
		
		return extras.build();
	}

	@Override
	public Class GetAdderClass()
	{
		return DraraTixAdMobAdapter.class;
	}		
	
	public void updateConsentStatus( boolean parentalGate, boolean consent )
	{
		// parentalGate is ignored; only consent decides the status
		if( consent )
		{
			consentStatus = ConsentStatus.CONSENT_GIVEN;
		}
		else
		{
			consentStatus = ConsentStatus.CONSENT_DECLINED;
		}
	}
}
