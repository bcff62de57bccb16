/*
 * The Google flavour of BasePushNotifications, identified by PUSH_TYPE. It needs Google Play
 * services to be available. A native token request is answered at once when remote notifications
 * are unavailable, when the inherited receiver already holds a token, or when the native handle
 * can't be registered. Otherwise PushNotificationRegistrationIntentService is started, and the
 * answer comes back later through its GET_PUSH_TOKEN_RESPONSE intent.
 */
package com.eltanix.bf_notification_google;

import android.content.Intent;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_notification.BasePushNotifications;
import com.eltanix.bf_notification.NotificationResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PushNotifications extends BasePushNotifications
{
    public final static String PUSH_TYPE = "google";

    public PushNotifications()
    {
        super(PUSH_TYPE, null);
    }

    public static boolean areRemoteNotificationsAvailable()
    {
        // Returns true only when GoogleApiAvailability reports SUCCESS for the main application;
        // any other status counts as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ApplicationContext.getMainApplicationInstance()) == ConnectionResult.SUCCESS;
    }

    @Override
    public void registerForRemoteNotifications(long nativeServicePtr)
    {
        // Read before the availability check. A cached token is still ignored when Play services
        // are unavailable, because that branch is tested first.
        final String pushToken = m_pushTokenBroadcastReceiver.getPushToken();

        if(!areRemoteNotificationsAvailable())
        {
            nativeOnPushTokenReceived(null, nativeServicePtr, NotificationResponse.createPlatformError(NotificationResponse.TOKEN_REFRESH_FAILED, "Remote notifications not available."));
        }
        else if (pushToken != null)
        {
            // No need to fetch token, we already have it.
            nativeOnPushTokenReceived(pushToken, nativeServicePtr, null);
        }
        else
        {
            // Before we fetch the token, let's register a listener.
            // If this fails, inform caller and stop here.
            if (!m_pushTokenBroadcastReceiver.setNativeHandle(nativeServicePtr))
            {
                // Reports error code 1 and starts no service, because the receiver could not take
                // the native handle that the later broadcast would need.
                nativeOnPushTokenReceived(null, nativeServicePtr, NotificationResponse.createPlatformError(NotificationResponse.REQUEST_IN_FLIGHT));
            }
            else
            {
                // The token is not returned here. The service posts it asynchronously to the
                // receiver that was just given nativeServicePtr.
                Intent notificationRegistrationIntent = new Intent(ApplicationContext.getMainApplicationInstance(), PushNotificationRegistrationIntentService.class);
                ApplicationContext.getMainApplicationInstance().startService(notificationRegistrationIntent);
            }
        }
    }

    public void setGCMNotificationSenderID(String senderID)
    {
        // Writes to a static field, so the value applies to every PushNotifications instance and
        // to all later runs of the service.
        PushNotificationRegistrationIntentService.setGCMNotificationSenderID(senderID);
    }

    @Override
    public void setRemoteNotificationsAllowed(final boolean allowed)
    {
        super.setRemoteNotificationsAllowed(allowed);

        // Each time notifications are allowed, a fresh token fetch is started, but no native
        // handle is set here, unlike in registerForRemoteNotifications.
        if (true == allowed)
        {
            Intent notificationRegistrationIntent = new Intent(ApplicationContext.getMainApplicationInstance(), PushNotificationRegistrationIntentService.class);
            ApplicationContext.getMainApplicationInstance().startService(notificationRegistrationIntent);
        }
    }
}
