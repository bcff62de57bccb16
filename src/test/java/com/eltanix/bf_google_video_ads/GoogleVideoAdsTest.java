/*
 * Tests the rewarded video service and the DraraTix adapter it mediates through, running the main
 * looper by hand and comparing recorded native callbacks in order. enabled() gives a service with
 * native pointer 7 and an empty call record, so each test sees only its own callbacks. The first
 * two tests cover preload, readiness, show with its reward, and every refusal, including a preload
 * held behind a cancelled one. The third checks that DraraTix consent reaches the request's extras
 * and drives the adapter by hand, including its offer screen.
 */
package com.eltanix.bf_google_video_ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import com.draratix.android.DraraTixAdMobAdapter;
import com.draratix.android.HyprMarketplaceAdapterActivity;
import com.draratix.android.sdk.consent.ConsentStatus;
import com.eltanix.bf_core.application.TestApp;
import com.eltanix.bf_draratix.DraraTix;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import enginestub.EngineCalls;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Rewarded video with the DraraTix extras and adapter, and DraraTix consent. */
@RunWith(RobolectricTestRunner.class)
public class GoogleVideoAdsTest {
  private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

  private static Activity start() {
    return TestApp.startUnity().get();
  }

  /**
   * 7 is the native pointer that comes back as the first argument of every callback, and the clear
   * drops the callbacks made by enable itself.
   */
  private static GoogleVideoAds enabled() {
    GoogleVideoAds ads = new GoogleVideoAds(7);
    ads.enable();
    idle();
    EngineCalls.clear();
    return ads;
  }

  /**
   * Every recorded call in its string form, in the order made.
   */
  private static List<String> calls() { return EngineCalls.all().stream().map(Object::toString).toList(); }

  @Test public void preloadsChecksAndShowsWithTheReward() {
    start();
    GoogleVideoAds ads = enabled();
    ads.preload(1, "unit-v");
    idle();
    ads.isReady(2, "unit-v");
    // Only the preloaded unit answers true, so "unit-w" is reported not ready.
    ads.isReady(3, "unit-w");
    idle();
    ads.show(4, "unit-v");
    idle();
    // A show gives ad states 0 and 1 for the unit, then the show callback with reward amount 1.0
    // and type "unit".
    assertEquals(List.of("GoogleVideoAds.nativePreloadCallback(7, 1, null)",
        "GoogleVideoAds.nativeIsReadyCallback(7, 2, null, true)", "GoogleVideoAds.nativeIsReadyCallback(7, 3, null, false)",
        "GoogleVideoAds.nativeSignalAdStateCallback(7, 0, unit-v)", "GoogleVideoAds.nativeSignalAdStateCallback(7, 1, unit-v)",
        "GoogleVideoAds.nativeShowCallback(7, 4, null, 1.0, unit)"), calls());
  }

  @Test public void refusesWhatItCannotDoAndRunsAPreloadHeldBehindACancel() {
    start();
    GoogleVideoAds ads = enabled();
    // Nothing is loaded yet, so the show fails with code 2.
    ads.show(5, "unit-v");
    idle();
    ads.preload(6, "unit-v");
    // A second preload while 6 is in flight is refused at once with code 0, which is why it is
    // listed ahead of 6.
    ads.preload(8, "unit-v");
    // Null means a preload was there to cancel; request 6 then reports code 4 when its load ends.
    assertNull(ads.cancelPreload());
    ads.preload(9, "unit-w"); // held until the cancelled load reports
    idle();
    // The loaded ad is for "unit-w", so showing "unit-v" fails with code 3.
    ads.show(10, "unit-v");
    idle();
    // With nothing in flight, cancelling returns an error with code 5.
    assertEquals(5, ads.cancelPreload().getCode());
    ads.preload(11, "unit-v");
    ads.cancelPreload();
    // The second cancel reaches the held preload 12, so both 11 and 12 report code 4.
    ads.preload(12, "unit-w"); // held, then cancelled itself: it never loads
    ads.cancelPreload();
    idle();
    String err = "GoogleVideoAds(code:";
    assertEquals(List.of(
        "GoogleVideoAds.nativeShowCallback(7, 5, " + err + "2) - Ad Not Available: GoogleVideoAds Service RewardedVideoAd is not ready., 0.0, null)",
        "GoogleVideoAds.nativePreloadCallback(7, 8, " + err + "0) - Request In Flight)",
        "GoogleVideoAds.nativePreloadCallback(7, 6, " + err + "4) - Preload Canceled)",
        "GoogleVideoAds.nativePreloadCallback(7, 9, null)",
        "GoogleVideoAds.nativeShowCallback(7, 10, " + err + "3) - Ad Id Mismatch, 0.0, null)",
        "GoogleVideoAds.nativePreloadCallback(7, 11, " + err + "4) - Preload Canceled)",
        "GoogleVideoAds.nativePreloadCallback(7, 12, " + err + "4) - Preload Canceled)"), calls());
  }

