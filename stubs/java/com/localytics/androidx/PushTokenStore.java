// Stand-in for Localytics' PushTokenStore (the Localytics SDK is not served): keeps the push token in the app's
// preferences, under this class's name.
package com.localytics.androidx;

import android.content.Context;

public class PushTokenStore {
  private static Context context;

  public static void initialize(Context appContext) {
    context = appContext;
  }

  public static void setPushToken(String token) {
    context.getSharedPreferences(PushTokenStore.class.getName(), 0).edit().putString("push_token", token).apply();
  }
}
