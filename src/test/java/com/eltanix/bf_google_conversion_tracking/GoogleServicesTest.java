/*
 * Tests for the consent, conversion tracking, Firebase analytics and remote config wrappers, each
 * starting from a restarted test app. Consent results are checked through the native callbacks
 * recorded by EngineCalls. Conversion, analytics and remote config results are read back from the
 * state kept by the fake reporter and the Firebase classes.
 */
package com.eltanix.bf_google_conversion_tracking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.eltanix.android.dragonvale2.BFUnityActivity;
import com.eltanix.bf_admob_consent_management.AdmobConsentManagement;
import com.eltanix.bf_core.application.TestApp;
import com.eltanix.bf_firebase_analytics.FirebaseAnalyticsWrapper;
import com.eltanix.bf_firebase_remote_config.FirebaseRemoteConfigWrapper;
import com.google.ads.conversiontracking.DoubleClickConversionReporter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import enginestub.EngineCalls;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Consent, conversion tracking, Firebase analytics and remote config. */
@RunWith(RobolectricTestRunner.class)
public class GoogleServicesTest {
  private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

  /**
   * Returns the activity of a started Unity activity, which FirebaseAnalytics.getInstance needs
   * below.
   */
  private static Activity start() {
    return TestApp.startUnity().get();
  }

  @Test public void consentRequestEndsInTheErrorOrTheShowCallback() {
    TestApp.restart();
    // 9 is the native pointer that comes back as the first argument of each consent callback.
    AdmobConsentManagement.setNativeServicePtr(9);
    // With no activity the request ends at once in an error callback with code 1.
    AdmobConsentManagement.requestConsentInformation(true); // no activity yet
    idle();
    assertEquals("AdmobConsentManagement.nativeErrorCallback(9, 1, No activity to request consent for.)",
        EngineCalls.last("AdmobConsentManagement.nativeErrorCallback").toString());
    Robolectric.buildActivity(BFUnityActivity.class).setup();
    AdmobConsentManagement.requestConsentInformation(false);
    idle();
    // Once an activity exists, the second request ends in one show callback, and the error count
    // stays at 1, so it did not also fail.
    assertEquals(1, EngineCalls.count("AdmobConsentManagement.nativeShowCallback"));
    assertEquals(1, EngineCalls.count("AdmobConsentManagement.nativeErrorCallback"));
  }

  @Test public void conversionIsReported() {
    TestApp.restart();
    ConversionTracking.trackConversion("conv-1");
    // reported() lists the conversion ids the reporter was given.
    assertTrue(DoubleClickConversionReporter.reported().contains("conv-1"));
  }

  @Test public void analyticsTakesUserIdAndEventsAndGivesTheAppInstanceId() {
    Activity activity = start();
    FirebaseAnalyticsWrapper analytics = new FirebaseAnalyticsWrapper();
    analytics.setUserId("player-1");
    analytics.sendEvent("tutorial_done");
    // Parameters are a flat array of alternating keys and values; the trailing "mode" has no value
    // and is dropped, so the event records only "level=3".
    analytics.sendEvent("level_up", new String[] {"level", "3", "mode"});
    FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(activity);
    assertEquals("player-1", firebase.userId);
    List<String> events = firebase.events;
    // Only the last two events are compared, since the shared instance may already hold events
    // logged while starting.
    assertEquals(List.of("tutorial_done", "level_up level=3"), events.subList(events.size() - 2, events.size()));
    String[] id = new String[1];
    // The one-element array lets the listener hand back its result, and idle completes the task
    // first.
    analytics.getAppInstanceId().addOnCompleteListener(task -> id[0] = task.getResult());
    idle();
    assertFalse(id[0].isEmpty());
  }

  @Test public void remoteConfigAnswersFromTheDefaultsOnceInitialised() {
    start();
    // Defaults go on the shared instance before the wrapper is built with 60.
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("greeting", "hello", "lives", 5));
    FirebaseRemoteConfigWrapper config = new FirebaseRemoteConfigWrapper(60);
    // Before initRemoteConfig even a key with a default reads as an empty string; afterwards
    // values come back as strings, so the integer 5 becomes "5", and an unknown key still gives
    // "".
    assertEquals("", config.getValueFromKey("greeting"));
    config.initRemoteConfig();
    idle();
    assertEquals("hello", config.getValueFromKey("greeting"));
    assertEquals("5", config.getValueFromKey("lives"));
    assertEquals("", config.getValueFromKey("missing"));
  }
}
