/*
 * An IntentService that fetches an instance ID token for the stored sender ID and reports the
 * result as a GET_PUSH_TOKEN_RESPONSE intent carrying both a token and an error extra. The sender
 * ID lives in a static field that PushNotifications sets, so it must be set before the service is
 * started. Otherwise each run only reports an error.
 */
package com.eltanix.bf_notification_google;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.information.Information;
import com.eltanix.bf_notification.NotificationResponse;
import com.google.firebase.iid.FirebaseInstanceId;

public class PushNotificationRegistrationIntentService extends IntentService
{
    private final static String TAG = "PushNotificationRegistrationIntentService";

    /**
     * Holds the result of one fetch: instanceId is set on success, error is set on failure, and
     * the field that isn't set stays null.
     */
    private static class GetInstanceIdResponse
    {
        public String        instanceId;
        public PlatformError error;
    }

    /**
     * Shared by every instance of the service. It stays null until setGCMNotificationSenderID is
     * called.
     */
    private static String m_GCMNotificationSenderID = null;

    public PushNotificationRegistrationIntentService()
    {
        super("PushNotificationRegistrationIntentService");
    }

    private static GetInstanceIdResponse getInstanceIDToken()
    {
        GetInstanceIdResponse response = new GetInstanceIdResponse();

        try
        {
            // A basic check on the sender ID, so we can have a
            // more relevant error message.
            if (m_GCMNotificationSenderID == null || m_GCMNotificationSenderID.isEmpty())
            {
                // Returns before any Firebase call, so a missing sender ID gives this specific
                // message with code 2 instead of an exception text.
                response.error = NotificationResponse.createPlatformError(NotificationResponse.TOKEN_REFRESH_FAILED, TAG + ": getGCMNotificationSenderID() is missing null or empty");
                return response;
            }

            // Any exception from this call is turned into an error response with code 2. It never
            // propagates out of the service.
            response.instanceId = FirebaseInstanceId.getInstance().getToken(m_GCMNotificationSenderID, "FCM");
        }
        catch(Exception e)
        {
            String error_str = e.toString();
            if ("none" == Information.getNetworkTypeAsString())
            {
                error_str = "No network connection: " + error_str;
            }

            response.error = NotificationResponse.createPlatformError(NotificationResponse.TOKEN_REFRESH_FAILED, error_str);
        }
        return response;
    }

    public static synchronized void setGCMNotificationSenderID(String senderID)
    {
        m_GCMNotificationSenderID = senderID;
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        GetInstanceIdResponse response = PushNotificationRegistrationIntentService.getInstanceIDToken();

        // Both extras are always added. On success the error extra is null, and on failure or a
        // missing sender ID the token extra is null.
        Intent resp_intent = new Intent("com.eltanix.platform.bf_notification.pushnotifications.GET_PUSH_TOKEN_RESPONSE")
            .putExtra("com.eltanix.platform.bf_notification..pushnotifications.PUSH_TOKEN", response.instanceId)
            .putExtra("com.eltanix.platform.bf_notification..pushnotifications.ERROR", response.error);

        LocalBroadcastManager.getInstance(ApplicationContext.getMainApplicationInstance()).sendBroadcast(resp_intent);
    }
}
