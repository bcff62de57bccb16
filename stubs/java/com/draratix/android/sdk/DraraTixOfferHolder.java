// Stand-in for the DraraTix network SDK's DraraTixOfferHolder (the SDK is not served): its availability callback.
package com.draratix.android.sdk;

public class DraraTixOfferHolder {
    public interface OnCanShowAdListener {
        void onCanShowAd(boolean canShowAd);
    }
}
