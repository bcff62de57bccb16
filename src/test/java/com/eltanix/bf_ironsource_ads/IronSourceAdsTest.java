/*
 * Drives one IronSourceAds instance, with handle 9, through a rewarded-video and offerwall cycle
 * and checks each answer it sends to the engine, plus the revenue it reports to Adjust and
 * Firebase. Game.calls returns the recorded argument lists of a native callback in order, so the
 * test can read every show answer back as one list. A Game.idle() call sits between each request
 * and the checks on its answer, because the test expects loads and shows to complete only there.
 */
package com.eltanix.bf_ironsource_ads;

import static org.junit.Assert.*;

import android.app.Activity;
import com.adjust.sdk.Adjust;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.networks.Game;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IronSourceAdsTest {
  @Test public void rewardedVideoAndOfferwall() {
    Activity activity = Game.start().get();
    FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(activity);
    // Both report lists are emptied before the instance exists, so the exact-list comparisons at
    // the end see only this run's reports.
    firebase.events.clear();
    Adjust.sent.clear();
    IronSourceAds ads = new IronSourceAds(9, "app-key", "user-9");
    assertFalse(ads.isAdReady());
    // Request 1 must be answered with AD_NOT_AVAILABLE, which makes it the first of the three show
    // answers checked below.
    ads.show(1);                                          // nothing loaded yet
    Game.idle();                                          // video and offerwall load
    assertTrue(ads.isAdReady());
    assertTrue(ads.isOfferwallAvailable());
    assertEquals(List.of(Arrays.asList(9L, null, true)), Game.calls("IronSourceAds.nativeAdAvailableCallback"));
    ads.show(2);
    // Request 3 arrives while request 2 is still out, so it is refused at once with
    // REQUEST_IN_FLIGHT; that is why its answer is recorded before request 2's.
    ads.show(3);                                          // one show at a time
    Game.idle();
    ads.showOfferwall();
    Game.idle();

    List<List<Object>> shows = Game.calls("IronSourceAds.nativeShowCallback");
    assertEquals(3, shows.size());
    assertEquals(1L, shows.get(0).get(1));
    assertEquals(IronSourceAdsResponse.AD_NOT_AVAILABLE, ((PlatformError) shows.get(0).get(2)).getCode());
    assertEquals(3L, shows.get(1).get(1));
    assertEquals(IronSourceAdsResponse.REQUEST_IN_FLIGHT, ((PlatformError) shows.get(1).get(2)).getCode());
    // Request 2 completes last and without error; the two trailing values are the float 0.0 and
    // null.
    assertEquals(Arrays.asList(9L, 2L, null, 0.0f, null), shows.get(2));
    // Availability goes true after the first load, false once the video is shown, and true again
    // after it reloads.
    assertEquals(Arrays.asList(Arrays.asList(9L, null, true), Arrays.asList(9L, null, false), Arrays.asList(9L, null, true)),
        Game.calls("IronSourceAds.nativeAdAvailableCallback"));
    assertEquals(List.of("ad revenue ironsource_sdk 0.0 USD ironSource/rewarded_video/DefaultRewardedVideo"), Adjust.sent);
    assertEquals(List.of("ad_impression ad_format=rewarded_video ad_platform=ironSource ad_source=ironSource"
        + " ad_unit_name=Bidding currency=USD value=0.0"), firebase.events);
    // A single credit answer follows the offerwall visit; the recheck below must not add a second
    // one, because nothing new was earned.
    assertEquals(List.of(Arrays.asList(9L, null, 1, 1, false)), Game.calls("IronSourceAds.nativeNewCreditsCallback"));
    ads.checkOfferwallCredits();                          // nothing new since
    Game.idle();
    assertEquals(1, Game.calls("IronSourceAds.nativeNewCreditsCallback").size());
  }
}
