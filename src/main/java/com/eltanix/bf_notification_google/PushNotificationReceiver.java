package com.eltanix.bf_notification_google;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Receives GCM message broadcasts and hands each to PushNotificationIntentService under a wake
 * lock, which the service releases with completeWakefulIntent.
 */
public class PushNotificationReceiver extends WakefulBroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        startWakefulService(context, intent.setComponent(new ComponentName(context, PushNotificationIntentService.class)));
    }
}
