// Stand-in for Google Mobile Ads' RewardedVideoAd (the SDK is not served): loads locally and reports loaded;
// showing reports opened, started, completed, a plain reward of 1 unit, then closed, on the main thread.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private AdRequest lastRequest;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        lastRequest = request;
        main.post(() -> {
            loaded = true;
            listener.onRewardedVideoAdLoaded();
        });
    }

    /** The request of the last load (stand-in only, for tests). */
    public AdRequest getLastRequest() {
        return lastRequest;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        main.post(() -> {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewardedVideoCompleted();
            listener.onRewarded(new RewardItem() {
                @Override public String getType() { return "unit"; }
                @Override public int getAmount() { return 1; }
            });
            listener.onRewardedVideoAdClosed();
        });
    }
}
