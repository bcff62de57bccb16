/*
 * Tests the engine host's notifications under Robolectric, checking delivery through the calls
 * EngineCalls records and through the shadow NotificationManager. The first test drives a
 * GameActivity through its AndroidApp. It covers timed notifications by advancing the main
 * looper's clock, then ADM registration and pushes, then status-bar posts once the activity is
 * paused, then unregistration and the service's unbind. The second runs in its own sandbox, where
 * the shadowed GooglePlayServicesUtil reports Play services. There the GCM listener is exercised
 * through a recording subscriber, whose callbacks fill the shared heard list for next() to wait
 * on.
 */
package com.mirevo.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.eltanix.android.dragonvale.GameActivity;
import com.eltanix.bf_core.application.TestApp;
import com.eltanix.bf_notification.Android;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.mirevo.engine.pushnotifications.NotificationListener;
import com.mirevo.engine.pushnotifications.NotificationSubscriber;
import enginestub.EngineCalls;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine host's delayed notifications (PhobicNotificationService, bound by AndroidApp) and its GCM/ADM push listeners. */
@RunWith(RobolectricTestRunner.class)
public class PhobicNotificationsTest {
  /**
   * JUnit builds a new instance for each test, so each test gets the app that TestApp.restart
   * returns at that point.
   */
  private final Application app = TestApp.restart();
  private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

  /** A probe of the GCM listener's own rules: it writes down what it is told. */
  private final List<String> heard = new ArrayList<>();
  /**
   * Each callback is written down as one string; sendRegistrationId yields "service id", e.g. the
   * "GCM gcm:…" strings asserted later.
   */
  private final NotificationSubscriber subscriber = new NotificationSubscriber() {
    public void receivedNotification(com.mirevo.engine.pushnotifications.Notification note, Context context) { add("note " + note); }
    public void receivedError(Error err, Context context) { add("error " + err.getMessage()); }
    public void setApp(AndroidApp app) {}
    public void sendRegistrationId(String id, String service) { add(service + " " + id); }
    public void sendUnregistration(String id, String service) { add(service + " unregistered " + id); }
    // notifyAll on the same monitor wakes next(), which may be waiting on heard.
    private void add(String s) { synchronized (heard) { heard.add(s); heard.notifyAll(); } }
  };

  /** Waits for the listener's background start to tell the subscriber something. */
  private String next() throws InterruptedException {
    synchronized (heard) {
      // It waits in 100 ms slices for at most 10 s in total. The oldest entry is removed, so
      // strings are consumed in the order they were heard, and null means nothing came in time.
      for (long end = System.currentTimeMillis() + 10000; heard.isEmpty() && System.currentTimeMillis() < end; ) heard.wait(100);
      return heard.isEmpty() ? null : heard.remove(0);
    }
  }

  private static void idle() throws Exception {
    shadowOf(Looper.getMainLooper()).idle();
    Android.runStartedServices(); // ADM's broadcasts start its handler services
  }

  /** The engine schedules and cancels through the app, which registers for push; both reach the engine while it is awake, else the status bar. */
  @Test public void scheduledAndPushedNotificationsReachTheAwakeGameElseTheStatusBar() throws Exception {
    ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).create().start().resume();
    GameActivity activity = controller.get();
    GameThread.settle(activity); // the notification service is bound
    shadowOf(app).clearStartedServices();
    AndroidApp game = activity.getApp();
    EngineCalls.clear();

    // The first notification is due after 60000 ms and the second after 1000 ms.
    game.scheduleNotification(new String[] {"egg", "gift"}, "Egg hatched", 60000, "", "", false, false);
    game.scheduleNotification(new String[] {"a", "b"}, "Cancelled", 1000, "", "", false, false);
    game.cancelNotification("b"); // one of its ids cancels it for all
    // After 59 s the first is not yet due. Another second brings the clock to 60 s and delivers
    // it, while the cancelled one never arrives, so the count is 1.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
    GameThread.settle(activity);
    assertEquals(0, EngineCalls.count("PhobicNativeInterface.receivedNotification"));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    GameThread.settle(activity);
    Object[] call = EngineCalls.last("PhobicNativeInterface.receivedNotification").args;
    assertArrayEquals(new String[] {"egg", "gift"}, (String[]) call[0]);
    assertEquals("Egg hatched", call[1]);
    assertEquals(1, EngineCalls.count("PhobicNativeInterface.receivedNotification"));

    EngineHostTest.call(game.getInterface(), "initThirdParty"); // no Play services: Amazon's messaging
    // Polls for up to 10 s, sleeping 10 ms and idling each time so that ADM's registration
    // broadcasts and services run until an id is set.
    for (long end = System.currentTimeMillis() + 10000; game.getPushRegistrationId().isEmpty() && System.currentTimeMillis() < end; ) {
      Thread.sleep(10);
      idle();
    }
    assertEquals("ADM", game.getPushService());
    assertTrue(game.getPushRegistrationId().startsWith("amzn1.adm-registration."));
    Intent push = new Intent("com.amazon.device.messaging.intent.RECEIVE").setPackage(app.getPackageName())
        .putExtra("alert", "A gift").putExtra("android_title", "Dragons").putExtra("custom", "{\"island\":2}")
        .putExtra("android_activity", GameActivity.class.getName());
    app.sendBroadcast(push);
    idle();
    GameThread.settle(activity);
    call = EngineCalls.last("PhobicNativeInterface.receivedNotification").args;
    // The first entry of the id array passed to the engine is the push's custom JSON, and the
    // message is its alert text.
    assertArrayEquals(new Object[] {"{\"island\":2}", "A gift"}, new Object[] {((String[]) call[0])[0], call[1]});
    assertNull(shadowOf(notifications).getNotification("Dragons", 0)); // not in the status bar while awake

