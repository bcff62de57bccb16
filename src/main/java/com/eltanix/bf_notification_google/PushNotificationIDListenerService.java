/*
 * When FirebaseInstanceId reports a token refresh, this service reads the current value from
 * FirebaseInstanceId and wraps it in a GET_PUSH_TOKEN_RESPONSE intent. It then hands the intent to
 * LocalBroadcastManager. This is the same action that PushNotificationRegistrationIntentService
 * uses, so one receiver can handle both.
 */
package com.eltanix.bf_notification_google;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.eltanix.bf_core.application.ApplicationContext;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class PushNotificationIDListenerService extends FirebaseInstanceIdService
{
    public String token = null;

    @Override
    public void onTokenRefresh()
    {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Only the token extra is added here, with no error extra, so a reader of this intent sees
        // a null error.
        Intent intent = new Intent("com.eltanix.platform.bf_notification.pushnotifications.GET_PUSH_TOKEN_RESPONSE")
            .putExtra("com.eltanix.platform.bf_notification..pushnotifications.PUSH_TOKEN", refreshedToken);

        LocalBroadcastManager.getInstance(ApplicationContext.getMainApplicationInstance()).sendBroadcast(intent);
    }
}
