// Stand-in for Google Mobile Ads' PublisherAdView (the SDK is not served): a banner view that loads locally,
// keeping the last request and whether it is paused.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;

public final class PublisherAdView extends FrameLayout {
    private AdSize[] adSizes;
    private String adUnitId;
    private PublisherAdRequest lastRequest;
    private boolean paused;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
        setMinimumHeight(adSizes[0].getHeight());
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd(PublisherAdRequest request) {
        lastRequest = request;
    }

    /** The request of the last load (stand-in only, for tests). */
    public PublisherAdRequest getLastRequest() {
        return lastRequest;
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    /** Stand-in only, for tests. */
    public boolean isPaused() {
        return paused;
    }

    public void destroy() {
        paused = true;
    }
}
