package cn.norvavio.qing.sdk.net;

import cn.norvavio.qing.sdk.exception.QingException;

/**
 * The timeout and count read after retry() apply to the next attempt.
 */
public interface IRetryPolicy {

    /**
     * Returns the current timeout.
     */
    public int getCurrentTimeout();

    /**
     * Returns the current retry count.
     */
    public int getCurrentRetryCount();

    /**
     * Prepares for the next retry by applying a backoff to the timeout.
     * @param error The error of the last attempt.
     */
    public boolean retry(QingException error);
}
