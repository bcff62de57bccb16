/*
 * Drives the Google billing wrapper against the fake PlayStore through purchase, ownership,
 * acknowledgement and consumption, with both unpaid and paid purchases. connected() builds each
 * test's starting point: a store offering "gems" and "vip", a main activity, and an IAP whose init
 * has answered. assertAnswer idles the looper, then checks the error code and handle of the latest
 * native callback. The tests also check the single request slot, where a second request gets an
 * immediate busy answer, and that failed requests free that slot again.
 */
package com.eltanix.bf_iap.google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.TestApp;
import com.eltanix.bf_core.error.PlatformError;
import enginestub.EngineCalls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IAPTest {
  /** The engine's start of billing: a store offering "gems" and "vip", an activity, a connected IAP. */
  private static IAP connected(boolean paid) {
    TestApp.restart();
    PlayStore.reset();
    PlayStore.offer("gems", "inapp");
    PlayStore.offer("vip", "subs");
    PlayStore.setPaid(paid);
    // A main activity is needed for purchases; without one a purchase answers code 12.
    ApplicationContext.setMainActivityInstance(Robolectric.buildActivity(Activity.class).get());
    IAP iap = IAP.getInstance();
    // init(1) answers nativeBillingServiceAvailable with no error and handle 1.
    iap.init(1);
    assertAnswer("nativeBillingServiceAvailable", -1, 1);
    return iap;
  }

  /** Runs the store's answers and checks the latest call of the native: error code (-1 none), handle; returns its result. */
  private static Object assertAnswer(String name, int error, long handle) {
    shadowOf(Looper.getMainLooper()).idle();
    Object[] args = EngineCalls.last("IAP." + name).args;
    // -1 stands for a null error argument.
    assertEquals(error, args[0] == null ? -1 : ((PlatformError) args[0]).getCode());
    assertEquals(handle, args[args.length - 1]);
    // Three-argument callbacks return their middle result; two-argument ones return their first
    // argument, the error.
    return args.length == 3 ? args[1] : args[0];
  }

  private static String message(String name) { return ((PlatformError) EngineCalls.last("IAP." + name).args[0]).getMessage(); }

  @Test public void unpaidPurchaseEndsCancelledAndNothingIsOwned() {
    IAP iap = connected(false);
    assertTrue(iap.canPurchase() && iap.isBillingSupported() && iap.isSubscriptionSupported());
    // "coins" is not offered, so two products come back, the in-app one before the subscription.
    iap.getProducts(new String[] {"gems", "coins"}, new String[] {"vip"}, 2);
    SkuDetails[] products = (SkuDetails[]) assertAnswer("nativeGetProductsFinished", -1, 2);
    assertEquals(2, products.length);
    assertEquals("gems", products[0].getSku());
    assertEquals("vip", products[1].getSku());
    // An unpaid store cancels the purchase with code 1, "User Canceled", and no result.
    iap.purchaseProduct("gems", 3);
    assertNull(assertAnswer("nativePurchaseFinished", 1, 3));
    assertEquals("User Canceled", message("nativePurchaseFinished"));
    iap.getPurchases(4);
    assertEquals(0, ((Purchase[]) assertAnswer("nativeGetPurchasesFinished", -1, 4)).length);
  }

  @Test public void paidPurchaseIsOwnedAcknowledgedAndConsumed() {
    IAP iap = connected(true);
    // Products must be fetched before a purchase; without this a purchase answers code 13.
    iap.getProducts(new String[0], new String[] {"vip"}, 2);
    assertAnswer("nativeGetProductsFinished", -1, 2);
    iap.purchaseSubscription("vip", 3);
    Purchase bought = (Purchase) assertAnswer("nativePurchaseFinished", -1, 3);
    assertEquals(Purchase.PurchaseState.PURCHASED, bought.getPurchaseState());
    iap.getPurchases(4);
    assertArrayEquals(new Purchase[] {bought}, (Purchase[]) assertAnswer("nativeGetPurchasesFinished", -1, 4));
    iap.acknowledgePurchase(bought, 5);
    // Acknowledging returns the same purchase and marks it acknowledged.
    assertSame(bought, assertAnswer("nativeAcknowledgePurchasesFinished", -1, 5));
    assertTrue(bought.isAcknowledged());
    iap.consumePurchase(bought, 6);
    assertSame(bought, assertAnswer("nativeConsumePurchasesFinished", -1, 6));
    iap.getPurchases(7);
    // Consuming removes ownership, so consuming again answers code 8, "Item Not Owned".
    assertEquals(0, ((Purchase[]) assertAnswer("nativeGetPurchasesFinished", -1, 7)).length);
    iap.consumePurchase(bought, 8);
    assertAnswer("nativeConsumePurchasesFinished", 8, 8);
    assertEquals("Item Not Owned: Item not owned", message("nativeConsumePurchasesFinished"));
  }

  @Test public void secondRequestWhileOneIsInFlightAnswersBusy() {
    IAP iap = connected(true);
    // A second init on the connected IAP answers code 10 with handle 2.
    iap.init(2);
    assertAnswer("nativeBillingServiceAvailable", 10, 2);
    // No idle runs yet, so this request still holds the slot when getPurchases is called.
    iap.getProducts(new String[] {"gems"}, new String[0], 3);
    iap.getPurchases(4);
    // args[2] is the handle; it is read without idling, which shows that the busy answer is made
    // synchronously.
    assertEquals(4L, EngineCalls.last("IAP.nativeGetPurchasesFinished").args[2]); // answered at once, busy
    assertEquals("Request in flight", message("nativeGetPurchasesFinished"));
    assertAnswer("nativeGetProductsFinished", -1, 3);
    iap.purchaseProduct("gems", 5); // the slot is free again
    assertNotNull(assertAnswer("nativePurchaseFinished", -1, 5));
  }

  @Test public void failedRequestsAnswerAndFreeTheSlot() {
    IAP iap = connected(true);
    // Answers code 13.
    iap.purchaseProduct("gems", 2); // before getProducts
    assertAnswer("nativePurchaseFinished", 13, 2);
    iap.getProducts(new String[] {"gems"}, new String[0], 3);
    assertAnswer("nativeGetProductsFinished", -1, 3);
    // Clearing the main activity makes the next purchase answer code 12.
    ApplicationContext.clearMainActivityInstance(ApplicationContext.getMainActivityInstance());
    iap.purchaseProduct("gems", 4);
    assertAnswer("nativePurchaseFinished", 12, 4);
    ApplicationContext.setMainActivityInstance(Robolectric.buildActivity(Activity.class).get());
    iap.purchaseProduct("gems", 5);
    Purchase bought = (Purchase) assertAnswer("nativePurchaseFinished", -1, 5);
    iap.acknowledgePurchase(bought, 6);
    assertAnswer("nativeAcknowledgePurchasesFinished", -1, 6);
    iap.acknowledgePurchase(bought, 7); // acknowledged already
    // Answers code 6.
    assertAnswer("nativeAcknowledgePurchasesFinished", 6, 7);
    // A getPurchases that succeeds after these failures shows that each of them freed the slot.
    iap.getPurchases(8);
    assertAnswer("nativeGetPurchasesFinished", -1, 8);
  }
}
