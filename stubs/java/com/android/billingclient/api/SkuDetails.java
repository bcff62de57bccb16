// Stand-in for Play Billing's SkuDetails: a product of the store, its id and type.
package com.android.billingclient.api;

public class SkuDetails {
  private final String sku;
  final String type;

  SkuDetails(String sku, String type) {
    this.sku = sku;
    this.type = type;
  }

  public String getSku() { return sku; }
}
