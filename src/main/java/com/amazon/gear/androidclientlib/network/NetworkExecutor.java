package com.amazon.gear.androidclientlib.network;

import com.amazon.gear.androidclientlib.retry.ResultHandler;
import com.amazon.gear.androidclientlib.retry.Retryer;
import com.amazon.gear.androidclientlib.retry.RetryingExceptionStrategies;
import com.amazon.gear.androidclientlib.retry.StoppingStrategies;
import com.amazon.gear.androidclientlib.retry.WaitingStrategies;
import com.amazon.gear.androidclientlib.util.ThreadUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * This class is responsible for executing HTTP calls
 * This class only applies retry for transient exceptions and not for any other exceptions
 * Every transient exception is caught and policies are applied to retry only transient
 * network exceptions.
 *
 */
public class NetworkExecutor {
    private static final String TAG = NetworkExecutor.class.getName();

    /**
     * The MAX bound is exclusive, so 500 through 599 count as service errors.
     */
    public static final int STATUS_SERVICE_EXCEPTION_MAX = 600;
    public static final int STATUS_SERVICE_EXCEPTION_MIN = 500;

    private static final NetworkExecutor instance = new NetworkExecutor();

    /**
     * Only transient network exceptions are retried, up to three attempts with exponential waits
     * based on 60 seconds.
     */
    private final Retryer<Void> networkRetryer = new Retryer<>(
            StoppingStrategies.stopAfterAttempt(3),
            WaitingStrategies.exponentialWait(60L, TimeUnit.SECONDS),
            RetryingExceptionStrategies.retryTransientException()
    );

    public static NetworkExecutor getInstance() {
        return instance;
    }

    /**
     * the final result will be handled by result handler.
     */
    public void executeGet(final String getUrl, final ResultHandler<Void> resultHandler) {
        ThreadUtils.executeCallable(new Callable<Void>() {
            @Override
            public Void call() {
                URL url;
                try {
                    // A malformed URL is reported to the handler once and is never retried.
                    url = new URL(getUrl);
                } catch (MalformedURLException e) {
                    resultHandler.onFailure(e);
                    return null;
                }
                // The handler receives the final outcome after any retries.
                networkRetryer.call(new GetRequestCallable(url), resultHandler);
                return null;
            }
        });
    }
}
