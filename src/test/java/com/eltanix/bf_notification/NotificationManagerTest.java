/*
 * Covers the newer local notifications: scheduling through NotificationManager.notifyIn, posting
 * by the PublishNotifications alarm target, clearing on resume, channel checks, relabelling on a
 * locale change, deletion, and posting a remote push through BasePushNotifications. The fields
 * take the application from TestApp.restart() and keep shadows of the notification and alarm
 * managers, which the tests use to read what was posted and armed. In these tests notifyIn and
 * deleteNotificationChannel return null on success; on failure they return a PlatformError, and
 * the tests check its code.
 */
package com.eltanix.bf_notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.eltanix.android.dragonvale2.BFUnityActivity;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.TestApp;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Local notifications (NotificationManager, NotificationPublisher, PublishNotifications) and channels. */
@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {
  /**
   * JUnit creates a new test object for each test method, so these initializers give every test
   * its own restart and shadows.
   */
  private final Application app = TestApp.restart();
  private final ShadowNotificationManager shown = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
  private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

  @Test public void scheduledNotificationIsPostedByTheAlarmAndClearedOnResume() throws Exception {
    // The object is created by reflection, as the engine does; the resume step below relies on it
    // listening.
    Constructor<NotificationManager> c = NotificationManager.class.getDeclaredConstructor();
    c.setAccessible(true);
    c.newInstance(); // as the engine does through JNI: listens for resume
    assertNull(NotificationManager.notifyIn("eggs", "Your egg hatched", "game://open/egg", "n1", "", 0));
    assertNull(NotificationManager.notifyIn("eggs", "Another egg hatched", "", "n2", "", 3_600_000));
    assertEquals(2, NotificationManager.getScheduledLocalNotifications().length);
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
    assertEquals(PublishNotifications.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

    // Sending the PendingIntent by hand plays the alarm firing; idle then runs the posting work.
    alarm.operation.send();
    Android.idle();
    // Only n1 is posted, because n2 is not due yet.
    assertEquals(1, shown.size());
    android.app.Notification posted = shown.getAllNotifications().get(0);
    assertEquals("default", posted.getChannelId());
    assertEquals("Game", posted.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
    assertEquals("Your egg hatched", posted.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
    Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
    assertEquals(BFUnityActivity.class.getName(), tap.getComponent().getClassName());
    assertEquals("game://open/egg", tap.getDataString());
    // the later one of the same category waits for its own time, and the alarm is armed for it
    assertEquals("n2", NotificationManager.getScheduledLocalNotifications()[0].getIdentifier());
    assertEquals(NotificationManager.getScheduledLocalNotifications()[0].getExpiration(), alarms.getNextScheduledAlarm().triggerAtTime);

    // Resume removes the shown notification, and n2 stays scheduled until it is cancelled below.
    ApplicationContext.getLifecycleProvider().onActivityResume(); // as the activity's onResume does
    assertEquals(0, shown.size());
    NotificationManager.cancelScheduledLocalNotification("n1"); // already shown and cleared: nothing left to cancel
    // Cancelling n2 leaves the schedule empty.
    NotificationManager.cancelScheduledLocalNotification("n2");
    assertEquals(0, NotificationManager.getScheduledLocalNotifications().length);
  }

  @Test public void channelsAreCheckedListedDeletedAndRelabelled() {
    // Code 3 is also the answer to deleting an already deleted channel below: a channel that does
    // not exist is refused, and nothing is scheduled.
    assertEquals(3, NotificationManager.notifyIn("", "m", "", "n3", "events", 1000).getCode());
    assertEquals(0, NotificationManager.getScheduledLocalNotifications().length);
    // A null channel is accepted, and "default" is still the only channel listed afterwards.
    assertNull(NotificationManager.notifyIn("", "m", "", "n3", null, 1000));
    assertEquals(Arrays.asList("default"), Arrays.asList(NotificationManager.getNotificationChannelIds()));

    // The channel is first given an outdated name, so the locale broadcast has something to
    // relabel.
    NotificationPublisher.createNotificationChannel(app, "default", "Old name", false);
    app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
    Android.idle();
    NotificationChannel channel = ((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("default");
    // After the broadcast, both the name and the description come from the receiver, not from the
    // call above.
    assertEquals("Notifications", channel.getName().toString());
    assertEquals("Game notifications", channel.getDescription());

    // The first delete succeeds; the second finds no such channel and gets code 3.
    assertNull(NotificationManager.deleteNotificationChannel("default"));
    assertEquals(3, NotificationManager.deleteNotificationChannel("default").getCode());
  }

  @Test public void remotePushIsPostedWithItsPayload() {
    Bundle push = new Bundle();
    push.putString("alert", "A gift arrived");
    push.putString("launchUrl", "game://gift");
    // The bundle's alert becomes the notification text and launchUrl the data of the tap intent,
    // and the whole bundle travels in its "notification" extra.
    BasePushNotifications.handleRemoteNotification(app, push);
    android.app.Notification posted = shown.getAllNotifications().get(0);
    assertEquals("A gift arrived", posted.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
    Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
    assertEquals("game://gift", tap.getDataString());
    assertEquals("A gift arrived", tap.getBundleExtra("notification").getString("alert"));
  }
}
