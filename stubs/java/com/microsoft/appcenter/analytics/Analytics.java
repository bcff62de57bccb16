// Stand-in for App Center's Analytics service (not served): keeps the events it is given, in order, in memory (`sent`).
package com.microsoft.appcenter.analytics;

import java.util.ArrayList;
import java.util.List;

public class Analytics {
  public static final List<String> sent = new ArrayList<>();

  public static void trackEvent(String name, EventProperties properties) { sent.add(name + " " + properties.values); }
}
