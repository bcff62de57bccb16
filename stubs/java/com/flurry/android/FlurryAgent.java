// Stand-in for Flurry's FlurryAgent (com.flurry.android:analytics, not served): keeps what it is given, in order, in
// memory (`sent`).
package com.flurry.android;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FlurryAgent {
  public static final List<String> sent = new ArrayList<>();

  /**
   * This call is ignored here. Flurry's agent uses it to turn its own logging on or off.
   */
  public static void setLogEnabled(boolean enabled) {}

  public static void init(Context context, String apiKey) { sent.add("init " + apiKey); }

  public static void onStartSession(Context context, String apiKey) { sent.add("start session"); }

  public static void onEndSession(Context context) { sent.add("end session"); }

  public static void onEvent(String eventId, Map<String, String> parameters) { sent.add("event " + eventId + " " + new TreeMap<>(parameters)); }

  public static void onError(String errorId, String message, String errorClass) { sent.add("error " + errorId + ": " + message); }
}
