// Stand-in for Microsoft App Center's AppCenter entry (com.microsoft.appcenter:appcenter, not served): starts the
// services it is given and keeps the app secret and user id in memory.
package com.microsoft.appcenter;

import android.app.Application;
import com.microsoft.appcenter.crashes.Crashes;
import java.util.Arrays;

public class AppCenter {
  private static String appSecret;
  private static String userId;

  public static void start(Application application, String secret, Class<?>... services) {
    appSecret = secret;
    if (Arrays.asList(services).contains(Crashes.class)) Crashes.start(application);
  }

  public static boolean isConfigured() { return appSecret != null; }

  public static void setUserId(String id) { userId = id; }

  public static String getUserId() { return userId; }
}
