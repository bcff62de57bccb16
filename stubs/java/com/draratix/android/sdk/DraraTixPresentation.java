// Stand-in for the DraraTix network SDK's DraraTixPresentation (the SDK is not served): an ad can be shown once
// the helper is initialized, answered later on the main thread as the SDK answers; showing starts the offer for a
// result, which DraraTixHelper.processActivityResult reads.
package com.draratix.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class DraraTixPresentation extends DraraTixOfferHolder {
    static final int REQUEST_CODE = 0x4472;

    public void canShowAd(OnCanShowAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            DraraTixHelper helper = DraraTixHelper.getInstance();
            listener.onCanShowAd(helper != null && helper.isInitialized());
        });
    }

    public void show(Activity activity) {
        activity.startActivityForResult(new Intent("com.draratix.android.sdk.SHOW_OFFER"), REQUEST_CODE);
    }
}
