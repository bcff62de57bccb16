// Stand-in for AppLovin's AppLovinPrivacySettings (com.applovin:applovin-sdk, not served): keeps the flags it is given.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
  private static boolean hasUserConsent;
  private static boolean userConsentSet;
  private static boolean doNotSell;

  public static void setHasUserConsent(boolean consent, Context context) { setHasUserConsent(consent); }

  public static void setHasUserConsent(boolean consent) {
    hasUserConsent = consent;
    userConsentSet = true;
  }

  public static boolean isUserConsentSet(Context context) { return userConsentSet; }

  public static boolean hasUserConsent(Context context) { return hasUserConsent; }

  public static void setDoNotSell(boolean value) { doNotSell = value; }

  public static boolean isDoNotSell(Context context) { return doNotSell; }
}
