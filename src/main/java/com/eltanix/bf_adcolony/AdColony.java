package com.eltanix.bf_adcolony;

import com.adcolony.sdk.AdColonyAppOptions;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;

public class AdColony
{
    /**
     * Communicate regulatory conditions to AdColony SDK.
     * @param isGdprRequired: true if regulatory conditions are in effect for the end user, false otherwise.
     * @param hasConsent: true if the user has opted in to receiving personalized ads, false otherwise.
     */
    public void updateConsentStatus(boolean isGdprRequired, boolean hasConsent)
    {
        // Updates the options object the mediation adapter already holds, so the new settings
        // reach that adapter's AdColony setup.
        AdColonyAppOptions appOptions = AdColonyMediationAdapter.getAppOptions();

        // Sets whether user consent is required under GDPR for personalized ads.
        appOptions.setGDPRRequired(isGdprRequired);

        // Consent string: "1" if the user has consented, "0" otherwise.
        if(hasConsent)
        {
            // The consent string is "1" for consent given and "0" for consent withheld or revoked.
            appOptions.setGDPRConsentString("1");
        }
        else
        {
            appOptions.setGDPRConsentString("0");
        }
    }
}
