// Stand-in for Play Billing's AcknowledgePurchaseParams: the token of the purchase to acknowledge.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
  public static final class Builder {
    private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

    private Builder() {}

    public Builder setPurchaseToken(String purchaseToken) { params.purchaseToken = purchaseToken; return this; }

    public AcknowledgePurchaseParams build() { return params; }
  }

  String purchaseToken;

  private AcknowledgePurchaseParams() {}

  public static Builder newBuilder() { return new Builder(); }
}
