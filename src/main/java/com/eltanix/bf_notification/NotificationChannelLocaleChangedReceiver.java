package com.eltanix.bf_notification;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class NotificationChannelLocaleChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive( final Context context, final Intent intent )
    {
        // Notification channel names and descriptions are localized strings, so the channels
        // are recreated when the locale changes.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && intent.getAction().equals( Intent.ACTION_LOCALE_CHANGED ) )
        {
            // Each existing channel is recreated under its own id so its localized name and
            // description follow the new locale.
            for( final NotificationChannel channel : NotificationManager.getNotificationChannels( context ) )
            {
                NotificationPublisher.createNotificationChannel( context, channel.getId(), null, true );
            }
        }
    }
}
