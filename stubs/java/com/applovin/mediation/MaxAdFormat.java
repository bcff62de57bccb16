// Stand-in for AppLovin MAX's MaxAdFormat (not served): an ad format and its label.
package com.applovin.mediation;

public class MaxAdFormat {
  public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED");

  private final String label;

  private MaxAdFormat(String label) { this.label = label; }

  public String getLabel() { return label; }
}
