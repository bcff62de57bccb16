// Stand-in for Localytics' AppConfig (the Localytics SDK is not served): the one configuration object.
package com.localytics.androidx;

public class AppConfig {
  private static final AppConfig instance = new AppConfig();

  public static AppConfig getInstance() {
    return instance;
  }
}
