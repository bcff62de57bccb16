/*
 * Robolectric tests that drive the banner and interstitial ad classes the way the engine calls
 * them, running the main looper by hand so that work posted to the main thread takes effect at
 * known points. The banner test reads the shown banner as the first child of the main view group.
 * It follows that view through the activity's pause and resume, a targeting reload, an activity
 * rebuild, hide and destroy. The interstitial test builds the ad through its private constructor
 * and compares the exact order of the native signals recorded by EngineCalls.
 */
package com.eltanix.bf_google_ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.eltanix.android.dragonvale2.BFUnityActivity;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.TestApp;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import enginestub.EngineCalls;
import java.lang.reflect.Constructor;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Banner and interstitial, as the engine drives them. */
@RunWith(RobolectricTestRunner.class)
public class GoogleAdsTest {
  /**
   * Runs every task queued on the main looper; without it, posted work such as building the view
   * or sending a request would not yet have happened when the asserts read state.
   */
  private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

  /**
   * The banner is taken to be child 0 of the main view group, and null means nothing is shown, as
   * after hide or destroy; any other view at index 0 would fail the cast.
   */
  private static PublisherAdView shownBanner() {
    ViewGroup group = ApplicationContext.getMainViewGroup();
    return group.getChildCount() == 0 ? null : (PublisherAdView) group.getChildAt(0);
  }

  @Test public void bannerShowsAtItsPlaceFollowsTheActivityAndReloadsWithTargeting() {
    TestApp.restart();
    ActivityController<BFUnityActivity> c = Robolectric.buildActivity(BFUnityActivity.class).setup();
    // Position 2 and the orientation "upright" are each refused with null, while position 1 with
    // "portrait" below gives a banner pinned to the parent's bottom.
    assertNull(BannerAd.createInstance("unit-b", false, 2, "portrait"));
    assertNull(BannerAd.createInstance("unit-b", false, 0, "upright"));
    BannerAd banner = BannerAd.createInstance("unit-b", true, 1, "portrait");
    banner.show();
    // Cycling the activity before idle checks that a pause and resume arriving before the view
    // exists do not stop the banner from appearing afterwards.
    c.pause().resume(); // before the main thread has made the view
    idle();
    PublisherAdView view = shownBanner();
    assertEquals("unit-b", view.getAdUnitId());
    // RelativeLayout keeps its rules as an int array indexed by verb, and TRUE at
    // ALIGN_PARENT_BOTTOM anchors the view to the bottom edge.
    assertEquals(RelativeLayout.TRUE,
        ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
    c.pause();
    assertTrue(view.isPaused());
    c.resume();
    assertFalse(view.isPaused());
    // Keys and values are parallel arrays; after idle the reloaded request carries them as
    // AdMobExtras, so "age" reads back as "under13".
    banner.setTargetingParams(new String[] {"age"}, new String[] {"under13"});
    idle();
    assertEquals("under13", view.getLastRequest().getNetworkExtras(AdMobExtras.class).getExtras().getString("age"));

    // shown when the activity goes: shown again, as a new view, on the next activity
    c.pause().stop().destroy();
    // After idle the rebuilt activity shows the banner again as a different view instance, and the
    // "under13" extra survives, so targeting outlives the activity.
    c = Robolectric.buildActivity(BFUnityActivity.class).setup();
    idle();
    PublisherAdView again = shownBanner();
    assertNotSame(view, again);
    assertEquals("under13", again.getLastRequest().getNetworkExtras(AdMobExtras.class).getExtras().getString("age"));
    banner.hide();
    idle();
    assertNull(again.getParent());

    banner.show(); // destroyed while shown: the view goes, the activity's pause and resume no longer reach it
    idle();
    banner.destroy();
    idle();
    assertNull(shownBanner());
    // This passes only if the pause and resume run without error once the destroyed banner's view
    // is gone.
    c.pause().resume();
  }

  @Test public void interstitialSignalsEachStepAndEachFailure() throws Exception {
    TestApp.restart();
    ActivityController<BFUnityActivity> c = Robolectric.buildActivity(BFUnityActivity.class).setup();
    // The long argument, 42, is the native handle that comes back as the first argument of every
    // signal.
    Constructor<InterstitialAd> made = InterstitialAd.class.getDeclaredConstructor(long.class);
    made.setAccessible(true); // the engine builds it through JNI
    InterstitialAd ad = made.newInstance(42L);
    // Clearing here leaves only the calls made from this point on to compare.
    EngineCalls.clear();
    // Showing before any create gives the first failure, code 1, signal 4.
    ad.showInterstitial();
    idle();
    ad.createInterstitial(new String[] {"k"}, new String[] {"v"}, "unit-i", false);
    assertTrue(ad.isInterstitialValid());
    ad.showInterstitial(); // runs before the load has reported
    idle();
    ad.showInterstitial();
    idle();
    // Destroying the activity leaves the ad invalid, and the last expected signal says that a
    // further load was still waiting to cache at that point.
    c.pause().stop().destroy();
    assertFalse(ad.isInterstitialValid());
    String signal = "InterstitialAd.nativeInterstitialSingal";
    // Expected order: refusal before create, refusal before the load reported, signals 1, 2 and 3
    // with no error, then the failure caused by the destroyed activity.
    assertEquals(List.of(
        signal + "(42, 4, ads(code:1) - Interstitial not valid: Interstitial not valid, activity may have been destroyed.)",
        signal + "(42, 4, ads(code:2) - Internal Error: Interstitial not loaded. Cannot show interstitial.)",
        signal + "(42, 1, null)", signal + "(42, 2, null)", signal + "(42, 3, null)",
        signal + "(42, 4, ads(code:2) - Internal Error: Activity destroyed while waiting on an interstitial to cache.)"),
        EngineCalls.all().stream().filter(call -> call.name.equals(signal)).map(Object::toString).toList());
  }
}
