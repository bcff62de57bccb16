// Stand-in for Play Billing's ConsumeParams: the token of the purchase to consume.
package com.android.billingclient.api;

public class ConsumeParams {
  public static final class Builder {
    private final ConsumeParams params = new ConsumeParams();

    private Builder() {}

    public Builder setPurchaseToken(String purchaseToken) { params.purchaseToken = purchaseToken; return this; }

    public ConsumeParams build() { return params; }
  }

  String purchaseToken;

  private ConsumeParams() {}

  public static Builder newBuilder() { return new Builder(); }
}
