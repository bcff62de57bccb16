/*
 * Forwards the AdMob rewarded-video, interstitial and context-change calls to the single shared
 * controller, which holds all state, while the three lifecycle methods do nothing. On initialize
 * the adapter hands itself over so the controller can name it in rewarded callbacks. The nested
 * builder makes the network-extras bundle from which the controller later reads the user id.
 */
package com.draratix.android;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Keep;

import com.draratix.android.sdk.consent.ConsentStatus;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.OnContextChangedListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

/**
 * Kept by the code shrinker so the class stays present under this name.
 */
@Keep
public final class DraraTixAdMobAdapter implements OnContextChangedListener,
        CustomEventInterstitial, MediationRewardedVideoAdAdapter {
    private static final String TAG = "DraraTixAdMobAdapter";

    public DraraTixAdMobAdapter() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void initialize(Context activityContext, MediationAdRequest adRequest,
                           String userDistributorId, MediationRewardedVideoAdListener listener,
                           Bundle serverParameters, Bundle networkExtras) {
        // Passes this adapter along; since the controller is one shared instance, the adapter from
        // the most recent initialize is the one reported in every later rewarded callback.
        DraraTixAdMobController.getInstance().initialize(this, activityContext, adRequest, userDistributorId, listener, serverParameters, networkExtras);
    }

    @Override
    public void loadAd(MediationAdRequest adRequest, Bundle serverParameters, Bundle networkExtras) {
        DraraTixAdMobController.getInstance().loadAd(adRequest, serverParameters, networkExtras);
    }

    @Override
    public void showVideo() {
        DraraTixAdMobController.getInstance().showVideo();
    }

    @Override
    public boolean isInitialized() {
        // True only once the ad helper is initialized and a rewarded listener has been stored by
        // the adapter-taking initialize.
        return DraraTixAdMobController.getInstance().isInitialized();
    }

    @Override
    public void onContextChanged(Context context) {
        DraraTixAdMobController.getInstance().onContextChanged(context);
    }

    @Override
    public void requestInterstitialAd(Context context,
                                      CustomEventInterstitialListener customEventInterstitialListener,
                                      String userDistributorId, MediationAdRequest mediationAdRequest,
                                      Bundle customEventExtras) {
        DraraTixAdMobController.getInstance().requestInterstitialAd(context, customEventInterstitialListener, userDistributorId, mediationAdRequest, customEventExtras);
    }

    @Override
    public void showInterstitial() {
        DraraTixAdMobController.getInstance().showInterstitial();
    }

    /**
     * Builds the extras bundle a publisher passes with a request; the controller looks up the user
     * id under KEY_USER_ID in initialize, loadAd and requestInterstitialAd.
     */
    public static final class MediationExtrasBundleBuilder {
        static final String KEY_USER_ID = "userId";
        static final String KEY_CONSENT_STATUS = "consentStatus";

        private String userId;
        private ConsentStatus consentStatus;

        /**
         * Setters return the builder so calls can be chained before build.
         */
        public MediationExtrasBundleBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public MediationExtrasBundleBuilder setConsentStatus(ConsentStatus consentStatus) {
            this.consentStatus = consentStatus;
            return this;
        }

        public Bundle build() {
            Bundle bundle = new Bundle();
            // A null userId is left out, so the controller keeps its own stored id.
            if (userId != null) {
                bundle.putString(KEY_USER_ID, userId);
            }
            // The consent status is always stored, even when null, so this key is present in every
            // built bundle.
            bundle.putSerializable(KEY_CONSENT_STATUS, consentStatus);
            return bundle;
        }
    }
}
