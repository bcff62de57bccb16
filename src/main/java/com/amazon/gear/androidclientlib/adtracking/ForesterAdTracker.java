/*
 * Builds an impression-tracking GET URL from the ad's ref tag and ASIN plus a device identifier,
 * then hands it to the network executor. All the work runs inside a callable passed to
 * ThreadUtils.executeCallable. Inside it, the URL path is fixed, the query parameters are added,
 * the identifiers are fetched, and the request is sent. The result handler only logs, so callers
 * never learn whether tracking succeeded. The only state is the three injected collaborators,
 * which are shared across calls.
 */
package com.amazon.gear.androidclientlib.adtracking;

import android.net.Uri;
import android.util.Log;

import com.amazon.gear.androidclientlib.identifier.AndroidIdentifierManager;
import com.amazon.gear.androidclientlib.identifier.GooglePlayIdentifier;
import com.amazon.gear.androidclientlib.identifier.GooglePlayIdentifierManager;
import com.amazon.gear.androidclientlib.network.NetworkExecutor;
import com.amazon.gear.androidclientlib.retry.ResultHandler;
import com.amazon.gear.androidclientlib.util.StringUtils;
import com.amazon.gear.androidclientlib.util.ThreadUtils;

import java.util.concurrent.Callable;

/**
 * This is the Forester implementation of ad tracker
 */

public class ForesterAdTracker implements AdTracker {
    private static final String TAG = ForesterAdTracker.class.getName();
    private static final String CHANNEL_ID = "gear";
    private static final String CHANNEL_VERSION = "1";
    private static final String ACTION_IMPRESSION_TRACKING = "OP";
    private static final String FORRESTER_ENDPOINT = "fls.example";
    private static final String FORESTER_API_VERSION = "1";

    private final NetworkExecutor networkExecutor;
    private final GooglePlayIdentifierManager googlePlayIdentifierManager;
    private final AndroidIdentifierManager androidIdentifierManager;

    public ForesterAdTracker(NetworkExecutor networkExecutor,
                             GooglePlayIdentifierManager googlePlayIdentifierManager,
                             AndroidIdentifierManager androidIdentifierManager) {
        this.networkExecutor = networkExecutor;
        this.googlePlayIdentifierManager = googlePlayIdentifierManager;
        this.androidIdentifierManager = androidIdentifierManager;
    }

    /**
     * Returns at once; the URL is built and sent later, inside the callable.
     */
    @Override
    public void trackImpression(final AdImpressionData adImpressionData) {
        ThreadUtils.executeCallable(new Callable() {
            @Override
            public Object call() throws Exception {
                Uri.Builder builder = new Uri.Builder()
                        .scheme("https")
                        .authority(FORRESTER_ENDPOINT)
                        .appendPath(FORESTER_API_VERSION)
                        .appendPath(CHANNEL_ID)
                        .appendPath(CHANNEL_VERSION)
                        .appendPath(ACTION_IMPRESSION_TRACKING)
                        .appendPath("action");
                String refTag = adImpressionData.getRefTag();
                // A null field is left out entirely, but an empty string is still sent, as
                // "refTag=".
                if (refTag != null) {
                    builder.appendQueryParameter("refTag", refTag);
                }
                String asin = adImpressionData.getAsin();
                if (asin != null) {
                    builder.appendQueryParameter("asin", asin);
                }
                // getIdentifier throws when called on the main thread, so this call must stay
                // inside the callable.
                GooglePlayIdentifier googlePlayIdentifier = googlePlayIdentifierManager.getIdentifier();
                // Comes back as an empty string when the device has no Android ID; the
                // isNullOrEmpty checks below then leave out the deviceId parameter.
                String deviceIdHash = androidIdentifierManager.getDeviceIdHash();
                // There are three cases. If Play Services is available and tracking is allowed,
                // only advertisingId is sent. If it is available but tracking is limited,
                // adTrackingEnabled=false is sent with the hashed deviceId. If it is unavailable,
                // only the hashed deviceId is sent.
                if (googlePlayIdentifier.isAvailable()) {
                    if (googlePlayIdentifier.isAdTrackingEnabled()) {
                        String googleAdvertisingId = googlePlayIdentifier.getAdvertisingId();
                        if (!StringUtils.isNullOrEmpty(googleAdvertisingId)) {
                            builder.appendQueryParameter("advertisingId", googleAdvertisingId);
                        }
                    } else {
                        builder.appendQueryParameter("adTrackingEnabled", String.valueOf(false));
                        if (!StringUtils.isNullOrEmpty(deviceIdHash)) {
                            builder.appendQueryParameter("deviceId", deviceIdHash);
                        }
                    }
                } else {
                    if (!StringUtils.isNullOrEmpty(deviceIdHash)) {
                        builder.appendQueryParameter("deviceId", deviceIdHash);
                    }
                }
                Uri foresterUri = builder.build();
                // executeGet returns at once; both outcomes are only logged.
                networkExecutor.executeGet(foresterUri.toString(), new ResultHandler<Void>() {
                    @Override
                    public void onSuccess(final Void resultPage) {
                        Log.i(TAG, "impression tracking is successful");
                    }

                    @Override
                    public void onFailure(final Exception e) {
                        Log.e(TAG, "impression tracking failed", e);
                    }
                });
                // The callable has to return something, and nothing reads this value.
                return null;
            }
        });
    }
}
