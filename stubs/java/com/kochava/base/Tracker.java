// Stand-in for Kochava's Tracker v3 (com.kochava.base:tracker, not served): keeps the configuration, events and
// identity links it is given in memory (`sent`); the device id is made locally when the tracker is configured.
package com.kochava.base;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class Tracker {
  public static final List<String> sent = new ArrayList<>();
  private static String deviceId = "";

  public static final class Configuration {
    private String appGuid;
    private IdentityLink identityLink;

    public Configuration(Context context) {}

    public Configuration setAppGuid(String guid) { appGuid = guid; return this; }

    public Configuration setLogLevel(int level) { return this; }

    public Configuration setIdentityLink(IdentityLink link) { identityLink = link; return this; }
  }

  public static final class IdentityLink {
    private final Map<String, String> ids = new TreeMap<>();

    public IdentityLink add(Map<String, String> values) { ids.putAll(values); return this; }
  }

  public static void configure(Configuration configuration) {
    deviceId = "KA" + UUID.nameUUIDFromBytes(configuration.appGuid.getBytes()).toString().replace("-", "");
    sent.add("configure " + configuration.appGuid + (configuration.identityLink == null ? "" : " " + configuration.identityLink.ids));
  }

  public static void sendEvent(String name, String data) { sent.add("event " + name + " " + data); }

  public static void setIdentityLink(IdentityLink link) { sent.add("identity " + link.ids); }

  public static String getDeviceId() { return deviceId; }
}
