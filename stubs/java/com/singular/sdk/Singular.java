// Stand-in for Singular's SDK entry (com.singular.sdk:singular_sdk, not served): keeps what it is given, in order,
// in memory (`sent`).
package com.singular.sdk;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class Singular {
  public static final List<String> sent = new ArrayList<>();

  /**
   * Each call only adds a line to `sent`, and nothing reaches Singular's servers.
   */
  public static boolean init(Context context, SingularConfig config) { sent.add("init " + config.apiKey); return true; }

  public static void setCustomUserId(String customUserId) { sent.add("custom user id " + customUserId); }

  public static boolean event(String name) { sent.add("event " + name); return true; }

  public static boolean eventJSON(String name, JSONObject args) { sent.add("event " + name + " " + args); return true; }

  public static boolean customRevenue(String name, String currency, double amount) {
    sent.add("revenue " + name + " " + amount + " " + currency);
    return true;
  }

  public static void adRevenue(SingularAdData data) {
    sent.add("ad revenue " + data.platform + " " + data.revenue + " " + data.currency + " " + data.networkName + "/" + data.adUnitName
        + "/" + data.placementName + " " + data.precision);
  }
}
