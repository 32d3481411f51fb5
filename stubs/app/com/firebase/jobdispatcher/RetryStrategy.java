// Stand-in for Firebase JobDispatcher's RetryStrategy: how a failed job would be retried (not acted on).
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    /**
     * This carries no backoff policy or times, unlike the library's.
     */
    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy();

    private RetryStrategy() {
    }
}
