// Stand-in for Google Mobile Ads' PublisherInterstitialAd (the SDK is not served): loads locally and reports
// loaded; showing reports opened, then closed, on the main thread.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private String adUnitId;
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {}

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(PublisherAdRequest request) {
        main.post(() -> {
            loaded = true;
            adListener.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        main.post(() -> {
            adListener.onAdOpened();
            adListener.onAdClosed();
        });
    }
}
