/*
 * Supplies the sleep Retryer takes between attempts: exponentialWait turns the cap into
 * milliseconds and doubles the wait with each failed attempt, starting from a multiplier of 1.
 */
package com.amazon.gear.androidclientlib.retry;

import java.util.concurrent.TimeUnit;

/**
* Strategies that if the Callable fails, once it has been attempted,
* determine when the next attempt should happen from now.
*/
public class WaitingStrategies {

    public static WaitingStrategy exponentialWait(long maximumTime, TimeUnit maximumTimeUnit){
        return new ExponentialWaitStrategy(1, maximumTimeUnit.toMillis(maximumTime));
    }

    private static final class ExponentialWaitStrategy implements WaitingStrategy {
        private final long multiplier;
        private final long maximumWait;

        ExponentialWaitStrategy(long multiplier, long maximumWait) {
            this.multiplier = multiplier;
            this.maximumWait = maximumWait;
        }

        @Override
        public long computeSleepTime(int previousAttemptNumber) {
            // Attempt n waits 2^n ms: attempt 3 gives 8, and with a 5 second cap attempt 13 gives
            // 8192, cut to 5000.
            double exp = Math.pow(2, previousAttemptNumber);
            long result = Math.round(multiplier * exp);
            if (result > maximumWait) {
                result = maximumWait;
            }
            // A negative cap would leave a negative sleep, which Thread.sleep rejects, so it
            // becomes 0.
            if(result<0){
                result = 0;
            }
            return result;
        }
    }
}
