// Stand-in for Crittercism's (Apteligent's) crash reporter (not served): keeps the app id it was started with.
package com.crittercism.app;

import android.content.Context;

public class Crittercism {
  private static String appId;

  public static synchronized void initialize(Context context, String id) { appId = id; }

  public static synchronized boolean isInitialized() { return appId != null; }
}
