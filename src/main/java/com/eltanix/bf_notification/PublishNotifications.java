package com.eltanix.bf_notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the alarm that NotificationPublisher arms for the next local notification: posts every
 * notification now due, which also arms the alarm for the one after.
 */
public class PublishNotifications extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        NotificationPublisher.publishExpiredLocalNotifications(context);
    }
}
