// Stand-in for App Center's EventProperties (not served): an event's string properties.
package com.microsoft.appcenter.analytics;

import java.util.Map;
import java.util.TreeMap;

public class EventProperties {
  final Map<String, String> values = new TreeMap<>();

  public EventProperties set(String key, String value) { values.put(key, value); return this; }
}
