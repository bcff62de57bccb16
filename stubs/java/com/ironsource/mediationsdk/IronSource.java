// Stand-in for ironSource's mediation SDK entry (com.ironsource.sdk:mediationsdk 7.x, not served). Init loads a
// rewarded video and the offerwall locally, answering on the main thread. Showing the video reports opened, the
// impression (nothing is earned locally), the placement's reward (1 unit) and closed, then loads the next one; with
// none loaded it reports a show failure. The offerwall earns 1 credit per showing, handed out when credits are asked
// for and kept until the listener takes them. The consent, metadata and user id given are kept in memory.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class IronSource {
  public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }

  public static final Map<String, String> metaData = new TreeMap<>();
  private static final List<ImpressionDataListener> impressionListeners = new ArrayList<>();
  private static final Handler main = new Handler(Looper.getMainLooper());
  private static LevelPlayRewardedVideoListener rewardedVideoListener;
  private static OfferwallListener offerwallListener;
  private static Boolean consent;
  private static String userId;
  private static boolean videoAvailable;
  private static boolean offerwallAvailable;
  private static int pendingCredits;
  private static int totalCredits;

  public static void setConsent(boolean given) { consent = given; }

  public static Boolean getConsent() { return consent; }

  public static void setMetaData(String key, String value) { metaData.put(key, value); }

  public static void setUserId(String id) { userId = id; }

  public static String getUserId() { return userId; }

  public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) { rewardedVideoListener = listener; }

  public static void setOfferwallListener(OfferwallListener listener) { offerwallListener = listener; }

  public static void addImpressionDataListener(ImpressionDataListener listener) { impressionListeners.add(listener); }

  public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
    for (AD_UNIT unit : adUnits) {
      // Loading only takes one main-thread post, with no network and no check of the app key,
      // unlike ironSource, which fetches ads from its servers.
      if (unit == AD_UNIT.REWARDED_VIDEO) loadVideo();
      if (unit == AD_UNIT.OFFERWALL) main.post(() -> {
        offerwallAvailable = true;
        offerwallListener.onOfferwallAvailable(true);
      });
    }
  }

  private static void loadVideo() {
    main.post(() -> {
      videoAvailable = true;
      rewardedVideoListener.onAdAvailable(new AdInfo("rewarded_video", "ironSource"));
    });
  }

  public static boolean isRewardedVideoAvailable() { return videoAvailable; }

  public static void showRewardedVideo() {
    AdInfo info = new AdInfo("rewarded_video", "ironSource");
    if (!videoAvailable) {
      rewardedVideoListener.onAdShowFailed(new IronSourceError(509, "Show Fail - No ads to show"), info);
      return;
    }
    videoAvailable = false;
    // Every show callback here runs synchronously, in this order, inside the call, whereas
    // ironSource delivers them later on the UI thread.
    rewardedVideoListener.onAdUnavailable();
    rewardedVideoListener.onAdOpened(info);
    ImpressionData impression = new ImpressionData("rewarded_video", "ironSource", "Bidding", "DefaultRewardedVideo", 0.0);
    for (ImpressionDataListener listener : impressionListeners) listener.onImpressionSuccess(impression);
    rewardedVideoListener.onAdRewarded(new Placement("DefaultRewardedVideo", "Virtual Item", 1), info);
    rewardedVideoListener.onAdClosed(info);
    loadVideo();
  }

  public static boolean isOfferwallAvailable() { return offerwallAvailable; }

  public static void showOfferwall() {
    if (!offerwallAvailable) {
      offerwallListener.onOfferwallShowFailed(new IronSourceError(509, "Show Fail - No offerwall to show"));
      return;
    }
    offerwallListener.onOfferwallOpened();
    pendingCredits++;
    offerwallListener.onOfferwallClosed();
  }

  public static void getOfferwallCredits() {
    main.post(() -> {
      if (pendingCredits > 0 && offerwallListener.onOfferwallAdCredited(pendingCredits, totalCredits + pendingCredits, false)) {
        totalCredits += pendingCredits;
        pendingCredits = 0;
      }
    });
  }

  /**
   * These hooks have empty bodies, while ironSource uses them to follow the activity's lifecycle.
   */
  public static void onResume(Activity activity) {}

  public static void onPause(Activity activity) {}
}
