// Stand-in for Play Billing's SkuDetailsParams: the product ids and type of a product query.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
  public static final class Builder {
    private final SkuDetailsParams params = new SkuDetailsParams();

    private Builder() {}

    public Builder setSkusList(List<String> skus) { params.skus = new ArrayList<>(skus); return this; }

    public Builder setType(String type) { params.type = type; return this; }

    public SkuDetailsParams build() { return params; }
  }

  List<String> skus = new ArrayList<>();
  String type;

  private SkuDetailsParams() {}

  public static Builder newBuilder() { return new Builder(); }
}
