// Stand-in for the DraraTix network SDK's DraraTixHelper (the SDK is not served): one helper per process,
// initialized with the ids it is given; an offer's activity result goes to the listener as completed
// (RESULT_OK) or cancelled, with a plain reward of 1 unit.
package com.draratix.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.draratix.android.sdk.api.data.Offer;

public class DraraTixHelper {
    public interface DraraTixListener {
        void onOfferCompleted(Offer offer);
        void onOfferCancelled(Offer offer);
        void onNoContentAvailable();
        void onUserOptedOut();
    }

    private static DraraTixHelper instance;

    private final String distributorId;
    private final String propertyId;
    private String userId;

    private DraraTixHelper(String distributorId, String propertyId, String userId) {
        this.distributorId = distributorId;
        this.propertyId = propertyId;
        this.userId = userId;
    }

    public static synchronized DraraTixHelper getInstance() {
        return instance;
    }

    public static synchronized DraraTixHelper getInstance(Context context, String distributorId, String propertyId,
                                                          String userId, boolean isAgeRestrictedUser) {
        if (instance == null) {
            instance = new DraraTixHelper(distributorId, propertyId, userId);
        }
        return instance;
    }

    public boolean isInitialized() {
        return distributorId != null && propertyId != null;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public static void processActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
                                             DraraTixListener listener) {
        if (requestCode != DraraTixPresentation.REQUEST_CODE) {
            return;
        }
        Offer offer = new Offer("unit", 1);
        if (resultCode == Activity.RESULT_OK) {
            listener.onOfferCompleted(offer);
        } else {
            listener.onOfferCancelled(offer);
        }
    }
}
