package com.amazon.gear.androidclientlib.identifier;

import android.util.Log;

import com.amazon.gear.androidclientlib.retry.RetryException;
import com.amazon.gear.androidclientlib.retry.Retryer;
import com.amazon.gear.androidclientlib.retry.RetryingExceptionStrategies;
import com.amazon.gear.androidclientlib.retry.StoppingStrategies;
import com.amazon.gear.androidclientlib.retry.WaitingStrategies;
import com.amazon.gear.androidclientlib.util.ReflectionUtils;
import com.amazon.gear.androidclientlib.util.ThreadUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * This class is responsible for fetching the google play identifier [com.google.android.gms.ads.identifier.AdvertisingIdClient].
 */
public class GooglePlayIdentifierManager {
    private static final String TAG = GooglePlayIdentifierManager.class.getName();

    private final GoogleAdvertisingIdClientWrapper googleAdvertisingIdClientWrapper;

    /**
     * Retries fetching the advertising identifier when Google Play Services is temporarily unavailable.
     */
    private final Retryer<GooglePlayIdentifier> identifierRetrier = new Retryer<>(
            StoppingStrategies.stopAfterAttempt(3),
            WaitingStrategies.exponentialWait(30L, TimeUnit.SECONDS),
            RetryingExceptionStrategies.<GooglePlayServicesRepairableException>retryExceptionOfType(GooglePlayServicesRepairableException.class)
    );

    public GooglePlayIdentifierManager(GoogleAdvertisingIdClientWrapper googleAdvertisingIdClientWrapper) {
        this.googleAdvertisingIdClientWrapper = googleAdvertisingIdClientWrapper;
    }

    /**
     * This method will give back an instance of GooglePlayIdentifier. It must not be called on the main thread.
     */
    public GooglePlayIdentifier getIdentifier() {
        // The Retryer waits between attempts and the Play Services lookup blocks, so calling this
        // on the main thread would freeze the UI.
        if (ThreadUtils.isOnMainThread()) {
            throw new RuntimeException("Network call should not be made on the main thread");
        }

        GooglePlayIdentifier identifier;
        try {
            identifier = identifierRetrier.call(new Callable<GooglePlayIdentifier>() {
                @Override
                public GooglePlayIdentifier call() throws Exception {
                    return getAdvertiserId();
                }
            });
        } catch (ExecutionException e) {
            Log.i(TAG, "execution exception occurred while fetching advertiser ID");
            identifier = new GooglePlayIdentifier(null, false, false);
        } catch (RetryException e) {
            Log.i(TAG, "exception occurred even after retries while fetching advertiser ID");
            identifier = new GooglePlayIdentifier(null, false, false);
        }
        return identifier;
    }

    private GooglePlayIdentifier getAdvertiserId() throws GooglePlayServicesRepairableException {
        GooglePlayIdentifier identifier;

        // Check if the "com.google.android.gms.ads.identifier.AdvertisingIdClient" class is present on the
        // classpath. If the google play services are not present on the device, this class will not be present
        // in the classpath.
        // Calling AdvertisingIdClient.getAdvertisingIdInfo on such devices will result in a ClassNotFound Exception.
        // advertising identifier won't be available on such devices.
        if (!ReflectionUtils.isClassAvailable("com.google.android.gms.ads.identifier.AdvertisingIdClient")) {
            Log.v(TAG, "The Google Play Services Advertising Identifier feature is not available.");
            identifier = new GooglePlayIdentifier(null, false, false);
        } else {
            try {
                // getAdvertisingIdInfo is a blocking call, so it is only made off the main thread
                AdvertisingIdClient.Info adInfo = googleAdvertisingIdClientWrapper.getAdvertisingIdInfo();
                boolean isDisabled = adInfo.isLimitAdTrackingEnabled();
                if (!isDisabled) {
                    // Limit-ad-tracking set means tracking is disabled; the ID is still kept, but
                    // with the tracking flag false.
                    identifier = new GooglePlayIdentifier(adInfo.getId(), true, true);
                } else {
                    identifier = new GooglePlayIdentifier(adInfo.getId(), false, true);
                }
            } catch (IOException e) {
                Log.v(TAG, "The Google Play Services Advertising Identifier is not available due to IOException.");
                identifier = new GooglePlayIdentifier(null, false, false);
            } catch (GooglePlayServicesNotAvailableException e) {
                Log.v(TAG, "The Google Play Services Advertising Identifier is not available due to GooglePlayServicesNotAvailableException.");
                identifier = new GooglePlayIdentifier(null, false, false);
            } catch (GooglePlayServicesRepairableException e) {
                Log.v(TAG, "The Google Play Services is temporarily unavailable. Throwing back for retrying");
                // Rethrown so the Retryer can try again; the other exceptions are final and are
                // turned into an unavailable identifier at once.
                throw e;
            }
        }
        return identifier;
    }
}
