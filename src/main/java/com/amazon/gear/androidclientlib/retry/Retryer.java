/*
 * Runs a Callable again and again until it returns, with three strategies steering the loop: the
 * exception strategy says whether a failure may be retried, the stopping strategy whether to give
 * up, and the waiting strategy how long to sleep first. A failure that may not be retried ends at
 * once as ExecutionException; giving up ends as RetryException holding the last failure.
 */
package com.amazon.gear.androidclientlib.retry;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * A class that knows how to call a {@link java.util.concurrent.Callable} with a given
 * wait, retry and stopping strategies.
 *
 * @see WaitingStrategy
 * @see StoppingStrategy
 * @see RetryException
 */
public final class Retryer<V> {

    private final StoppingStrategy stoppingStrategy;
    private final WaitingStrategy waitingStrategy;
    private final RetryingExceptionStrategy retryingExceptionStrategy;

    public Retryer(StoppingStrategy stoppingStrategy, WaitingStrategy waitingStrategy, RetryingExceptionStrategy retryingExceptionStrategy) {
        this.stoppingStrategy = stoppingStrategy;
        this.waitingStrategy = waitingStrategy;
        this.retryingExceptionStrategy = retryingExceptionStrategy;
    }

    public V call(Callable<V> callable) throws ExecutionException, RetryException {
        long startTime = System.currentTimeMillis();
        // Attempts count from 1, and the loop only leaves by returning or throwing.
        for (int attemptNumber = 1; ; attemptNumber++) {
            Exception lastException;
            try {
                return callable.call();
            } catch (Exception e) {
                if (retryingExceptionStrategy.shouldRetry(e)) {
                    lastException = e;
                } else {
                    throw new ExecutionException(e);
                }
            }
            // Time is measured from before the first attempt, so it includes earlier sleeps; with
            // stopAfterAttempt(3), a third failure throws RetryException(3, e).
            long delaySinceFirstAttemptInMillis = System.currentTimeMillis() - startTime;
            if (stoppingStrategy.shouldStop(attemptNumber, delaySinceFirstAttemptInMillis)) {
                throw new RetryException(attemptNumber, lastException);
            } else {
                // sleep the calculated time
                long sleepTimeInMillis = waitingStrategy.computeSleepTime(attemptNumber);
                try {
                    // If the thread is interrupted while sleeping, retrying gives up with the
                    // attempts made so far instead of going on.
                    Thread.sleep(sleepTimeInMillis);
                } catch (InterruptedException e) {
                    // Preserve interrupt status
                    Thread.currentThread().interrupt();
                    throw new RetryException(attemptNumber, lastException);
                }
            }
        }
    }

    /**
     * Blocks the calling thread through every attempt and sleep; both kinds of failure reach
     * onFailure.
     */
    public void call(Callable<V> callable, ResultHandler<V> resultHandler) {
        try {
            V result = call(callable);
            resultHandler.onSuccess(result);
        } catch (ExecutionException e) {
            resultHandler.onFailure(e);
        } catch (RetryException e) {
            resultHandler.onFailure(e);
        }
    }
}
