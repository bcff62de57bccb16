package com.amazon.gear.androidclientlib.retry;

/**
 * An Exception thrown when retrying stops without success, wrapping the last
 * Exception thrown by the retried call.
 */
public final class RetryException extends Exception {
    /**
     * Counts every attempt made, including the last one, whose exception is kept in lastException.
     */
    private final int numberOfFailedAttempts;
    private final Exception lastException;

    /**
     * Constructs a {@code RetryException}.
     */
    public RetryException(int numberOfFailedAttempts, Exception lastException) {
        // The message carries only the count, and the last exception is not passed as the cause,
        // so it has to be read through getLastException.
        super("Retrying failed to complete successfully after " + numberOfFailedAttempts
                + " attempts.");
        this.numberOfFailedAttempts = numberOfFailedAttempts;
        this.lastException = lastException;
    }

    /**
     * Returns the number of failed attempts
     */
    public int getNumberOfFailedAttempts() {
        return numberOfFailedAttempts;
    }

    /**
     * Returns the last Exception thrown when the Retryer failed.
     */
    public Exception getLastException() {
        return lastException;
    }
}
