// Stand-in for the AdMob mediation adapter for AdColony (com.google.ads.mediation:adcolony, not served): holds the
// one options object the adapter configures AdColony with.
package com.google.ads.mediation.adcolony;

import com.adcolony.sdk.AdColonyAppOptions;

public class AdColonyMediationAdapter {
  private static final AdColonyAppOptions appOptions = new AdColonyAppOptions();

  public static AdColonyAppOptions getAppOptions() { return appOptions; }
}
