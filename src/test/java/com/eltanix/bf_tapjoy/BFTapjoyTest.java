/*
 * Follows one BFTapjoy instance, with handle 5, from connection through an offerwall visit to a
 * change of user id, checking the privacy settings and user id it passes to Tapjoy and the credits
 * it reports. During the visit, main-looper tasks are run one at a time, so a balance query can be
 * answered while the earned balance is being spent. The test then checks that the credit is
 * reported only once.
 */
package com.eltanix.bf_tapjoy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eltanix.networks.Game;
import com.tapjoy.TJStatus;
import com.tapjoy.Tapjoy;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BFTapjoyTest {
  @Test public void offerwallEarningsAreSpentAndReportedAsCredits() {
    Game.start();
    BFTapjoy tapjoy = new BFTapjoy(5, "tj-key", "user-5");
    assertFalse(tapjoy.isOfferwallAvailable());
    Game.idle();                                          // connected, offerwall fetched, balance 0: nothing spent
    assertTrue(tapjoy.isOfferwallAvailable());
    assertEquals(TJStatus.TRUE, Tapjoy.getPrivacyPolicy().getUserConsent());
    assertEquals("1YN-", Tapjoy.getPrivacyPolicy().getUSPrivacy());
    assertEquals("user-5", Tapjoy.getUserID());
    assertTrue(Game.calls("BFTapjoy.nativeNewCreditsCallback").isEmpty());

    tapjoy.showOfferwall();                               // the user earns 1 and closes it
    shadowOf(Looper.getMainLooper()).runOneTask();
    shadowOf(Looper.getMainLooper()).runOneTask();        // the balance of 1 is being spent
    // This late answer of 0 must not produce a credit report of its own.
    tapjoy.onGetCurrencyBalanceResponse("Coins", 0);      // an overlapping query answered after the spend
    Game.idle();
    assertEquals(List.of(Arrays.asList(5L, null, 1)), Game.calls("BFTapjoy.nativeNewCreditsCallback"));
    assertTrue(tapjoy.isOfferwallAvailable());            // fetched again after the dismiss
    tapjoy.checkOfferwallCredits();                       // all spent already
    Game.idle();
    assertEquals(1, Game.calls("BFTapjoy.nativeNewCreditsCallback").size());

    // The new user id reaches Tapjoy at once, with no idle in between.
    tapjoy.userIdChangedWithUserIdAs64CharAlphaNumericString("user-6");
    assertEquals("user-6", Tapjoy.getUserID());
  }
}
