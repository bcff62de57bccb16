// Stand-in for AdColony's AdColonyAppOptions (com.adcolony:sdk, not served): keeps the privacy options it is given.
package com.adcolony.sdk;

public class AdColonyAppOptions {
  private boolean gdprRequired;
  private String gdprConsentString = "";

  public AdColonyAppOptions setGDPRRequired(boolean required) { gdprRequired = required; return this; }

  public boolean getGDPRRequired() { return gdprRequired; }

  public AdColonyAppOptions setGDPRConsentString(String consentString) { gdprConsentString = consentString; return this; }

  public String getGDPRConsentString() { return gdprConsentString; }
}
