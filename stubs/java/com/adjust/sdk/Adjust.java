// Stand-in for Adjust's SDK 4.x entry (com.adjust.sdk:adjust-android, not served): keeps what it is given, in order,
// in memory (`sent`). Started, it makes a device id locally and, as the first session's answer, an organic
// attribution that it hands to the configured listener on the main thread.
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Adjust {
  public static final List<String> sent = new ArrayList<>();
  private static AdjustConfig config;
  private static String adid;
  private static AdjustAttribution attribution;

  public static void onCreate(AdjustConfig adjustConfig) {
    config = adjustConfig;
    adid = UUID.nameUUIDFromBytes((adjustConfig.appToken + adjustConfig.environment).getBytes()).toString().replace("-", "");
    attribution = null;
    sent.add("start " + adjustConfig.appToken + " " + adjustConfig.environment);
    new Handler(Looper.getMainLooper()).post(() -> {
      AdjustAttribution organic = new AdjustAttribution();
      organic.adid = adid;
      organic.network = "Organic";
      organic.trackerName = "Organic";
      organic.trackerToken = adjustConfig.appToken;
      attribution = organic;
      if (adjustConfig.onAttributionChangedListener != null) adjustConfig.onAttributionChangedListener.onAttributionChanged(organic);
    });
  }

  public static boolean isEnabled() { return config != null; }

  public static String getAdid() { return adid; }

  public static AdjustAttribution getAttribution() { return attribution; }

  public static void trackEvent(AdjustEvent event) {
    sent.add("event " + event.eventToken + (event.currency == null ? "" : " " + event.revenue + " " + event.currency));
  }

  public static void trackAdRevenue(AdjustAdRevenue revenue) {
    sent.add("ad revenue " + revenue.source + " " + revenue.revenue + " " + revenue.currency + " " + revenue.network + "/"
        + revenue.unit + "/" + revenue.placement);
  }

  public static void setReferrer(String referrer, Context context) { sent.add("referrer " + referrer); }

  public static void onResume() { sent.add("resume"); }

  public static void onPause() { sent.add("pause"); }
}
