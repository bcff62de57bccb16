package com.android.billingclient.api;

/** Test-only hook of the BillingClient stand-in: offers products and makes purchases paid. */
public final class PlayStore {
  private PlayStore() {}

  public static void reset() {
    BillingClient.catalogue.clear();
    BillingClient.owned.clear();
    BillingClient.paid = false;
  }

  public static void offer(String sku, String type) { BillingClient.catalogue.put(sku, new SkuDetails(sku, type)); }

  public static void setPaid(boolean paid) { BillingClient.paid = paid; }
}
