// Stand-in for Adjust's AdjustAttribution (not served): the attribution's public fields.
package com.adjust.sdk;

public class AdjustAttribution {
  public String trackerToken;
  public String trackerName;
  public String network;
  public String campaign;
  public String adgroup;
  public String creative;
  public String clickLabel;
  public String adid;
}
