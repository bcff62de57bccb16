// Stand-in for Google Mobile Ads' MediationAdapter (the SDK is not served): an adapter's lifecycle calls.
package com.google.android.gms.ads.mediation;

public interface MediationAdapter {
    void onDestroy();
    void onPause();
    void onResume();
}
