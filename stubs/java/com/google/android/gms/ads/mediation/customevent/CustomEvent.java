// Stand-in for Google Mobile Ads' CustomEvent (the SDK is not served): a custom event's lifecycle calls.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEvent {
    void onDestroy();
    void onPause();
    void onResume();
}
