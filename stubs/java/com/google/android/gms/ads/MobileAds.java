// Stand-in for Google Mobile Ads' MobileAds (the SDK is not served): no network; one rewarded video ad per
// context; keeps the app volume it is given.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.Map;
import java.util.WeakHashMap;

public final class MobileAds {
    private static final Map<Context, RewardedVideoAd> REWARDED_VIDEO_ADS = new WeakHashMap<>();
    private static float appVolume = 1;
    private static boolean appMuted;

    private MobileAds() {}

    public static void initialize(Context context) {}

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return REWARDED_VIDEO_ADS.computeIfAbsent(context, c -> new RewardedVideoAd());
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }
}
