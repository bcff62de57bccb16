/*
 * Static façade over NotificationPublisher and the Android notification service for scheduling,
 * cancelling and listing local notifications and for managing notification channels. The private
 * constructor registers the instance as a lifecycle listener and runs NotificationPublisher's
 * storage migration. After that, every activity resume clears notifications already shown. The
 * nested IntentService publishes expired local notifications whenever it receives an intent. Below
 * API level 26 (Android O), where channels do not exist, the channel calls return nothing or an
 * empty result.
 */
package com.eltanix.bf_notification;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;

import java.util.ArrayList;
import java.util.List;

public class NotificationManager extends LifecycleListener
{
    //================================================================================
    // General
    //================================================================================

    public static class ServiceImpl extends IntentService {
        public ServiceImpl()
        {
            // IntentService uses this name for its worker thread.
            super("NotificationManager$ServiceImpl");
        }

        @Override
        protected void onHandleIntent(Intent intent)
        {
            NotificationPublisher.publishExpiredLocalNotifications(this);
        }
    }

    /**
     * Registering with the lifecycle provider is what makes onActivityResume get called. Migration
     * runs once per instance, before any resume can happen.
     */
    private NotificationManager()
    {
        // Register activity lifecycle listener
        ApplicationContext.getLifecycleProvider().addLifecycleListener(this);

        NotificationPublisher.migrateNotificationDataStorage(ApplicationContext.getMainApplicationInstance());
    }

    public void dispose()
    {
        ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
    }

    /**
     * Returns null both on success and on devices below Android O. It returns an error when the
     * system service is unavailable or the channel id is unknown, and in those cases nothing is
     * deleted.
     */
    public static PlatformError deleteNotificationChannel(String channelId)
    {
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
        {
            return null;
        }

        android.app.NotificationManager notificationManager =
            (android.app.NotificationManager) ApplicationContext.getMainApplicationInstance().getSystemService(
            Context.NOTIFICATION_SERVICE);

        if (notificationManager == null)
        {
            return NotificationResponse.createPlatformError(
                NotificationResponse.INTERNAL_ERROR,
                "Unable to get android.app.NotificationManager system service. Unable to delete channel");
        }

        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        if (channel == null)
        {
            return NotificationResponse.createPlatformError(
                NotificationResponse.INVALID_CHANNEL_ID,
                "Channel does not exist: " + channelId);
        }

        notificationManager.deleteNotificationChannel(channelId);
        return null;
    }

    public static String[] getNotificationChannelIds()
    {
        // Below Android O the list stays empty, so an empty array is returned rather than null.
        List<String> channelIds = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            for(NotificationChannel channel : getNotificationChannels(ApplicationContext.getMainApplicationInstance()))
            {
                channelIds.add(channel.getId());
            }
        }

        String[] ids = new String[channelIds.size()];
        channelIds.toArray(ids);
        return ids;
    }

    public static List<NotificationChannel> getNotificationChannels(Context context)
    {
        // It returns an empty list rather than null, both below Android O and when the service is
        // unavailable, so callers can always iterate over the result.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
        {
            return new ArrayList<>();
        }

        android.app.NotificationManager notificationManager =
            (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null)
        {
            return new ArrayList<>();
        }

        return notificationManager.getNotificationChannels();
    }

    public static Notification[] getScheduledLocalNotifications()
    {
        // Only pending notifications of type LOCAL are returned, copied into a new array.
        List<Notification> pendingNotifications = NotificationPublisher.getPendingNotifications(
            ApplicationContext.getMainApplicationInstance(),
            Notification.Type.LOCAL);
        Notification[] arr = new Notification[pendingNotifications.size()];
        pendingNotifications.toArray(arr);
        return arr;
    }

    //================================================================================
    // Other Public API
    //================================================================================

    @Override
    public void onActivityResume(boolean b)
    {
        // Each resume removes notifications already shown. The boolean argument is not used.
        NotificationPublisher.removeDisplayedNotifications(ApplicationContext.getMainApplicationInstance());
    }

    public static PlatformError notifyAt(
        String category,
        String message,
        String launchUrl,
        String identifer,
        String channelId,
        long expiration)
    {
        // The expiration is an absolute time in epoch milliseconds, and the sound file is always
        // empty. The result is whatever PlatformError scheduleNotification reports.
        return NotificationPublisher.scheduleNotification(
                        ApplicationContext.getMainApplicationInstance(),
                Notification.Type.LOCAL,
                identifer,
                message,
                EMPTY_STRING,
                        launchUrl,
                        category,
                channelId,
                expiration);
    }

    public static PlatformError notifyIn(
        String category,
        String message,
        String launchUrl,
        String identifer,
        String channelId,
        long millisFromNow)
    {
        // It turns the delay into an absolute time. For example, millisFromNow = 60000 at current
        // time T schedules for T + 60000.
        return NotificationManager.notifyAt(
            category,
            message,
            launchUrl,
            identifer,
            channelId,
            System.currentTimeMillis() + millisFromNow);
    }

    public static void cancelScheduledLocalNotification(String notificationIdentifier)
    {
        // The notification is matched by the same identifier that was given to notifyAt or
        // notifyIn.
        NotificationPublisher.cancelScheduledNotification(
            ApplicationContext.getMainApplicationInstance(),
            notificationIdentifier);
    }

    private static final String EMPTY_STRING = "";
}
