/*
 * Exercises the AppLovin MAX rewarded-video bridge: loading after SDK initialization, the rules
 * that refuse a show, the reward and revenue reports, and how a display failure or an early close
 * becomes an error. Results come back as calls to AppLovinMax.nativeShowCallback with the instance
 * id, the request id, an error or null, a reward amount and a string. Game.idle lets queued SDK
 * work run, so any assertion made before it sees the state before initialization.
 */
package com.eltanix.bf_applovin_max;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.eltanix.bf_applovin.AppLovin;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.networks.Game;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.singular.sdk.Singular;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppLovinMaxTest {
  private static final String SHOW = "AppLovinMax.nativeShowCallback";

  /**
   * Use this only on callbacks that carry an error; on a successful show the third argument is
   * null and getCode cannot be reached.
   */
  private static int code(List<Object> call) { return ((PlatformError) call.get(2)).getCode(); }

  @Test public void showsRewardedVideoAndReportsTheReward() {
    Activity activity = Game.start().get();
    FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(activity);
    firebase.events.clear();
    Singular.sent.clear();
    new AppLovin().updateConsentStatus(false);            // the user revoked consent before
    AppLovinMax max = new AppLovinMax(7, "sdk-key", "unit-a", "user-1");
    // Consent that was revoked through the older AppLovin bridge carries over into the SDK privacy
    // settings seen by the new instance.
    assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));
    assertFalse(max.isAdReady());
    max.show(10, "shop");                                 // not loaded yet
    Game.idle();                                          // the SDK initializes, the ad loads
    assertTrue(max.isAdReady());
    max.show(11, "shop");
    max.show(12, "shop");                                 // one show at a time
    Game.idle();

    List<List<Object>> calls = Game.calls(SHOW);
    assertEquals(3, calls.size());
    // The failed show for request 10 is reported first, tagged with the instance id 7 given to the
    // constructor.
    assertEquals(Arrays.asList(7L, 10L), calls.get(0).subList(0, 2));
    assertEquals(AppLovinMaxResponse.AD_NOT_AVAILABLE, code(calls.get(0)));
    // Request 12 is refused while request 11 is still showing, so its error arrives before 11
    // completes.
    assertEquals(12L, calls.get(1).get(1));
    assertEquals(AppLovinMaxResponse.REQUEST_IN_FLIGHT, code(calls.get(1)));
    // A successful show has no error, a reward of 1.0 and an empty string.
    assertEquals(Arrays.asList(7L, 11L, null, 1.0f, ""), calls.get(2));
    // Ad revenue goes to Singular once, and its name joins the unit id with the placement that was
    // passed to show.
    assertEquals(List.of("ad revenue AppLovin 0.0 USD AppLovin/unit-a/shop exact"), Singular.sent);
    assertEquals(List.of("ad_impression ad_format=REWARDED ad_platform=applovin ad_source=AppLovin ad_unit_name=unit-a"
        + " currency=USD value=0.0"), firebase.events);
    assertTrue(max.isAdReady());                          // the next one loaded after the hide

    max.userIdentifierChanged("user-2");
    assertEquals("user-2", AppLovinSdk.getInstance(activity).getSettings().getUserIdentifier());
    max.showMediationDebugger();
    assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
  }

  @Test public void displayFailureIsReportedAndFreesTheShow() {
    Activity activity = Game.start().get();
    AppLovinMax max = new AppLovinMax(7, "sdk-key", "unit-b", "user-1");
    Game.idle();
    max.show(20, "shop");
    ApplicationContext.clearMainActivityInstance(activity);   // the game went away before the ad could show
    Game.idle();
    ApplicationContext.setMainActivityInstance(activity);
    // After the failure is reported the show no longer blocks, so request 21 goes through normally
    // on the restored activity.
    max.show(21, "shop");
    Game.idle();
    List<List<Object>> calls = Game.calls(SHOW);
    assertEquals(20L, calls.get(0).get(1));
    PlatformError error = (PlatformError) calls.get(0).get(2);
    assertEquals("AppLovinMax", error.getDomain());
    assertEquals(AppLovinMaxResponse.INTERNAL_ERROR, error.getCode());
    assertEquals("Internal Error: No activity to show the ad in", error.getMessage());
    assertEquals(Arrays.asList(7L, 21L, null, 1.0f, ""), calls.get(1));
  }

  @Test public void hiddenBeforeTheRewardIsACancel() {
    Game.start();
    AppLovinMax max = new AppLovinMax(7, "sdk-key", "unit-c", "user-1");
    Game.idle();
    max.show(30, "shop");
    max.onAdDisplayed(null);                              // the SDK: the user closed the ad before the reward
    // The listener methods are called directly in place of the SDK, with a null ad. A hide that
    // follows display without a reward must report USER_CANCELED for request 30 rather than
    // success.
    max.onAdHidden(null);
    List<Object> call = Game.calls(SHOW).get(0);
    assertEquals(30L, call.get(1));
    assertEquals(AppLovinMaxResponse.USER_CANCELED, code(call));
  }
}
