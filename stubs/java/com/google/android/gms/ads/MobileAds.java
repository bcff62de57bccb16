// Stand-in for Google Mobile Ads' MobileAds (the SDK is not served): no network; keeps the app volume it is given.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private static float appVolume = 1;
    private static boolean appMuted;

    private MobileAds() {}

    public static void initialize(Context context) {}

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }
}
