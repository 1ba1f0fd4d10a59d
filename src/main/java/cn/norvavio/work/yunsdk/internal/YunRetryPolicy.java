/*
 * Decides from the exception and the count of retries already made whether a failed request may
 * run again. The retry limit is checked before anything else. Client-side failures are then
 * retried unless they are cancellations, interruptions, bad arguments or missing files. Server
 * failures are retried only for 5xx codes, and any other exception type is retried.
 */
package cn.norvavio.work.yunsdk.internal;

import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.common.Logger;

import java.io.FileNotFoundException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

public class YunRetryPolicy {
    private int maxRetries = 3;


    public YunRetryPolicy(int maxRetry) {
        maxRetries = maxRetry;
    }


    public YunRetryType shouldRetry(Exception ex, int retries) {

        // With maxRetries 3, retries 0 to 2 may still be retried and 3 stops, whatever the
        // exception.
        if (retries >= maxRetries) {
            return YunRetryType.YunRetryTypeShouldNotRetry;
        }

        if (ex instanceof ClientException) {

            ClientException cEx = (ClientException) ex;
            if (cEx.isCanceled()) {
                return YunRetryType.YunRetryTypeShouldNotRetry;
            }


            Exception innerEx = (Exception) ex.getCause();
            // 如果是取消异常，则不需要重试
            if (innerEx instanceof InterruptedIOException
                    && !(innerEx instanceof SocketTimeoutException)) {
                Logger.error("[shouldRetry] - is interrupted!");
                return YunRetryType.YunRetryTypeShouldNotRetry;
            }

            // 底层异常为IllegalArgumentException,不需要重试
            if (innerEx instanceof IllegalArgumentException) {
                return YunRetryType.YunRetryTypeShouldNotRetry;
            }

            // 如果是文件不存在异常，也不需要重试
            if (innerEx instanceof FileNotFoundException) {
                return YunRetryType.YunRetryTypeShouldNotRetry;
            }

            Logger.debug("shouldRetry - " + ex.toString());
            return YunRetryType.YunRetryTypeShouldRetry;
        } else if (ex instanceof ServiceException) {
            ServiceException sEx = (ServiceException) ex;
            // A ServiceException below 500, such as a 4xx, falls through to the final no-retry.
            if (sEx.getStatusCode() >= 500) {
                return YunRetryType.YunRetryTypeShouldRetry;
            }
        } else {
            Logger.error("WTF @@@@@?????@@@@");
            return YunRetryType.YunRetryTypeShouldRetry;
        }


        return YunRetryType.YunRetryTypeShouldNotRetry;
    }

}
