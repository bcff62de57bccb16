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
import java.util.Set;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** J27: the engine host's delayed notifications (PhobicNotificationService) and its GCM/ADM push listeners. */
@RunWith(RobolectricTestRunner.class)
public class PhobicNotificationsTest {
  private final Application app = TestApp.restart();
  private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

  /** A subscriber as a host registers one: it writes down what it is told. */
  private final List<String> heard = new ArrayList<>();
  private final NotificationSubscriber subscriber = new NotificationSubscriber() {
    public void receivedNotification(com.mirevo.engine.pushnotifications.Notification note, Context context) { add("note " + note); }
    public void receivedError(Error err, Context context) { add("error " + err.getMessage()); }
    public void setApp(AndroidApp app) {}
    public void sendRegistrationId(String id, String service) { add(service + " " + id); }
    public void sendUnregistration(String id, String service) { add(service + " unregistered " + id); }
    private void add(String s) { synchronized (heard) { heard.add(s); heard.notifyAll(); } }
  };
  @After public void done() { NotificationListener.removeSubscriber(subscriber); }

  /** Waits for the listener's background start to tell the subscriber something. */
  private String next() throws InterruptedException {
    synchronized (heard) {
      for (long end = System.currentTimeMillis() + 10000; heard.isEmpty() && System.currentTimeMillis() < end; ) heard.wait(100);
      return heard.isEmpty() ? null : heard.remove(0);
    }
  }

  @Test public void dueNotificationGoesToTheAwakeGameElseToTheStatusBar() throws Exception {
    ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).create().start().resume();
    GameActivity activity = controller.get();
    GameThread.settle(activity);
    ServiceController<PhobicNotificationService> bound = Robolectric.buildService(PhobicNotificationService.class).create();
    Intent client = new Intent(app, PhobicNotificationService.class);
    PhobicNotificationService service = ((PhobicNotificationService.LocalBinder) bound.get().onBind(client)).getService();
    EngineCalls.clear();

    service.scheduleNotification(activity, new String[] {"egg", "gift"}, "Egg hatched", 60000, "", "", false, false);
    assertEquals(Set.of("egg", "gift"), service.getNotifications().keySet());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
    assertEquals(0, EngineCalls.count("PhobicNativeInterface.receivedNotification"));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    GameThread.settle(activity);
    Object[] call = EngineCalls.last("PhobicNativeInterface.receivedNotification").args;
    assertArrayEquals(new String[] {"egg", "gift"}, (String[]) call[0]);
    assertEquals("Egg hatched", call[1]);
    assertTrue(service.getNotifications().isEmpty());
    assertFalse(shadowOf(service).isStoppedBySelf()); // a client is still bound

    controller.pause();
    service.scheduleNotification(activity, new String[] {"gold"}, "Gold ready", 1000, "Gold", "mine", true, false);
    service.scheduleNotification(activity, new String[] {"hero"}, "Hero widget", 1000, "Hero", "", true, true);
    service.scheduleNotification(activity, new String[] {"a", "b"}, "Cancelled", 1000, "", "", false, false);
    service.cancelNotification("b"); // one of its ids cancels it for all
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    GameThread.settle(activity);
    assertEquals(1, EngineCalls.count("PhobicNativeInterface.receivedNotification"));
    List<Notification> posted = shadowOf(notifications).getAllNotifications();
    assertEquals(1, posted.size());
    assertEquals("Gold ready", shadowOf(posted.get(0)).getContentText().toString());
    assertEquals(app.getString(R.string.app_name), shadowOf(posted.get(0)).getContentTitle().toString());
    assertEquals(AndroidActivity.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    assertTrue(service.getNotifications().isEmpty()); // the cancelled one is gone under its other id too
    bound.get().onUnbind(client); // the last client leaves with nothing pending: the service stops
    assertTrue(shadowOf(service).isStoppedBySelf());
  }

  /** A device with Play services (test shadow: Robolectric has no Google-signed Play services package). */
  @Implements(GooglePlayServicesUtil.class)
  public static class PlayServicesOnDevice {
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
    Notification posted = shadowOf(notifications).getNotification("Dragons", 0);
    assertEquals("Your dragon grew", shadowOf(posted).getContentText().toString());
    Intent open = shadowOf(posted.contentIntent).getSavedIntent();
    assertEquals(GameActivity.class.getName(), open.getComponent().getClassName());
    assertEquals("{\"island\":2}", open.getStringExtra("custom"));

    NotificationListener.addSubscriber(subscriber);
    NotificationListener.startListening(app);
    String first = next();
    assertTrue(first, first.startsWith("GCM gcm:"));
    NotificationListener.startListening(app); // the saved id is handed on again
    assertEquals(first, next());
    NotificationListener.stopListening(app);
    NotificationListener.startListening(app);
    String second = next();
    assertTrue(second.startsWith("GCM gcm:") && !second.equals(first));

    app.sendBroadcast(gcm);
    app.sendBroadcast(new Intent(gcm).putExtra("message_type", "deleted_messages"));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("note {\"android_title\":\"Dragons\",\"android_activity\":\"" + GameActivity.class.getName()
        + "\",\"alert\":\"Your dragon grew\",\"custom\":{\"island\":2}}", next());
    assertTrue(next().startsWith("error GCMNotificationListener: Message was deleted on the server."));
    assertEquals(1, shadowOf(notifications).size());
  }

  @Test public void admRegistersThroughItsReceiverAndHandsMessagesOn() throws Exception {
    NotificationListener.addSubscriber(subscriber);
    NotificationListener.startListening(app); // no Play services: Amazon's messaging
    for (long end = System.currentTimeMillis() + 10000; shadowOf(app).peekNextStartedService() == null && System.currentTimeMillis() < end; ) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    Android.runStartedServices(); // the registration broadcast reached this listener's and bf_notification_amazon's receivers
    String registered = next();
    assertTrue(registered, registered.startsWith("ADM amzn1.adm-registration."));
    String id = registered.substring(4);

    app.sendBroadcast(new Intent("com.amazon.device.messaging.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("alert", "A gift"));
    app.sendBroadcast(new Intent("com.amazon.device.messaging.intent.REGISTRATION").setPackage(app.getPackageName()).putExtra("error", "SERVICE_NOT_AVAILABLE"));
    app.sendBroadcast(new Intent("com.amazon.device.messaging.intent.REGISTRATION").setPackage(app.getPackageName()).putExtra("unregistered", id));
    shadowOf(Looper.getMainLooper()).idle();
    Android.runStartedServices();
    assertEquals("note {\"android_title\":\"\",\"android_activity\":\"\",\"alert\":\"A gift\",\"custom\":{}}", next());
    assertEquals("error bf_push-ADM Registration Failed!", next());
    assertEquals("ADM unregistered " + id, next());
  }
}
