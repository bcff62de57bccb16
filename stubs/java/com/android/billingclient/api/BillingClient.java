// Stand-in for Play Billing's BillingClient (Google Play's billing service is not rebuilt): connects at once;
// the store knows no products and every purchase ends unpaid (user cancelled), so nothing is owned; consuming
// or acknowledging an unknown token answers item-not-owned. Only test code (src/test, same package) may offer
// products or set purchases to paid, through the package-private fields below. Answers come on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
  public static final class BillingResponseCode {
    public static final int FEATURE_NOT_SUPPORTED = -2;
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_NOT_OWNED = 8;
  }

  public static final class SkuType {
    public static final String INAPP = "inapp";
    public static final String SUBS = "subs";
  }

  public static final class Builder {
    private PurchasesUpdatedListener listener;

    private Builder() {}

    public Builder enablePendingPurchases() { return this; }

    public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

    public BillingClient build() { return new BillingClient(listener); }
  }

  /** The store's products by id, and whether a purchase gets paid: set by test code only. */
  static final Map<String, SkuDetails> catalogue = new HashMap<>();
  static boolean paid = false;
  /** The account's owned purchases, shared by every client as the store is. */
  static final List<Purchase> owned = new ArrayList<>();
  private static int tokens = 0;

  private final PurchasesUpdatedListener listener;
  private final Handler main = new Handler(Looper.getMainLooper());

  private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

  public static Builder newBuilder(Context context) { return new Builder(); }

  public void startConnection(BillingClientStateListener stateListener) {
    main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
  }

  public BillingResult isFeatureSupported(String feature) {
    return new BillingResult("subscriptions".equals(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED, "");
  }

  public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener answer) {
    List<SkuDetails> found = new ArrayList<>();
    for (String sku : params.skus) {
      SkuDetails details = catalogue.get(sku);
      if (details != null && details.type.equals(params.type)) found.add(details);
    }
    main.post(() -> answer.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
  }

  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    main.post(() -> {
      if (!paid) {
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "Purchase not paid"), null);
        return;
      }
      Purchase purchase = new Purchase(params.skuDetails.type, "token-" + ++tokens);
      owned.add(purchase);
      listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), List.of(purchase));
    });
    return new BillingResult(BillingResponseCode.OK, "");
  }

  public void queryPurchasesAsync(String type, PurchasesResponseListener answer) {
    List<Purchase> found = new ArrayList<>();
    for (Purchase purchase : owned) if (purchase.type.equals(type)) found.add(purchase);
    main.post(() -> answer.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), found));
  }

  public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener answer) {
    Purchase purchase = find(params.purchaseToken);
    if (purchase != null) purchase.acknowledged = true;
    main.post(() -> answer.onAcknowledgePurchaseResponse(result(purchase)));
  }

  public void consumeAsync(ConsumeParams params, ConsumeResponseListener answer) {
    Purchase purchase = find(params.purchaseToken);
    owned.remove(purchase);
    main.post(() -> answer.onConsumeResponse(result(purchase), params.purchaseToken));
  }

  private static Purchase find(String token) {
    for (Purchase purchase : owned) if (purchase.getPurchaseToken().equals(token)) return purchase;
    return null;
  }

  private static BillingResult result(Purchase owned) {
    return owned != null ? new BillingResult(BillingResponseCode.OK, "")
        : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
  }
}
