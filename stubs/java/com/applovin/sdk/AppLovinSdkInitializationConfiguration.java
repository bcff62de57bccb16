// Stand-in for AppLovin's AppLovinSdkInitializationConfiguration (not served): the SDK key and mediation provider.
package com.applovin.sdk;

public class AppLovinSdkInitializationConfiguration {
  final String sdkKey;
  final String mediationProvider;

  private AppLovinSdkInitializationConfiguration(Builder builder) {
    sdkKey = builder.sdkKey;
    mediationProvider = builder.mediationProvider;
  }

  public static Builder builder(String sdkKey) { return new Builder(sdkKey); }

  public static class Builder {
    private final String sdkKey;
    private String mediationProvider;

    Builder(String sdkKey) { this.sdkKey = sdkKey; }

    public Builder setMediationProvider(String provider) { mediationProvider = provider; return this; }

    public AppLovinSdkInitializationConfiguration build() { return new AppLovinSdkInitializationConfiguration(this); }
  }
}
