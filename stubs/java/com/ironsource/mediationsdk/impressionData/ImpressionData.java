// Stand-in for ironSource's ImpressionData (not served): one impression's revenue and where it was shown.
package com.ironsource.mediationsdk.impressionData;

/**
 * Only five of ironSource's impression fields are kept here.
 */
public class ImpressionData {
  private final String adUnit;
  private final String adNetwork;
  private final String instanceName;
  private final String placement;
  private final Double revenue;

  public ImpressionData(String adUnit, String adNetwork, String instanceName, String placement, Double revenue) {
    this.adUnit = adUnit;
    this.adNetwork = adNetwork;
    this.instanceName = instanceName;
    this.placement = placement;
    this.revenue = revenue;
  }

  public String getAdUnit() { return adUnit; }

  public String getAdNetwork() { return adNetwork; }

  public String getInstanceName() { return instanceName; }

  public String getPlacement() { return placement; }

  public Double getRevenue() { return revenue; }
}
