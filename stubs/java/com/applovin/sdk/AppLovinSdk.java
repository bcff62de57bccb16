// Stand-in for AppLovin's AppLovinSdk (com.applovin:applovin-sdk, not served): one SDK per process; initializing
// answers on the main thread; the mediation debugger is a plain dialog over the given activity naming the SDK key.
package com.applovin.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
  private static AppLovinSdk instance;
  private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
  private Context context;
  private AppLovinSdkInitializationConfiguration configuration;

  public interface SdkInitializationListener {
    void onSdkInitialized(AppLovinSdkConfiguration configuration);
  }

  public static synchronized AppLovinSdk getInstance(Context context) {
    if (instance == null) instance = new AppLovinSdk();
    instance.context = context;
    return instance;
  }

  public AppLovinSdkSettings getSettings() { return settings; }

  public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
    new Handler(Looper.getMainLooper()).post(() -> {
      configuration = config;
      listener.onSdkInitialized(new AppLovinSdkConfiguration());
    });
  }

  public boolean isInitialized() { return configuration != null; }

  public void showMediationDebugger() {
    if (context instanceof Activity) {
      new AlertDialog.Builder(context).setTitle("Mediation Debugger")
          .setMessage("SDK key " + configuration.sdkKey + ", mediation " + configuration.mediationProvider).show();
    }
  }
}
