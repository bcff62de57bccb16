// Stand-in for Tapjoy's TJPrivacyPolicy (not served): keeps the privacy settings it is given.
package com.tapjoy;

public class TJPrivacyPolicy {
  private TJStatus userConsent = TJStatus.UNKNOWN;
  private TJStatus belowConsentAge = TJStatus.UNKNOWN;
  private String usPrivacy;

  public void setUserConsent(TJStatus status) { userConsent = status; }

  public TJStatus getUserConsent() { return userConsent; }

  public void setBelowConsentAge(TJStatus status) { belowConsentAge = status; }

  public TJStatus getBelowConsentAge() { return belowConsentAge; }

  public void setUSPrivacy(String value) { usPrivacy = value; }

  public String getUSPrivacy() { return usPrivacy; }
}
