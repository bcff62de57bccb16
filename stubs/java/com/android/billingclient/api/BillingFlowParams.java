// Stand-in for Play Billing's BillingFlowParams: the product a purchase flow buys.
package com.android.billingclient.api;

public class BillingFlowParams {
  public static final class Builder {
    private final BillingFlowParams params = new BillingFlowParams();

    private Builder() {}

    public Builder setSkuDetails(SkuDetails skuDetails) { params.skuDetails = skuDetails; return this; }

    public BillingFlowParams build() { return params; }
  }

  SkuDetails skuDetails;

  private BillingFlowParams() {}

  public static Builder newBuilder() { return new Builder(); }
}