    controller.pause();
    game.scheduleNotification(new String[] {"gold"}, "Gold ready", 1000, "Gold", "mine", true, false);
    game.scheduleNotification(new String[] {"hero"}, "Hero widget", 1000, "Hero", "", true, true);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    app.sendBroadcast(push);
    idle();
    GameThread.settle(activity);
    // The count stays at 2, so neither the timed notifications due during the pause nor the second
    // push reached the engine.
    assertEquals(2, EngineCalls.count("PhobicNativeInterface.receivedNotification"));
    List<Notification> posted = shadowOf(notifications).getAllNotifications(); // bf_notification_amazon posts pushes too
    assertFalse(posted.stream().anyMatch(n -> "Hero widget".equals(String.valueOf(shadowOf(n).getContentText()))));
    Notification gold = posted.stream().filter(n -> "Gold ready".equals(String.valueOf(shadowOf(n).getContentText()))).findFirst().get();
    // The title is the app name rather than the "Gold" argument, and tapping opens
    // AndroidActivity.
    assertEquals(app.getString(R.string.app_name), shadowOf(gold).getContentTitle().toString());
    assertEquals(AndroidActivity.class.getName(), shadowOf(gold.contentIntent).getSavedIntent().getComponent().getClassName());
    // The push is posted under its android_title as the tag, with id 0.
    assertEquals("A gift", shadowOf(shadowOf(notifications).getNotification("Dragons", 0)).getContentText().toString());

    app.sendBroadcast(new Intent("com.amazon.device.messaging.intent.REGISTRATION").setPackage(app.getPackageName())
        .putExtra("unregistered", game.getPushRegistrationId()));
    idle();
    assertEquals("", game.getPushRegistrationId());
    controller.stop().destroy();
    GameThread.settle(activity);

    // Android hands onUnbind its own copy of the intent a client bound with
    PhobicNotificationService service = Robolectric.buildService(PhobicNotificationService.class).create().get();
    service.onBind(new Intent(app, PhobicNotificationService.class));
    service.onUnbind(new Intent(app, PhobicNotificationService.class));
    assertTrue(shadowOf(service).isStoppedBySelf()); // nothing pending, no client bound
  }

  /** A device with Play services (test shadow: Robolectric has no Google-signed Play services package). */
  @Implements(GooglePlayServicesUtil.class)
  public static class PlayServicesOnDevice {
    /**
     * Returning SUCCESS makes every availability check in this sandbox report Play services as
     * present.
     */
    @Implementation public static int isGooglePlayServicesAvailable(Context context) { return ConnectionResult.SUCCESS; }
  }

  /** The shadow needs a sandbox of its own, where the plain Application stands in for BFUnityApplication. */
  @Config(shadows = PlayServicesOnDevice.class, application = Application.class)
  @Test public void gcmRegistersOnceAndHandsMessagesOnOrPostsThem() throws Exception {
    TestApp.loadEngineCopy();
    Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
        .putExtra("alert", "Your dragon grew").putExtra("android_title", "Dragons").putExtra("custom", "{\"island\":2}")
        .putExtra("android_activity", GameActivity.class.getName());
    app.sendBroadcast(gcm); // no subscriber: posted, and opens the activity the push names
    shadowOf(Looper.getMainLooper()).idle();
    // Without a subscriber, the push is posted under its android_title tag with id 0, and its
    // custom extra is kept on the intent the post opens.
    Notification posted = shadowOf(notifications).getNotification("Dragons", 0);
    assertEquals("Your dragon grew", shadowOf(posted).getContentText().toString());
    Intent open = shadowOf(posted.contentIntent).getSavedIntent();
    assertEquals(GameActivity.class.getName(), open.getComponent().getClassName());
    assertEquals("{\"island\":2}", open.getStringExtra("custom"));

    NotificationListener.addSubscriber(subscriber);
    // Listening starts in the background, so next() waits for the registration id to be handed to
    // the subscriber.
    NotificationListener.startListening(app);
    String first = next();
    assertTrue(first, first.startsWith("GCM gcm:"));
    NotificationListener.startListening(app); // the saved id is handed on again
    assertEquals(first, next());
    NotificationListener.stopListening(app);
    // After stopListening, a fresh start registers anew, and the id handed on differs from the
    // first.
    NotificationListener.startListening(app);
    String second = next();
    assertTrue(second.startsWith("GCM gcm:") && !second.equals(first));

    app.sendBroadcast(gcm);
    // A copy marked deleted_messages is reported to the subscriber as an error rather than as a
    // note.
    app.sendBroadcast(new Intent(gcm).putExtra("message_type", "deleted_messages"));
    shadowOf(Looper.getMainLooper()).idle();
    // The note's text is the extras as JSON, with custom nested as an object rather than a string.
    assertEquals("note {\"android_title\":\"Dragons\",\"android_activity\":\"" + GameActivity.class.getName()
        + "\",\"alert\":\"Your dragon grew\",\"custom\":{\"island\":2}}", next());
    assertTrue(next().startsWith("error GCMNotificationListener: Message was deleted on the server."));
    // Only the post made before the subscriber was added is there; while subscribed, both
    // broadcasts were handed to it instead.
    assertEquals(1, shadowOf(notifications).size());
  }
}
