/*
 * Drives the Adjust wrapper through one game session under Robolectric and checks both sides of
 * it: the records the Adjust test double keeps in Adjust.sent, and the calls the wrapper makes
 * into the game, which Game.calls returns by native method name. Calls made before integrate must
 * leave no trace, so the record is cleared first and the complete, ordered list is asserted at the
 * end.
 */
package com.eltanix.bf_adjust;

import static org.junit.Assert.*;

import com.adjust.sdk.Adjust;
import com.eltanix.android.dragonvale2.BFUnityActivity;
import com.eltanix.networks.Game;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdjustWrapperTest {
  private static final String ATTRIBUTION = "AdjustWrapper.nativeAttributionChangeCallback";

  @Test public void integratesTracksAndReportsAttribution() {
    ActivityController<BFUnityActivity> game = Game.start();
    Adjust.sent.clear();
    AdjustWrapper.sendEvent("early");                     // Adjust not started: dropped
    AdjustWrapper.sendAttributionAnalytics();             // no attribution yet: nothing to send
    assertTrue(Game.calls(ATTRIBUTION).isEmpty());

    assertTrue(AdjustWrapper.integrate("app-token", true));
    AdjustWrapper.sendEvent("tutorial");
    AdjustWrapper.sendRevenueEvent("purchase", 4.99, "EUR");
    Game.idle();                                          // the attribution arrives
    String adid = AdjustWrapper.getDeviceId();
    assertNotNull(adid);
    // Expected arguments of one attribution callback, compared in order: the device id read back
    // from the wrapper is second and the app token passed to integrate is last.
    List<Object> organic = Arrays.asList("", adid, "", "", "", "Organic", "Organic", "app-token");
    assertEquals(List.of(organic), Game.calls(ATTRIBUTION));
    AdjustWrapper.sendAttributionAnalytics();
    // Once attribution is known, sending it again repeats the same callback instead of doing
    // nothing, so the list grows to two equal entries.
    assertEquals(List.of(organic, organic), Game.calls(ATTRIBUTION));

    game.pause().resume();
    // The true passed to integrate appears as sandbox in the start entry, the early event is
    // absent, and pause and resume come from the activity lifecycle after the tracked events.
    assertEquals(List.of("start app-token sandbox", "event tutorial", "event purchase 4.99 EUR", "pause", "resume"), Adjust.sent);
  }
}
