// Stand-in for ironSource's AdInfo (not served): the ad unit and network of an ad.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
  private final String adUnit;
  private final String adNetwork;

  public AdInfo(String adUnit, String adNetwork) {
    this.adUnit = adUnit;
    this.adNetwork = adNetwork;
  }

  public String getAdUnit() { return adUnit; }

  public String getAdNetwork() { return adNetwork; }
}
