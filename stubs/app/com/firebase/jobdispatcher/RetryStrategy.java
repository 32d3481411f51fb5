// Stand-in for Firebase JobDispatcher's RetryStrategy: how a failed job would be retried (kept, not acted on).
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    public static final int RETRY_POLICY_EXPONENTIAL = 1;
    public static final int RETRY_POLICY_LINEAR = 2;

    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(RETRY_POLICY_EXPONENTIAL);
    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy(RETRY_POLICY_LINEAR);

    private final int policy;

    private RetryStrategy(int policy) {
        this.policy = policy;
    }

    public int getPolicy() {
        return policy;
    }
}
