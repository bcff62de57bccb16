// Stand-in for Singular's SingularAdData (not served): one ad impression's revenue.
package com.singular.sdk;

public class SingularAdData {
  final String platform;
  final String currency;
  final double revenue;
  String networkName;
  String adUnitName;
  String placementName;
  String precision;

  public SingularAdData(String adPlatform, String currency, double revenue) {
    this.platform = adPlatform;
    this.currency = currency;
    this.revenue = revenue;
  }

  public SingularAdData withNetworkName(String name) { networkName = name; return this; }

  public SingularAdData withAdUnitName(String name) { adUnitName = name; return this; }

  public SingularAdData withAdPlacementName(String name) { placementName = name; return this; }

  public SingularAdData withPrecision(String value) { precision = value; return this; }
}
