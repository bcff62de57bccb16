// Stand-in for AppLovin MAX's MaxAd (not served): one loaded ad.
package com.applovin.mediation;

public interface MaxAd {
  MaxAdFormat getFormat();

  String getAdUnitId();

  String getNetworkName();

  String getPlacement();

  double getRevenue();

  String getRevenuePrecision();
}
