/*
 * Checks how push tokens and remote messages travel from Firebase, Amazon ADM and Localytics to
 * the engine and to lifecycle listeners. Engine answers are read from EngineCalls, where
 * nativeOnPushTokenReceived carries the token, the request id and the error. A lifecycle listener
 * added in the initializer records each token delivered together with its source. Play services
 * availability is forced through Android.playServices and put back after every test. Services the
 * app starts are run by Android.runStartedServices, so the test calls it after a request before
 * checking that request's answer.
 */
package com.eltanix.bf_notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.application.TestApp;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_notification_google.PushNotificationIDListenerService;
import com.eltanix.bf_notification_google.PushNotifications;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.localytics.androidx.FirebaseTokenService;
import com.localytics.androidx.PushTokenStore;
import enginestub.EngineCalls;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push tokens (Firebase, Amazon, Localytics) and remote notifications (GCM, Amazon). */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {
  /**
   * Android.playServices writes a static field, so the real availability must be restored after
   * every test; otherwise later tests would see the forced status.
   */
  @After public void realPlayServices() { Android.realPlayServices(); }

  private final Application app = TestApp.restart();
  /**
   * The listener below adds one "source token" string for each token handed to lifecycle
   * listeners, for example "google " followed by the Firebase token.
   */
  private final List<String> heard = new ArrayList<>();
  { ApplicationContext.getLifecycleProvider().addLifecycleListener(new LifecycleListener() {
      @Override public void onPushTokenReceived(String token, String source) { heard.add(source + " " + token); }
    }); }

  /**
   * Arguments of the latest token answer for the given class prefix, in order: token, request id,
   * error.
   */
  private static Object[] token(String name) { return EngineCalls.last(name + ".nativeOnPushTokenReceived").args; }

  @Test public void firebaseTokenReachesTheEngine() throws Exception {
    PushNotifications push = new PushNotifications();
    // Play services are not forced yet, so request 7 is answered at once with no token and code 2.
    push.registerForRemoteNotifications(7);
    assertEquals(Arrays.asList(null, 7L), Arrays.asList(token("BasePushNotifications")).subList(0, 2));
    assertEquals(2, ((PlatformError) token("BasePushNotifications")[2]).getCode());

    Android.playServices(ConnectionResult.SUCCESS);
    // With Play services present but an empty sender ID, one service is still started, and request
    // 8 again gets no token and code 2.
    push.setGCMNotificationSenderID("");
    push.registerForRemoteNotifications(8);
    assertEquals(1, Android.runStartedServices());
    assertEquals(Arrays.asList(null, 8L), Arrays.asList(token("BasePushNotifications")).subList(0, 2));
    assertEquals(2, ((PlatformError) token("BasePushNotifications")[2]).getCode());

    push.setGCMNotificationSenderID("1234");
    push.registerForRemoteNotifications(9);
    Android.runStartedServices();
    // The expected token is the one FirebaseInstanceId gives for sender 1234 and scope FCM.
    String fcm = FirebaseInstanceId.getInstance().getToken("1234", "FCM");
    assertEquals(Arrays.asList(fcm, 9L, null), Arrays.asList(token("BasePushNotifications")));
    push.registerForRemoteNotifications(10); // known now: answered at once
    assertEquals(Arrays.asList(fcm, 10L, null), Arrays.asList(token("BasePushNotifications")));
    assertEquals(List.of(), heard); // not allowed yet

    // Allowing remote notifications releases the known token to listeners; the INSTANCE_ID_EVENT
    // service then adds the current token, which makes two entries.
    push.setRemoteNotificationsAllowed(true);
    Android.runStartedServices();
    Robolectric.buildService(PushNotificationIDListenerService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
    Android.idle();
    assertEquals(List.of("google " + fcm, "google " + FirebaseInstanceId.getInstance().getToken()), heard);
    assertEquals(4, EngineCalls.count("BasePushNotifications.nativeOnPushTokenReceived")); // no handle held: no more answers

    PushNotifications other = new PushNotifications();
    // On a second instance, request 12 finds request 11 still pending and is refused with code 1.
    other.registerForRemoteNotifications(11);
    other.registerForRemoteNotifications(12);
    assertEquals(Arrays.asList(null, 12L), Arrays.asList(token("BasePushNotifications")).subList(0, 2));
    assertEquals(1, ((PlatformError) token("BasePushNotifications")[2]).getCode());
    ApplicationContext.getLifecycleProvider().onApplicationResignedActive(); // the pending request is answered
    // The pending request 11 gets no token and code 2.
    assertEquals(Arrays.asList(null, 11L), Arrays.asList(token("BasePushNotifications")).subList(0, 2));
    assertEquals(2, ((PlatformError) token("BasePushNotifications")[2]).getCode());

    push.dispose(); // a disposed instance hears no more tokens, also after the app becomes active again
    ApplicationContext.getLifecycleProvider().onApplicationBecameActive();
    Robolectric.buildService(PushNotificationIDListenerService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
    Android.idle();
    // Still two entries: the refresh event after the dispose gave listeners no new token.
    assertEquals(2, heard.size());

    // Localytics' own token service stores the current Firebase token in its preferences under
    // push_token.
    Robolectric.buildService(FirebaseTokenService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
    assertEquals(FirebaseInstanceId.getInstance().getToken(), app.getSharedPreferences(PushTokenStore.class.getName(), 0).getString("push_token", null));
  }

  @Test public void gcmMessageIsShownAndReportedToTheEngine() throws Exception {
    // A GCM message with an alert and a custom JSON payload; the receiver leaves one started
    // service, which runStartedServices runs.
    app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
        .putExtra("alert", "Dragon hatched").putExtra("custom", "{\"egg\":\"fire\"}"));
    Android.idle();
    assertEquals(1, Android.runStartedServices());
    Object[] call = EngineCalls.last("NotificationHandler.nativeOnRemoteNotificationReceived").args;
    assertEquals("Dragon hatched", call[0]);
    // The custom JSON object reaches the engine as alternating key and value strings, so
    // {"egg":"fire"} becomes ["egg", "fire"].
    assertArrayEquals(new String[] {"egg", "fire"}, (String[]) call[1]);
    android.app.Notification posted = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    assertEquals("Dragon hatched", posted.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());

    // a second message: each notification opens with its own payload
    app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("alert", "Egg laid"));
    Android.idle();
    Android.runStartedServices();
    List<android.app.Notification> all = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    assertEquals(2, all.size());
    // Each notification's tap intent carries the alert of its own notification, not the alert of
    // the latest message.
    for (android.app.Notification n : all)
      assertEquals(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString(),
          shadowOf(n.contentIntent).getSavedIntent().getBundleExtra("notification").getString("alert"));

    // an app without meta-data falls back to the "alert" key
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
    // With the metaData gone, the handler still takes the message from the alert extra.
    assertEquals("No keys", NotificationHandler.handleRemoteNotification(new Intent().putExtra("alert", "No keys")).m_message);
  }

  @Test public void amazonRegistrationAndMessageReachTheEngine() throws Exception {
    com.eltanix.bf_notification_amazon.PushNotifications adm = new com.eltanix.bf_notification_amazon.PushNotifications();
    // The first ADM request is accepted with null; a second one while it is still out is refused
    // with code 1.
    assertNull(adm.registerForRemoteNotifications(21));
    assertEquals(1, adm.registerForRemoteNotifications(22).getCode()); // one at a time
    Android.idle();
    assertEquals(2, Android.runStartedServices()); // ADM answers the service instance Android makes (and com.mirevo.engine's listener)
    String id = adm.getRegistrationId();
    // Request 21 is answered with the registration id once the started services have run.
    assertEquals(Arrays.asList(id, 21L, null), Arrays.asList(token("PushNotifications")));
    // Once the id is known, request 23 is answered at once, with no idle or service run in
    // between.
    assertNull(adm.registerForRemoteNotifications(23));
    assertEquals(Arrays.asList(id, 23L, null), Arrays.asList(token("PushNotifications")));
    // By now listeners have heard the Amazon id twice.
    assertEquals(List.of("amazon " + id, "amazon " + id), heard);
    // A registration error gives an empty token with code 2.
    app.sendBroadcast(new Intent("com.amazon.device.messaging.intent.REGISTRATION").setPackage(app.getPackageName()).putExtra("error", "SERVICE_NOT_AVAILABLE"));
    Android.idle();
    Android.runStartedServices();
    assertEquals("", token("PushNotifications")[0]);
    assertEquals(2, ((PlatformError) token("PushNotifications")[2]).getCode());
    // An unregistered broadcast gives an empty token with request id 0 and no error.
    app.sendBroadcast(new Intent("com.amazon.device.messaging.intent.REGISTRATION").setPackage(app.getPackageName()).putExtra("unregistered", id));
    Android.idle();
    Android.runStartedServices();
    assertEquals(Arrays.asList("", 0L, null), Arrays.asList(token("PushNotifications")));

    // An ADM message reaches the engine through the same NotificationHandler callback as a GCM
    // message.
    app.sendBroadcast(new Intent("com.amazon.device.messaging.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("alert", "A gift"));
    Android.idle();
    Android.runStartedServices();
    assertEquals("A gift", EngineCalls.last("NotificationHandler.nativeOnRemoteNotificationReceived").args[0]);
  }
}
