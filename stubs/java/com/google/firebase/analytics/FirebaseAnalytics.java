// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served): one instance per process
// keeping the events and user id it is given in memory (`events`); the app instance id is made locally.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class FirebaseAnalytics {
  private static FirebaseAnalytics instance;
  public final List<String> events = new ArrayList<>();
  private final String appInstanceId;
  public String userId;

  public static final class Param {
    public static final String AD_FORMAT = "ad_format";
    public static final String AD_PLATFORM = "ad_platform";
    public static final String AD_SOURCE = "ad_source";
    public static final String AD_UNIT_NAME = "ad_unit_name";
    public static final String CURRENCY = "currency";
    public static final String VALUE = "value";
  }

  private FirebaseAnalytics(Context context) {
    // The id is derived from the package name, so every install of the app gets the same one,
    // unlike Firebase, whose id differs per install.
    appInstanceId = UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString().replace("-", "");
  }

  public static synchronized FirebaseAnalytics getInstance(Context context) {
    if (instance == null) instance = new FirebaseAnalytics(context.getApplicationContext());
    return instance;
  }

  public void logEvent(String name, Bundle params) {
    StringBuilder text = new StringBuilder(name);
    if (params != null) for (String key : new java.util.TreeSet<>(params.keySet())) text.append(' ').append(key).append('=').append(params.get(key));
    events.add(text.toString());
  }

  public void setUserId(String id) { userId = id; }

  public Task<String> getAppInstanceId() { return Tasks.forResult(appInstanceId); }
}
