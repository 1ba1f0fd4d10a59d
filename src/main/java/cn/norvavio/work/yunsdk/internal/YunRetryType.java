package cn.norvavio.work.yunsdk.internal;

/**
 * Outcome of YunRetryPolicy.shouldRetry, telling the caller whether to send the request again.
 */
public enum  YunRetryType {

    /**
     * Indicates according to this policy the error is not retryable
     */
    YunRetryTypeShouldNotRetry,

    /**
     * Indicates the error is retryable
     */
    YunRetryTypeShouldRetry,
    /**
     * 时间跟服务器存在偏差 并且需要重试
     */
    YunRetryTypeShouldFixedTimeSkewedAndRetry
}
