/*
 * Handles a Google Cloud Messaging intent on a worker thread: plain messages are parsed and posted
 * by NotificationHandler.handleRemoteNotification and then passed to native code, while send-error
 * and deleted types are only logged.
 */
package com.eltanix.bf_notification_google;

import android.app.IntentService;
import android.content.Intent;

import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_notification.NotificationHandler;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class PushNotificationIntentService extends IntentService { 
    public PushNotificationIntentService () {
        super("PushNotificationIntentService");
    }

    /**
     * Intents with empty extras and unrecognised message types are skipped, apart from the final
     * wakeful completion.
     */
    @Override
    protected void onHandleIntent (Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (!intent.getExtras().isEmpty()) { 
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                BFSDebug.i ("PushNotificationService.onHandleIntent(): MESSAGE_TYPE_SEND_ERROR");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                BFSDebug.i ("PushNotificationService.onHandleIntent(): MESSAGE_TYPE_DELETED");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                NotificationHandler.RemoteNotificationData result = NotificationHandler.handleRemoteNotification(intent);
                // A null result means no notification was posted, so native code is not told.
                if (result != null) {
                    String[] params = new String[result.m_params.size()];
                    result.m_params.toArray(params);
                    NotificationHandler.nativeOnRemoteNotificationReceived (result.m_message, params);
                }
            }
        }
        // Runs on every path, whatever the message type, so the wakeful start of each intent is
        // always completed.
        PushNotificationReceiver.completeWakefulIntent(intent);
    }
}
