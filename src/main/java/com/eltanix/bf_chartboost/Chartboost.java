/*
 * Forwards the host activity's lifecycle events and back presses to the Chartboost SDK, each time
 * passing the main activity from ApplicationContext. It also passes the user's consent choice to
 * the SDK. The constructor registers the instance with the lifecycle provider, and dispose()
 * removes it. Calls to onStart, onResume, onPause, onStop and onDestroy then go to the matching
 * SDK method while the instance is registered.
 */
package com.eltanix.bf_chartboost;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;

public class Chartboost extends LifecycleListener
{
    public Chartboost()
    {
        // Each instance stays registered until dispose() is called, so create and dispose in pairs
        // to avoid stray listeners.
        ApplicationContext.getLifecycleProvider().addLifecycleListener(this);

        // Sends a start straight away rather than waiting for the next onActivityStart event, so
        // the SDK is started from the moment the wrapper exists.
        com.chartboost.sdk.Chartboost.onStart(ApplicationContext.getMainActivityInstance());
    }

    public void dispose()
    {
        ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
    }

    @Override
    public void onActivityStart()
    {
        com.chartboost.sdk.Chartboost.onStart(ApplicationContext.getMainActivityInstance());
    }

    @Override
    public void onActivityResume(boolean isInitialActivityLaunch)
    {
        com.chartboost.sdk.Chartboost.onResume(ApplicationContext.getMainActivityInstance());
    }

    @Override
    public void onActivityPause()
    {
        com.chartboost.sdk.Chartboost.onPause(ApplicationContext.getMainActivityInstance());
    }

    @Override
    public void onActivityStop()
    {
        com.chartboost.sdk.Chartboost.onStop(ApplicationContext.getMainActivityInstance());
    }

    @Override
    public void onActivityDestroy()
    {
        com.chartboost.sdk.Chartboost.onDestroy(ApplicationContext.getMainActivityInstance());
    }

    @Override
    public void onBackPressed()
    {
        // Unlike the other lifecycle forwards, this SDK call takes no activity argument.
        com.chartboost.sdk.Chartboost.onBackPressed();
    }
    
    /**
     * Communicate regulatory conditions to Chartboost SDK.
     * @param isGdprRequired: true if regulatory conditions are in effect for the end user, false otherwise.
     * @param hasConsent: true if the user has opted in to receiving personalized ads, false otherwise.
     */
    public void updateConsentStatus(boolean isGdprRequired, boolean hasConsent)
    {
        // Only hasConsent picks the value sent: true maps to YES_BEHAVIORAL and false to
        // NO_BEHAVIORAL.
        if(hasConsent)
        {
            com.chartboost.sdk.Chartboost.setPIDataUseConsent(ApplicationContext.getMainActivityInstance(), 
                                                              com.chartboost.sdk.Chartboost.CBPIDataUseConsent.YES_BEHAVIORAL);
        }
        else
        {
            com.chartboost.sdk.Chartboost.setPIDataUseConsent(ApplicationContext.getMainActivityInstance(), 
                                                              com.chartboost.sdk.Chartboost.CBPIDataUseConsent.NO_BEHAVIORAL);
        }
    }
}
