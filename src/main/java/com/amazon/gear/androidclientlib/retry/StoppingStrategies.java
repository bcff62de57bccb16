package com.amazon.gear.androidclientlib.retry;

/** A collection of stopping strategies. */
public final class StoppingStrategies {

    private StoppingStrategies() {
        // DO NOT INSTANTIATE
    }

    /**
     * Returns a strategy that stops after a given number of attempts.
     *
     * @param attemptNumber the maximum number of attempts.
     */
    public static StoppingStrategy stopAfterAttempt(int attemptNumber) {
        // With a value of 1 the first failure stops retrying, and with 0 or less it also stops
        // after one attempt.
        return new StopAfterAttemptStrategy(attemptNumber);
    }

    /**
     * Returns strategy that does not limit the number of attempts but stops after a given amount of time.
     *
     * @param delayInMillis the maximum allowed delay in millis for the retrying
     */
    public static StoppingStrategy stopAfterDelay(long delayInMillis) {
        // Elapsed time is only checked after a failed attempt, so the total can pass the limit by
        // one call and one sleep.
        return new StopAfterDelayStrategy(delayInMillis);
    }

    private static final class StopAfterDelayStrategy implements StoppingStrategy {

        private final long maxDelay;

        public StopAfterDelayStrategy(long maxDelay) {
            this.maxDelay = maxDelay;
        }

        @Override
        public boolean shouldStop(int previousAttemptNumber, long delaySinceFirstAttemptInMillis) {
            // A value of 0 or less stops after the first failure.
            return delaySinceFirstAttemptInMillis >= maxDelay;
        }
    }

    private static final class StopAfterAttemptStrategy implements StoppingStrategy {

        private final int maxAttemptNumber;

        public StopAfterAttemptStrategy(int maxAttemptNumber) {
            this.maxAttemptNumber = maxAttemptNumber;
        }

        @Override
        public boolean shouldStop(int previousAttemptNumber, long delaySinceFirstAttemptInMillis) {
            // A maximum of 3 allows attempts 1, 2 and 3, then stops after the third failure.
            return previousAttemptNumber >= maxAttemptNumber;
        }
    }
}
