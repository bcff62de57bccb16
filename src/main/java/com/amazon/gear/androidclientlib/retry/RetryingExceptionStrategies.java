/*
 * Builds the exception strategies that Retryer asks after each failed attempt: one retries only
 * TransientNetworkException and its subclasses, the other any exception whose class is the given
 * type or a subtype of it.
 */
package com.amazon.gear.androidclientlib.retry;

import com.amazon.gear.androidclientlib.network.exception.TransientNetworkException;

public class RetryingExceptionStrategies {

    public static RetryingExceptionStrategy retryTransientException(){
        return new TransientExceptionRetryingStrategy();
    }

    public static RetryingExceptionStrategy retryExceptionOfType(Class<? extends Throwable> type){
        return new TypedExceptionRetryingStrategy(type);
    }

    private static final class TypedExceptionRetryingStrategy implements RetryingExceptionStrategy {
        private Class<? extends Throwable> exceptionClass;

        private TypedExceptionRetryingStrategy(Class<? extends Throwable> exceptionClass) {
            this.exceptionClass = exceptionClass;
        }

        @Override
        public boolean shouldRetry(Exception exception) {
            // isAssignableFrom also matches subclasses, so retryExceptionOfType(IOException.class)
            // retries a FileNotFoundException too.
            return exceptionClass.isAssignableFrom(exception.getClass());
        }
    }

    private static final class TransientExceptionRetryingStrategy implements RetryingExceptionStrategy {

        @Override
        public boolean shouldRetry(Exception exception) {
            // Any other exception makes Retryer fail at once with ExecutionException.
            return (exception instanceof TransientNetworkException);
        }
    }
}
