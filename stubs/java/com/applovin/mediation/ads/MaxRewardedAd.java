// Stand-in for AppLovin MAX's MaxRewardedAd (not served): one per ad unit, loaded locally (answering on the main
// thread). Showing a loaded ad into an activity reports displayed, revenue paid (nothing is earned locally), the
// reward (1 unit) and hidden, and the ad is then no longer ready; with no ad loaded or no activity it reports a
// display failure.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
  private static final Map<String, MaxRewardedAd> instances = new HashMap<>();
  private final String adUnitId;
  private MaxRewardedAdListener listener;
  private MaxAdRevenueListener revenueListener;
  private boolean ready;

  private MaxRewardedAd(String adUnitId) { this.adUnitId = adUnitId; }

  public static synchronized MaxRewardedAd getInstance(String adUnitId) {
    return instances.computeIfAbsent(adUnitId, MaxRewardedAd::new);
  }

  public void setListener(MaxRewardedAdListener listener) { this.listener = listener; }

  public void setRevenueListener(MaxAdRevenueListener listener) { revenueListener = listener; }

  public void loadAd() {
    new Handler(Looper.getMainLooper()).post(() -> {
      ready = true;
      listener.onAdLoaded(ad(null));
    });
  }

  public boolean isReady() { return ready; }

  public void showAd(String placement, Activity activity) {
    MaxAd ad = ad(placement);
    if (!ready || activity == null) {
      listener.onAdDisplayFailed(ad, error(ready ? -1 : -24, ready ? "No activity to show the ad in" : "Ad not ready"));
      return;
    }
    ready = false;
    listener.onAdDisplayed(ad);
    if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
    listener.onUserRewarded(ad, new MaxReward() {
      @Override public String getLabel() { return ""; }

      @Override public int getAmount() { return 1; }
    });
    listener.onAdHidden(ad);
  }

  private static MaxError error(int code, String message) {
    return new MaxError() {
      @Override public int getCode() { return code; }

      @Override public String getMessage() { return message; }
    };
  }

  private MaxAd ad(String placement) {
    return new MaxAd() {
      @Override public MaxAdFormat getFormat() { return MaxAdFormat.REWARDED; }

      @Override public String getAdUnitId() { return adUnitId; }

      @Override public String getNetworkName() { return "AppLovin"; }

      @Override public String getPlacement() { return placement; }

      @Override public double getRevenue() { return 0; }

      @Override public String getRevenuePrecision() { return "exact"; }
    };
  }
}
