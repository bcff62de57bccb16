// Stand-in for AppLovin's AppLovinSdkSettings (not served): keeps the user identifier.
package com.applovin.sdk;

public class AppLovinSdkSettings {
  private String userIdentifier;

  public void setUserIdentifier(String id) { userIdentifier = id; }

  public String getUserIdentifier() { return userIdentifier; }
}
