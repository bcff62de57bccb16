/*
 * Schedules two older-style local notifications, one due at once and one an hour later, then plays
 * the alarm, the service start and a reboot by hand. After each step it checks what reached the
 * engine, what was posted to the notification manager and what remains scheduled. Robolectric
 * fires no alarms, so the test takes the saved intent from the alarm's PendingIntent, starts
 * ServiceImpl with it and then runs Android.idle() so the posted work is done. The boot broadcast
 * is followed by idle for the same reason.
 */
package com.eltanix.bf_notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import com.eltanix.android.dragonvale2.BFUnityActivity;
import com.eltanix.bf_core.application.TestApp;
import enginestub.EngineCalls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** The older local notifications (LocalNotificationManager, its ServiceImpl and ReceiverImpl, NotificationHandler). */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationManagerTest {
  @Test public void dueNotificationIsShownAndReportedToTheEngine() {
    Application app = TestApp.restart();
    ShadowNotificationManager shown = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    // A delay of 0 makes this notification due at once; its two parameters must come back
    // unchanged in the received notification.
    assertTrue(LocalNotificationManager.notifyIn("eggs", "Your egg hatched", new String[] {"egg", "fire"}, 0));
    assertTrue(LocalNotificationManager.notifyIn("eggs", "Later", new String[0], 3_600_000));
    // Both stay scheduled until an alarm fires, and the alarm's saved intent must name
    // ServiceImpl, the service started by hand next.
    assertEquals(2, LocalNotificationManager.getScheduledLocalNotifications().length);
    Intent alarmed = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
    assertEquals(LocalNotificationManager.ServiceImpl.class.getName(), alarmed.getComponent().getClassName());

    // The service is built and started with the alarm's own intent, as the system would do when
    // the alarm is delivered.
    Robolectric.buildService(LocalNotificationManager.ServiceImpl.class, alarmed).create().startCommand(0, 1);
    Android.idle();
    LocalNotification received = (LocalNotification) EngineCalls.last("LocalNotificationManager.nativeOnLocalNotificationReceived").args[0];
    assertEquals("Your egg hatched", received.getMessage());
    assertArrayEquals(new String[] {"egg", "fire"}, received.getParameters());
    assertEquals(1, EngineCalls.count("LocalNotificationManager.nativeOnLocalNotificationReceived"));
    // The posted notification is looked up by the id the received notification records, which ties
    // the engine report to the system notification.
    android.app.Notification posted = shown.getNotification(received.getFiredNotificationId());
    assertEquals("default", posted.getChannelId());
    assertEquals("Game", posted.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
    assertEquals("Your egg hatched", posted.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
    assertEquals(BFUnityActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    assertEquals(1, LocalNotificationManager.getReceivedLocalNotifications().length);
    // After the first fires, only the notification due an hour later is still scheduled.
    assertEquals("Later", LocalNotificationManager.getScheduledLocalNotifications()[0].getMessage());

    // after a reboot the boot receiver arms the alarm again for the one still waiting
    ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarms.getNextScheduledAlarm().operation);
    // With the alarm cancelled, only the boot receiver can arm it again.
    assertNull(alarms.getNextScheduledAlarm());
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    Android.idle();
    // The re-armed alarm must trigger exactly at the stored expiration of the remaining
    // notification.
    assertEquals(LocalNotificationManager.getScheduledLocalNotifications()[0].getExpiration(), alarms.getNextScheduledAlarm().triggerAtTime);

    // Consuming the received notifications must also remove the posted one from the notification
    // manager.
    LocalNotificationManager.consumeAllReceivedLocalNotifications();
    assertEquals(0, shown.size());
    assertEquals(0, LocalNotificationManager.getReceivedLocalNotifications().length);
  }
}
