/*
 * Checks that the crash-reporting and analytics wrappers forward what the engine sends to their
 * libraries. Flurry, Kochava and Singular each keep an ordered log of what they received
 * (FlurryAgent.sent, Tracker.sent, Singular.sent); every test clears it after Game.start, so only
 * its own calls remain. Events sent before a session or an integration are expected to be dropped,
 * and each log is compared as a whole, so its order is part of the check.
 */
package com.eltanix.networks;

import static org.junit.Assert.*;

import com.crittercism.app.Crittercism;
import com.eltanix.android.dragonvale2.BFUnityActivity;
import com.eltanix.bf_apteligent.Apteligent;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.TestApp;
import com.eltanix.bf_flurry.FlurryAnalytics;
import com.eltanix.bf_kochava.Kochava;
import com.eltanix.bf_singular.SingularWrapper;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kochava.base.Tracker;
import com.singular.sdk.Singular;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Crash reporting and analytics networks get what the engine sends. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
  @Test public void apteligentStartsWithTheActivityAndCrashesOnTheMainThread() {
    TestApp.restart();
    new Apteligent("crit-id");
    // Constructing the wrapper alone does not initialize Crittercism; creating BFUnityActivity
    // does.
    assertFalse(Crittercism.isInitialized());
    Robolectric.buildActivity(BFUnityActivity.class).create();
    assertTrue(Crittercism.isInitialized());
    // platformCrash only posts the crash: the RuntimeException is thrown once the main looper
    // runs, which is why it comes out of Game::idle.
    Apteligent.platformCrash();
    assertEquals("Apteligent Platform Crash", assertThrows(RuntimeException.class, Game::idle).getMessage());
  }

  @Test public void flurrySessionsEventsAndErrors() {
    ActivityController<BFUnityActivity> game = Game.start();
    FlurryAgent.sent.clear();
    FlurryAnalytics flurry = FlurryAnalytics.getInstance("flurry-key", true);
    flurry.logEvent("early", new String[0], new String[0]);           // no session: dropped
    flurry.startSession();
    // The expected log shows end session then start session here, so Flurry's session follows the
    // activity's pause and resume.
    game.pause().resume();                                            // the session ends and starts again
    flurry.logEvent("buy", new String[] {"item", "count"}, new String[] {"egg", "2"});
    flurry.logEvent("broken", new String[] {"item"}, new String[0]);  // a key without value: not sent
    flurry.logError("E1", "no network");
    flurry.stopSession();
    // An error logged after stopSession is dropped: the expected log ends with the session's end.
    flurry.logError("E2", "late");
    // The event's parameters arrive as one key-value map; the broken event with a key and no value
    // leaves no entry at all.
    assertEquals(List.of("init flurry-key", "start session", "end session", "start session", "event buy {count=2, item=egg}",
        "error E1: no network", "end session"),
        FlurryAgent.sent);
  }

  @Test public void kochavaIntegratesOnce() {
    Game.start();
    Tracker.sent.clear();
    Kochava.sendEvent("early", "{}");                                 // not integrated: dropped
    assertTrue(Kochava.integrate("kochava-guid", new String[] {"user"}, new String[] {"u1"}));
    // A second integrate returns false and changes nothing: the log has one configure line, for
    // the first guid and its user identity.
    assertFalse(Kochava.integrate("other-guid", new String[0], new String[0]));
    assertTrue(Kochava.hasBeenIntegrated());
    Kochava.sendEvent("purchase", "{\"sku\":\"egg\"}");
    Kochava.linkIdentities(new String[] {"email"}, new String[] {"a@example.com"});
    // Only the prefix of the device id is checked, since its value is generated.
    assertTrue(Kochava.getDeviceId().startsWith("KA"));
    assertEquals(List.of("configure kochava-guid {user=u1}", "event purchase {\"sku\":\"egg\"}", "identity {email=a@example.com}"),
        Tracker.sent);
  }

  @Test public void singularTakesTheFirebaseInstanceIdAsUserId() throws Exception {
    Game.start();
    Singular.sent.clear();
    assertTrue(SingularWrapper.integrate("singular-key", "singular-secret"));
    SingularWrapper.sendEvent("tutorial");
    SingularWrapper.sendRevenueEvent("purchase", 4.99, "USD");
    SingularWrapper.sendEventJSON("level", new JSONObject().put("n", 3));
    Game.idle();                                                      // the app instance id arrives
    // The expected user id is read back from the same Firebase instance after idling, so the test
    // never depends on its value; it is logged after the three events.
    String id = FirebaseAnalytics.getInstance(ApplicationContext.getMainApplicationInstance()).getAppInstanceId().getResult();
    assertEquals(List.of("init singular-key", "event tutorial", "revenue purchase 4.99 USD", "event level {\"n\":3}",
        "custom user id " + id), Singular.sent);
  }
}
