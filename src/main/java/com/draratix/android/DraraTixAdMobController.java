/*
 * Holds the one shared state for rewarded and interstitial ads and drives both through the ad
 * SDK's presentation object. Rewarded ads need the adapter-taking initialize first, which stores
 * the listener and activity and starts the SDK helper; loadAd then asks canShowAd and reports
 * loaded or no fill, and showVideo checks again before starting the adapter activity.
 * Interstitials do setup, load and the fill check in one requestInterstitialAd call, followed by
 * showInterstitial. The isLoading flag guards both kinds at once, isRewarded picks which listener
 * gets close and reward events, and a weakly held activity serves showing and preference reads.
 */
package com.draratix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.annotation.Keep;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.OnContextChangedListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.DraraTixOfferHolder;
import com.draratix.android.sdk.DraraTixPresentation;
import com.draratix.android.sdk.api.data.Offer;

import java.lang.ref.WeakReference;
import java.util.UUID;

@Keep
final class DraraTixAdMobController implements OnContextChangedListener,
        CustomEventInterstitial, MediationRewardedVideoAdAdapter,
        DraraTixHelper.DraraTixListener {

    /**
     * Logged when an offer is cancelled; a cancel raises no ad callback.
     */
    private static final String OFFER_CANCELLED_MESSAGE = "HyprMarketplace reported an incomplete viewing.";

    private static final String TAG = "DraraTixAdMobController";

    /**
     * Passed to the SDK helper as its property id on first initialization.
     */
    private static final String PROPERTY_ID = "DraraTixAdMobAdapter";
    /**
     * Private preferences file and key holding the persisted user id across launches.
     */
    private static final String PREFS = "DRARATIX_PREFS";
    private static final String USER_ID = "DRARATIX_USER_ID";

    /**
     * Created eagerly; every adapter instance and the adapter activity share this one controller,
     * so listeners and flags are global.
     */
    private static final DraraTixAdMobController INSTANCE = new DraraTixAdMobController();

    private MediationRewardedVideoAdListener mediationRewardedVideoAdListener;
    /**
     * The adapter reported as the source in every rewarded callback; set before the context check
     * so even the failure callback names it.
     */
    private DraraTixAdMobAdapter rewardedAdapter;

    /**
     * Set by each interstitial request and used by its load callback, showInterstitial and
     * onAdHide.
     */
    private CustomEventInterstitialListener mediationInterstitialListener;

    private DraraTixPresentation presentation;
    /**
     * Held weakly so the controller does not keep a finished activity alive; show calls and
     * preference access read it back.
     */
    private WeakReference<Activity> activityWeakReference;

    /**
     * True after showVideo and false after showInterstitial; onAdHide and onOfferCompleted use it
     * to choose the rewarded or interstitial listener.
     */
    private boolean isRewarded = false;
    /**
     * Shared by rewarded and interstitial loads, so a pending load of either kind makes the other
     * fail at once.
     */
    private boolean isLoading = false;


    private DraraTixAdMobController() {
        // Intentional no-op
    }

    public static DraraTixAdMobController getInstance() {
        return INSTANCE;
    }

    public void initialize(DraraTixAdMobAdapter adMobAdapter, Context activityContext,
                           MediationAdRequest adRequest, String userDistributorId, MediationRewardedVideoAdListener listener,
                           Bundle serverParameters, Bundle networkExtras) {
        this.rewardedAdapter = adMobAdapter;
        // Only a non-null Activity passes, and the check comes first so the Activity cast below
        // cannot fail.
        if (!isValidContext(activityContext)) {
            listener.onInitializationFailed(rewardedAdapter, AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        this.mediationRewardedVideoAdListener = listener;
        this.activityWeakReference = new WeakReference<>((Activity) activityContext);
        String distributorId = getDistIdFromBundle(serverParameters);
        if (distributorId == null) {
            listener.onInitializationFailed(rewardedAdapter, AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        // The activity reference must already be set above, since setUserID reads preferences
        // through it.
        if (networkExtras != null && networkExtras.containsKey(DraraTixAdMobAdapter.MediationExtrasBundleBuilder.KEY_USER_ID)) {
            setUserID(networkExtras.getString(DraraTixAdMobAdapter.MediationExtrasBundleBuilder.KEY_USER_ID));
        }

        // Starts the SDK helper only if it is not already initialized, so a later distributor id
        // is ignored once setup is done.
        initialize(activityContext, distributorId);

        // isInitialized also needs the listener stored above, so success here means both the
        // helper and this controller are ready.
        if (isInitialized()) {
            listener.onInitializationSucceeded(rewardedAdapter);
        } else {
            listener.onInitializationFailed(rewardedAdapter, AdRequest.ERROR_CODE_INVALID_REQUEST);
        }
    }

    @Override
    public void initialize(Context activityContext, MediationAdRequest adRequest,
                           String userDistributorId, MediationRewardedVideoAdListener listener, Bundle serverParameters, Bundle networkExtras) {
        Log.e(TAG, "Please call initialize with adapter parameter.  This one is stubbed out.");
    }

    @Override
    public void loadAd(MediationAdRequest adRequest, Bundle serverParameters, Bundle networkExtras) {
        // A second load while one is pending fails at once.
        if (isLoading) {
            if (mediationRewardedVideoAdListener != null) {
                mediationRewardedVideoAdListener.onAdFailedToLoad(rewardedAdapter, AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
            return;
        }

        if (mediationRewardedVideoAdListener==null)
        {
            Log.e (TAG, "Rewarded Adapter not initialized");
        }

        // Cleared only inside the canShowAd callback, so until that answer arrives every rewarded
        // or interstitial load fails with an invalid-request error.
        isLoading = true;

        // A user id in the extras replaces the stored one before the fill check.
        if (networkExtras != null && networkExtras.containsKey(DraraTixAdMobAdapter.MediationExtrasBundleBuilder.KEY_USER_ID)) {
            setUserID(networkExtras.getString(DraraTixAdMobAdapter.MediationExtrasBundleBuilder.KEY_USER_ID));
        }

        getPresentation().canShowAd(new DraraTixOfferHolder.OnCanShowAdListener() {
            @Override
            public void onCanShowAd(boolean canShowAd) {
                if (canShowAd) {
                    mediationRewardedVideoAdListener.onAdLoaded(rewardedAdapter);
                } else {
                    mediationRewardedVideoAdListener.onAdFailedToLoad(rewardedAdapter, AdRequest.ERROR_CODE_NO_FILL);
                }


                isLoading = false;
            }
        });
    }

    @Override
    public void showVideo() {
        // The reference comes from initialize, onContextChanged or requestInterstitialAd; a
        // collected activity ends the show with an immediate close.
        final Activity activity = activityWeakReference.get();
        if (activity == null) {
            Log.w(TAG, "An activity is required to show DraraTix, please call RewardedVideoAd#resume(Context) in your Activity's onResume.");
            mediationRewardedVideoAdListener.onAdClosed(rewardedAdapter);
            return;
        }

        // Set before the check so that the close from onAdHide and any reward go to the rewarded
        // listener.
        isRewarded = true;

        // Fill is checked again at show time; without fill the ad is reported closed instead of
        // opened.
        getPresentation().canShowAd(new DraraTixOfferHolder.OnCanShowAdListener() {
            @Override
            public void onCanShowAd(boolean canShowAd) {
                if (canShowAd) {
                    // Opened and started are reported before the adapter activity launches; the
                    // close comes later from onAdHide when that activity finishes.
                    mediationRewardedVideoAdListener.onAdOpened(rewardedAdapter);
                    mediationRewardedVideoAdListener.onVideoStarted(rewardedAdapter);
                    activity.startActivity(new Intent(activity, HyprMarketplaceAdapterActivity.class));
                } else {
                    mediationRewardedVideoAdListener.onAdClosed(rewardedAdapter);
                }
            }
        });
    }

    @Override
    public boolean isInitialized() {
        // All three must hold; if the adapter-taking initialize never ran, the rewarded listener
        // is null and this stays false.
        return DraraTixHelper.getInstance() != null
                && DraraTixHelper.getInstance().isInitialized()
                && mediationRewardedVideoAdListener != null;
    }

    @Override
    public void onContextChanged(Context context) {
        // Non-activity contexts are ignored and the previous activity reference is kept.
        if (!isValidContext(context)) {
            return;
        }

        activityWeakReference = new WeakReference<>((Activity) context);
    }

    /**
     * Called by the adapter activity when it finishes. Example: after showInterstitial sets
     * isRewarded to false, the interstitial listener gets onAdClosed; a listener that was never
     * set gets nothing.
     */
    public void onAdHide() {
        if (isRewarded && mediationRewardedVideoAdListener != null) {
            mediationRewardedVideoAdListener.onAdClosed(rewardedAdapter);
        } else if (!isRewarded && mediationInterstitialListener != null) {
            mediationInterstitialListener.onAdClosed();
        }
    }

    @Override
    public void onDestroy() {
        // This is a no-op at this point
    }

    @Override
    public void onResume() {
        // This is a no-op at this point
    }

    @Override
    public void onPause() {
        // This is a no-op at this point
    }

    protected DraraTixPresentation getPresentation() {
        // Created once on first use and then reused by loads, shows and the adapter activity's
        // show call.
        if (presentation == null) {
            presentation = new DraraTixPresentation();
        }

        return presentation;
    }

    @Override
    public void onOfferCompleted(final Offer offer) {
        // Only rewarded shows grant a reward; a completed interstitial offer reports nothing here.
        if (isRewarded) {
            // The reward reads the offer on each getter call: the type is the offer's reward text
            // and the amount its reward quantity.
            mediationRewardedVideoAdListener.onRewarded(rewardedAdapter, new RewardItem() {
                @Override
                public String getType() {
                    return offer.getRewardText();
                }

                @Override
                public int getAmount() {
                    return offer.getRewardQuantity();
                }
            });
        }
    }

    @Override
    public void onOfferCancelled(Offer offer) {
        Log.d(TAG, OFFER_CANCELLED_MESSAGE);
    }

    @Override
    @Deprecated
    public void onNoContentAvailable() {
        // This is a no-op at this point
    }

    @Override
    @Deprecated
    public void onUserOptedOut() {
        // This is a no-op at this point
    }

    private String getUserID() {
        // Without an activity a fresh random id is returned and nothing is stored, so each such
        // call gives a different id.
        if (activityWeakReference.get() == null) {
            return UUID.randomUUID().toString();
        }
        SharedPreferences prefs = activityWeakReference.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        String userId = prefs.getString(USER_ID, null);

        // First run with an activity: a random UUID is made and saved with apply, so later calls
        // read the same id back.
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(USER_ID, userId);
            edit.apply();
        }

        return userId;
    }

    private void setUserID(String userId) {
        SharedPreferences prefs = activityWeakReference.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        // The preference is written only when the id differs from the stored one, and the helper
        // is updated at the same time.
        if (!userId.equals(prefs.getString(USER_ID, null))) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(USER_ID, userId);
            edit.apply();
            if (DraraTixHelper.getInstance() != null) {
                DraraTixHelper.getInstance().setUserId(userId);
            }
        }

        // Covers the case where the stored id already matched but the running helper still holds
        // another id.
        if (DraraTixHelper.getInstance() != null && !DraraTixHelper.getInstance().getUserId().equals(userId)) {
            DraraTixHelper.getInstance().setUserId(userId);
        }
    }

    @Override
    public void requestInterstitialAd(Context activityContext,
                                      CustomEventInterstitialListener customEventInterstitialListener,
                                      String userDistributorId, MediationAdRequest mediationAdRequest,
                                      Bundle customEventExtras) {

        // Fails at once when busy, when the distributor id is null, or when the context is not an
        // activity.
        if (isLoading || userDistributorId == null) {
            customEventInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        if (!isValidContext(activityContext)) {
            customEventInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        isLoading = true;
        // Stored before setUserID, which reads preferences through this reference.
        activityWeakReference = new WeakReference<>((Activity) activityContext);

        if (customEventExtras != null && customEventExtras.containsKey(DraraTixAdMobAdapter.MediationExtrasBundleBuilder.KEY_USER_ID)) {
            setUserID(customEventExtras.getString(DraraTixAdMobAdapter.MediationExtrasBundleBuilder.KEY_USER_ID));
        }

        // Uses the distributor id passed in by AdMob here, whereas the rewarded path reads it from
        // the server bundle.
        initialize(activityContext, userDistributorId);

        // Stored before canShowAd so its callback reports to this request's listener.
        this.mediationInterstitialListener = customEventInterstitialListener;

        getPresentation().canShowAd(new DraraTixOfferHolder.OnCanShowAdListener() {
            @Override
            public void onCanShowAd(boolean canShowAd) {
                if (canShowAd) {
                    mediationInterstitialListener.onAdLoaded();
                } else {
                    mediationInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }


                isLoading = false;
            }
        });
    }

    @Override
    public void showInterstitial() {
        final Activity activity = activityWeakReference.get();
        if (activity == null) {
            Log.w(TAG, "An activity is required to show DraraTix, please call RewardedVideoAd#resume(Context) in your Activity's onResume.");
            mediationInterstitialListener.onAdClosed();
            return;
        }

        // Routes the later close from onAdHide to the interstitial listener and keeps
        // onOfferCompleted from granting a reward.
        isRewarded = false;

        getPresentation().canShowAd(new DraraTixOfferHolder.OnCanShowAdListener() {
            @Override
            public void onCanShowAd(boolean canShowAd) {
                if (canShowAd) {
                    // Interstitials report opened only, with no video-started event.
                    mediationInterstitialListener.onAdOpened();
                    activity.startActivity(new Intent(activity, HyprMarketplaceAdapterActivity.class));
                } else {
                    mediationInterstitialListener.onAdClosed();
                }
            }
        });
    }

    private void initialize(Context context, String userDistributorId) {
        // Returns at once when the helper already exists and is initialized; otherwise the helper
        // is obtained with this context, distributor id, property id and the current user id.
        if (DraraTixHelper.getInstance() != null && DraraTixHelper.getInstance().isInitialized()) {
            return;
        }

        Log.d(TAG, "HyprMarketplace initializing with propertyID=" + PROPERTY_ID + ", distributorId="
                + userDistributorId + " userId=" + getUserID());
        DraraTixHelper.getInstance(context, userDistributorId, PROPERTY_ID, getUserID(), false);

    }

    private String getDistIdFromBundle(Bundle bundle) {
        // The distributor id comes from the server parameters under the key "parameter"; null
        // means it is absent and the caller fails initialization.
        String userDistributorId = bundle.getString("parameter");
        if (userDistributorId == null) {
            Log.w(TAG, "HyprMarketplace requires the custom event in the AdMob setup to be your distributor id.");
            return null;
        }

        return userDistributorId;
    }

    /**
     * Accepts only a non-null Activity; both rejections log a warning and return false, which
     * callers turn into an invalid-request failure or an ignored context change.
     */
    private static boolean isValidContext(Context context) {
        if (context == null) {
            Log.w(TAG, "Context cannot be null.");
            return false;
        } else if (!(context instanceof Activity)) {
            Log.w(TAG, "Context is not an Activity. DraraTix requires an Activity context to load ads.");
            return false;
        }

        return true;
    }
}
