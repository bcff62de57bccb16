// Stand-in for Google Mobile Ads' MediationRewardedVideoAdAdapter (the SDK is not served).
package com.google.android.gms.ads.reward.mediation;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationAdapter;

public interface MediationRewardedVideoAdAdapter extends MediationAdapter {
    void initialize(Context context, MediationAdRequest adRequest, String userId,
                    MediationRewardedVideoAdListener listener, Bundle serverParameters, Bundle networkExtras);
    void loadAd(MediationAdRequest adRequest, Bundle serverParameters, Bundle networkExtras);
    void showVideo();
    boolean isInitialized();
}
