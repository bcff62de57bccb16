// Stand-in for AppLovin's AppLovinSdkConfiguration (not served): what initialization answers with.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
  AppLovinSdkConfiguration() {}
}
