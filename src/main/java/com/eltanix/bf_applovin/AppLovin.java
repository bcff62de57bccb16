package com.eltanix.bf_applovin;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.eltanix.bf_core.application.ApplicationContext;

public class AppLovin
{
    /** 
     * Notifies AppLovin SDK of the user's consent when it is provided or revoked.
     */
    public void updateConsentStatus(boolean hasConsent)
    {
        // Pass false here to revoke consent given earlier.
        AppLovinPrivacySettings.setHasUserConsent(hasConsent, ApplicationContext.getMainApplicationInstance());
    }
}
