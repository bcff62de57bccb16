// Stand-in for Play Billing's Purchase: a paid purchase the BillingClient stand-in made, by token.
package com.android.billingclient.api;

public class Purchase {
  public static final class PurchaseState {
    public static final int PURCHASED = 1;
    public static final int PENDING = 2;
  }

  final String type;
  private final String purchaseToken;
  boolean acknowledged = false;

  Purchase(String type, String purchaseToken) {
    this.type = type;
    this.purchaseToken = purchaseToken;
  }

  public String getPurchaseToken() { return purchaseToken; }

  public int getPurchaseState() { return PurchaseState.PURCHASED; }

  public boolean isAcknowledged() { return acknowledged; }
}