  @Test public void draratixConsentGoesIntoTheRequestAndItsAdapterRewards() {
    Activity activity = start();
    DraraTix draratix = new DraraTix();
    // The arguments (false, true) give CONSENT_GIVEN in the request, and (true, false) below give
    // CONSENT_DECLINED.
    draratix.updateConsentStatus(false, true);
    GoogleVideoAds ads = enabled();
    ads.preload(1, "unit-v");
    idle();
    // The request's network extras for the adapter class carry the consent status under
    // "consentStatus".
    Bundle extras = MobileAds.getRewardedVideoAdInstance(activity).getLastRequest().getNetworkExtrasBundle(DraraTixAdMobAdapter.class);
    assertEquals(ConsentStatus.CONSENT_GIVEN, extras.getSerializable("consentStatus"));
    draratix.updateConsentStatus(true, false);
    // GetAdderBundle reflects the new status at once, without a new request.
    assertEquals(ConsentStatus.CONSENT_DECLINED, draratix.GetAdderBundle().getSerializable("consentStatus"));

    // the mediation layer makes the adapter by class name and hands it the request's extras
    List<String> heard = new ArrayList<>();
    // The proxy records every listener call by name; when the second argument is a RewardItem it
    // also appends the amount and type, giving "onRewarded 1 unit".
    MediationRewardedVideoAdListener listener = (MediationRewardedVideoAdListener) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {MediationRewardedVideoAdListener.class}, (proxy, method, args) -> {
          heard.add(method.getName() + (args.length > 1 && args[1] instanceof RewardItem r ? " " + r.getAmount() + " " + r.getType() : ""));
          return null;
        });
    DraraTixAdMobAdapter adapter = new DraraTixAdMobAdapter();
    Bundle server = new Bundle();
    server.putString("parameter", "dist-1");
    List<String> refused = new ArrayList<>();
    // This proxy records each interstitial listener call with its first argument, the error code
    // for onAdFailedToLoad.
    CustomEventInterstitialListener interstitial = (CustomEventInterstitialListener) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {CustomEventInterstitialListener.class}, (proxy, method, args) -> {
          refused.add(method.getName() + " " + args[0]);
          return null;
        });
    // Initializing with the listener produces onInitializationSucceeded.
    adapter.initialize(activity, null, null, listener, server, extras);
    // The interstitial requests are refused with code 1: one given the application rather than an
    // activity, one with no id, and one made while a rewarded load is pending.
    adapter.requestInterstitialAd(activity.getApplication(), interstitial, "dist-1", null, extras);
    adapter.requestInterstitialAd(activity, interstitial, null, null, extras);
    adapter.loadAd(null, server, extras);
    // This load is refused at once, before the first one reports, which is why onAdFailedToLoad
    // precedes onAdLoaded.
    adapter.loadAd(null, server, extras); // while the first is pending, as is an interstitial request
    adapter.requestInterstitialAd(activity, interstitial, "dist-1", null, extras);
    adapter.showVideo();
    idle();
    assertEquals(List.of("onAdFailedToLoad 1", "onAdFailedToLoad 1", "onAdFailedToLoad 1"), refused);
    // The adapter's screen is built from the intent that showVideo started from the game activity.
    ActivityController<HyprMarketplaceAdapterActivity> screen =
        Robolectric.buildActivity(HyprMarketplaceAdapterActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    // That screen starts the offer for a result.
    ShadowActivity.IntentForResult offer = shadowOf(screen.get()).getNextStartedActivityForResult();
    screen.recreate(); // turned while the offer runs: not closed
    // A RESULT_OK from the offer, delivered after the recreate, makes the screen finish.
    shadowOf(screen.get()).receiveResult(offer.intent, Activity.RESULT_OK, new Intent());
    assertTrue(screen.get().isFinishing());
    screen.pause().stop().destroy();
    // The reward and the close come only after the screen is destroyed, which completes the
    // expected sequence.
    assertEquals(List.of("onInitializationSucceeded", "onAdFailedToLoad", "onAdLoaded", "onAdOpened", "onVideoStarted",
        "onRewarded 1 unit", "onAdClosed"), heard);
  }
}
