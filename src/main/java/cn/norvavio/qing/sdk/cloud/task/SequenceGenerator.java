/*
 * Process-wide atomic counter starting at zero. The first call returns 1 and each later call
 * returns one more, across all threads.
 */
package cn.norvavio.qing.sdk.cloud.task;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 序列生成器
 *
 */
public class SequenceGenerator {

    private static AtomicLong mSequenceGenerator = new AtomicLong();

    public static long getSequenceNumber() {
        return mSequenceGenerator.incrementAndGet();
    }
}
