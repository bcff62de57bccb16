// Stand-in for Localytics' AppConfig (the Localytics SDK is not served): the one configuration object; it also keeps
// the install referrer that ReferralReceiver hands on.
package com.localytics.androidx;

public class AppConfig {
  private static final AppConfig instance = new AppConfig();
  public volatile String installReferrer;

  public static AppConfig getInstance() {
    return instance;
  }
}
