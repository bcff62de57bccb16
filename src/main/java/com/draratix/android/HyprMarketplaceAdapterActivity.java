/*
 * Hosts the ad SDK's presentation while an ad is on screen and relays its outcome to the shared
 * controller. The presentation is shown on first creation; completion or cancellation is forwarded
 * and the activity finished, and finishing reports the close through onAdHide.
 */
package com.draratix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.api.data.Offer;

public class HyprMarketplaceAdapterActivity extends Activity implements DraraTixHelper.DraraTixListener {

    private static final String TAG = "HMAdapterActivity";

    public HyprMarketplaceAdapterActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity with saved state does not show the presentation again.
        if (savedInstanceState == null) {
            DraraTixAdMobController.getInstance().getPresentation().show(this);
        }
    }

    @Override
    public void onOfferCompleted(Offer offer) {
        DraraTixAdMobController.getInstance().onOfferCompleted(offer);
        // Finishing leads to onDestroy, which reports the ad closed to the controller.
        finish();
    }

    @Override
    public void onOfferCancelled(Offer offer) {
        DraraTixAdMobController.getInstance().onOfferCancelled(offer);
        finish();
    }

    @Override
    @Deprecated
    public void onNoContentAvailable() {
    }

    @Override
    @Deprecated
    public void onUserOptedOut() {
    }

    @Override
    protected void onDestroy() {
        // Every finish of this activity reports the close, including a finish after an error; a
        // recreation for a configuration change does not.
        if (isFinishing()) {
            DraraTixAdMobController.getInstance().onAdHide();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Passes this activity as the listener for the result, alongside the request and
            // result codes.
            DraraTixHelper.processActivityResult(this, requestCode, resultCode, data, this);
        } catch (RuntimeException ex) {
            Log.e(TAG, "Exception processing result.  Returning control to app", ex);
            finish();
        }
    }
}
