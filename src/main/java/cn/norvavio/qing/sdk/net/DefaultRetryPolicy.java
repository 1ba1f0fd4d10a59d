/*
 * Retry policy that counts attempts and grows the timeout after each failure.
 */
package cn.norvavio.qing.sdk.net;

import cn.norvavio.qing.sdk.exception.QingException;

public class DefaultRetryPolicy implements IRetryPolicy {
    private int mCurrentTimeoutMs;
    private int mCurrentRetryCount;
    private final int mMaxNumRetries;
    private final float mBackoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        mCurrentTimeoutMs = initialTimeoutMs;
        mMaxNumRetries = maxNumRetries;
        mBackoffMultiplier = backoffMultiplier;
    }

    public static DefaultRetryPolicy newRetryPolicy() {
        return new DefaultRetryPolicy(10000, 1, 1.5F);

    }

    public static DefaultRetryPolicy newTransferRetryPolicy() {
        return new DefaultRetryPolicy(10000, 2, 1.0F);

    }

    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    /**
     * Returns the current timeout.
     */
    public int getCurrentTimeout() {
        return mCurrentTimeoutMs;
    }

    /**
     * Returns true if this policy has attempts remaining, false otherwise.
     */
    protected boolean hasRetryAttempt() {
        // Compared after the increment. newRetryPolicy (max 1) returns true on the first retry()
        // and false on the second, and newTransferRetryPolicy allows two retries.
        return mCurrentRetryCount <= mMaxNumRetries;
    }

    /**
     * Prepares for the next retry by applying a backoff to the timeout.
     */
    public boolean retry(QingException e) {
        mCurrentRetryCount++;
        // new = old + old × multiplier, truncated to int: newRetryPolicy goes 10000, 25000, 62500,
        // and the transfer policy doubles, 10000, 20000, 40000.
        mCurrentTimeoutMs += (mCurrentTimeoutMs * mBackoffMultiplier);
        return hasRetryAttempt();
    }

}
