/*
 * Checks the static Information getters against a Robolectric device whose activity, connectivity,
 * sensor, power and storage services are set per test through their shadows. It then checks
 * getAdvertisingInfo, whose only answer is a call to the native advertising-info callback recorded
 * by EngineCalls. Each test first calls start, which restarts the test application and registers a
 * fresh activity as the main activity, because the getters reach their context and services
 * through ApplicationContext. Callback arguments are read by position: an id string, a boolean, a
 * PlatformError and the request handle. assertError checks the error part, and awaitCallback polls
 * for answers made on a worker thread.
 */
package com.eltanix.bf_core.information;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.provider.Settings;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.TestApp;
import com.eltanix.bf_core.error.PlatformError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import enginestub.EngineCalls;
import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

/** The device information getters and the advertising id answered through nativeAdvertisingInfoCallback. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {
  /**
   * Key under which EngineCalls records the advertising-info answers; count and last both look
   * calls up by it.
   */
  private static final String CALLBACK = "Information.nativeAdvertisingInfoCallback";

  /**
   * Restarting before building the activity means the getters see only state set by the current
   * test; the activity is returned for tests that reach its own services.
   */
  private static Activity start() {
    TestApp.restart();
    Activity main = Robolectric.buildActivity(Activity.class).create().get();
    ApplicationContext.setMainActivityInstance(main);
    return main;
  }

  @Test public void deviceAppAndDisplay() throws Exception {
    start();
    Context app = ApplicationContext.getMainApplicationInstance();
    // no /system/bin/cat on this host: the cpuinfo read yields nothing
    assertEquals(List.of(0, "", 0), List.of(Information.getCPUCoreCount(), Information.getCPUName(), Information.getCPUSpeedInMhz()));
    // totalMem of 3 << 30 is 3 × 1,073,741,824 = 3,221,225,472 bytes; the getter must report
    // exactly the value the ActivityManager shadow holds.
    ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
    memory.totalMem = 3L << 30;
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    assertEquals(3L << 30, Information.getMemorySizeInBytes());
    assertEquals(35, Information.getApiVersion());
    assertEquals(List.of("robolectric", "robolectric", "armeabi-v7a", "15", "1.12.0", "37", "com.eltanix.android.dragonvale2"),
        List.of(Information.getDeviceName(), Information.getDeviceModel(), Information.getArchitecture(), Information.getSystemVersion(),
            Information.getApplicationVersionShort(), Information.getApplicationVersion(), Information.getApplicationName()));
    // Traditional Chinese carries an explicit Hant script and TW region, so the three getters read
    // the default locale; with Locale.US the script getter gives an empty string, not null.
    Locale.setDefault(Locale.TRADITIONAL_CHINESE);
    assertEquals(List.of("zh", "Hant", "TW"), List.of(Information.getLanguage(), Information.getLanguageScript(), Information.getCountryCode()));
    Locale.setDefault(Locale.US);
    assertEquals("", Information.getLanguageScript());
    assertEquals(TimeZone.getDefault().getID(), Information.getTimeZone());

    // Default Robolectric qualifiers give a normal, non-tablet, medium-density screen of 320 by
    // 470 at 160 dpi on both axes, hence the display scale of 1.0.
    assertEquals(List.of("normal", false, "medium", 160f, 160f), List.of(Information.getScreenLayout(), Information.isTabletDevice(),
        Information.getDensityDPI(), Information.getDisplayDPI_X(), Information.getDisplayDPI_Y()));
    // no render buffer size was given: the usable size is the display's
    assertEquals(List.of(320, 470, 320, 470), List.of(Information.getDisplayWidth(), Information.getDisplayHeight(),
        Information.getUsableDisplayWidth(), Information.getUsableDisplayHeight()));
    assertEquals(1.0f, Information.getDisplayScale(), 0);
    // After switching the qualifiers to xlarge-xhdpi the same getters answer differently, so they
    // read the current configuration on each call.
    RuntimeEnvironment.setQualifiers("xlarge-xhdpi");
    assertEquals(List.of("xtralarge", true, "xtrahigh"), List.of(Information.getScreenLayout(), Information.isTabletDevice(), Information.getDensityDPI()));
    // The OpenGL context version follows the ApplicationContext flag at the time of the call.
    ApplicationContext.setShouldUseOpenGLV2(false);
    assertEquals("1.1", Information.getOpenGLContextVersion());
    ApplicationContext.setShouldUseOpenGLV2(true);
    assertEquals("2.0", Information.getOpenGLContextVersion());
  }

  @Test public void networkSensorsPowerAndStorage() {
    Activity main = start();
    Context app = ApplicationContext.getMainApplicationInstance();
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Robolectric's default connectivity reports a mobile network, giving "wwan"; removing mobile
    // and adding a connected wifi gives "lan", and removing both gives "none" with
    // isConnectedToNetwork false.
    assertEquals("wwan", Information.getNetworkTypeAsString());
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    assertEquals("lan", Information.getNetworkTypeAsString());
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    assertEquals("none", Information.getNetworkTypeAsString());
    assertFalse(Information.isConnectedToNetwork());
    assertTrue(Information.locationServicesSupported());

    // No sensors are registered by default; adding a gyroscope turns on hasGyroscope while the
    // compass stays absent.
    assertFalse(Information.hasAccelerometer());
    shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
    assertTrue(Information.hasGyroscope());
    assertFalse(Information.hasCompass());
    // Power save mode is set through the activity's PowerManager, and the getter's answer follows
    // that manager.
    shadowOf((PowerManager) main.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
    assertTrue(Information.getPowerSaveMode());

    File files = app.getFilesDir();
    assertEquals(files.getAbsolutePath(), Information.getApplicationRootWritePath());
    assertEquals(main.getFilesDir() + "/bf_platform_shared", Information.getApplicationFileSharePath());
    // registerStats takes total, free and available block counts; the getter multiplies available
    // blocks by the shadow's 4096-byte block size: 10 × 4096 = 40,960 bytes.
    ShadowStatFs.registerStats(files, 100, 20, 10);
    assertEquals(10L * 4096, Information.getAvailableDiskSpaceBytes());
    // With external storage not mounted, the external path is empty and its free space is 0.
    assertFalse(Information.isExternalStorageAvailable()); // not mounted here
    assertFalse(Information.isExternalStorageEmulated());
    assertEquals("", Information.getApplicationExternalRootWritePath());
    assertEquals(0, Information.getAvailableExternalDiskSpaceBytes());
    assertTrue(Information.getSecondsSinceLastBoot() > 0);
  }

  /**
   * A usable ANDROID_ID is returned as is; otherwise a 36-character id is made and stored in the
   * application preferences, and later calls return the stored id first.
   */
  @Test public void deviceIdPrefersTheAndroidIdThenAStoredUuid() {
    Activity main = start();
    ContentResolver resolver = main.getContentResolver();
    Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    assertEquals("9774d56d682e549c", Information.getDeviceUniqueIdentifier());
    // This ANDROID_ID is not returned: the getter makes a new 36-character id and also stores it
    // under the alternateDeviceId preference.
    Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "0000000000000000");
    String made = Information.getDeviceUniqueIdentifier();
    assertEquals(36, made.length());
    assertEquals(made, ApplicationContext.getApplicationPreferences().getString("com.eltanix.platform.alternateDeviceId", null));
    // Restoring the first ANDROID_ID does not bring it back, because the stored preference is read
    // before the setting, so the id stays stable.
    Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    assertEquals(made, Information.getDeviceUniqueIdentifier()); // once stored, it wins
  }

  /** This host has no Google Play services: the served library says so and the engine hears error 1 at once. */
  @Test public void advertisingIdWithoutPlayServices() {
    Activity main = start();
    // Without Play services the availability check fails and getAdvertisingInfo answers before it
    // returns, with an empty id, false and error code 1.
    assertNotEquals(ConnectionResult.SUCCESS, GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(main));
    new Information().getAdvertisingInfo(41);
    EngineCalls.Call call = EngineCalls.last(CALLBACK);
    assertEquals("", call.args[0]);
    assertEquals(false, call.args[1]);
    assertError(call, 1, "Unavailable");
    assertEquals(41L, call.args[3]);
  }

  /** A device where the availability check passes (test shadow): the served AdvertisingIdClient then runs on the worker. */
  @Implements(GoogleApiAvailability.class)
  public static class PlayServicesReported {
    /**
     * Answering SUCCESS for any context lets getAdvertisingInfo pass its check and hand the
     * request to its worker thread.
     */
    @Implementation public int isGooglePlayServicesAvailable(Context context) { return ConnectionResult.SUCCESS; }
  }

  /** The shadow needs a sandbox of its own, where the plain Application stands in for BFUnityApplication. */
  @Config(shadows = PlayServicesReported.class, application = Application.class)
  @Test public void advertisingIdRequestInFlightAndWorkerFailure() throws Exception {
    // This sandbox uses the plain Application, so ApplicationContext.onCreate is called by hand on
    // the restarted app before the main activity is registered.
    TestApp.loadEngineCopy();
    ApplicationContext.onCreate(TestApp.restart(), null);
    ApplicationContext.setMainActivityInstance(Robolectric.buildActivity(Activity.class).create().get());
    Information information = new Information();
    synchronized (ApplicationContext.class) { // the worker waits on the store's lock before asking the library
      // While this thread holds the ApplicationContext class lock, the worker for handle 7 cannot
      // finish, so the request for 8 finds the slot taken and is refused at once with code 0; that
      // refusal is the only answer so far.
      information.getAdvertisingInfo(7);
      information.getAdvertisingInfo(8);
      assertEquals(1, EngineCalls.count(CALLBACK));
      EngineCalls.Call busy = EngineCalls.last(CALLBACK);
      assertError(busy, 0, "A request is in flight");
      assertEquals(8L, busy.args[3]);
    }
    // Once the lock is released, the worker for 7 reaches the library, which fails; the answer has
    // code 2, the exception's class name in its message, and true as its second argument.
    EngineCalls.Call failed = awaitCallback(2);
    assertEquals("", failed.args[0]);
    assertEquals(true, failed.args[1]);
    // the library finds no usable Play services package on this host
    assertError(failed, 2, "Plattform Error - com.google.android.gms.common.GooglePlayServicesNotAvailableException");
    assertEquals(7L, failed.args[3]);

    information.getAdvertisingInfo(9); // the handle was released: a new request goes to the worker again
    assertEquals(9L, awaitCallback(3).args[3]);
  }

  /**
   * Polls every 20 ms up to 500 times (about 10 seconds) until count answers exist, then asserts
   * the exact count, so an extra answer fails too.
   */
  private static EngineCalls.Call awaitCallback(int count) throws InterruptedException {
    for (int i = 0; i < 500 && EngineCalls.count(CALLBACK) < count; i++) Thread.sleep(20);
    assertEquals(count, EngineCalls.count(CALLBACK));
    return EngineCalls.last(CALLBACK);
  }

  /**
   * Every information error must be in the "information" domain; the message is only matched by
   * its start, and the full message is shown if the check fails.
   */
  private static void assertError(EngineCalls.Call call, int code, String messageStart) {
    PlatformError error = (PlatformError) call.args[2];
    assertEquals("information", error.getDomain());
    assertEquals(code, error.getCode());
    assertTrue(error.getMessage(), error.getMessage().startsWith(messageStart));
  }
}
