/*
 * Wraps an item with a due time in milliseconds on a monotonic clock, so it can be ordered and
 * waited on through the Delayed contract. The due time starts at the policy's current delay from
 * construction. delay pushes it out by the policy's next delay after a failure, and reset rewinds
 * the policy and re-arms with its initial delay. The policy object is shared state, so calls here
 * advance or rewind it.
 */
package cn.norvavio.qing.sdk.cloud.task;

import android.os.SystemClock;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 一个带过期时间的元素。
 *
 * @param <T> 元素类型
 */
public class DelayedItem<T> implements Delayed {

    private static final AtomicLong sequencer = new AtomicLong(0);
    /**
     * elapsedRealtime keeps counting regardless of wall-clock changes. Measuring from this
     * class-load baseline keeps due times small.
     */
    private static final long base = SystemClock.elapsedRealtime();

    private final T item;
    private final long sequence;
    private long time;

    private final IDelayPolicy policy;

    private static long now() {
        return SystemClock.elapsedRealtime() - base;
    }

    public DelayedItem(T item, IDelayPolicy policy) {
        this.item = item;
        this.policy = policy;
        this.time = now() + policy.getCurrentDelayMillis();
        // A global counter breaks ties between items due in the same millisecond, so the
        // earlier-created item sorts first.
        this.sequence = sequencer.incrementAndGet();
    }

    /**
     * 获取元素
     *
     * @return 元素
     */
    public T getItem() {
        return item;
    }

    @Override
    public int compareTo(Delayed other) {
        if (this == other) {// compare zero ONLY if same object
            return 0;
        }
        if (other instanceof DelayedItem) {
            DelayedItem x = (DelayedItem) other;
            long diff = time - x.time;
            if (diff < 0) {
                return -1;
            } else if (diff > 0) {
                return 1;
            } else if (sequence < x.sequence) {
                return -1;
            } else {
                return 1;
            }
        }
        // Any other Delayed is compared by remaining nanoseconds, which can return 0 for distinct
        // objects.
        long diff = getDelay(TimeUnit.NANOSECONDS) -
                other.getDelay(TimeUnit.NANOSECONDS);
        return diff == 0 ? 0 : ((diff < 0) ? -1 : 1);
    }

    /**
     * 延时操作。当元素执行失败时，可调用该方法，重新设置下一个运行时间节点。
     */
    public void delay() {
        time = now() + policy.getNextDelayMillis();
    }

    /**
     * 获取当前执行所使用的延时毫秒数。
     *
     * @return 延时毫秒数
     */
    public long getCurrentDelayMillis() {
        return policy.getCurrentDelayMillis();
    }

    @Override
    public long getDelay(TimeUnit unit) {
        // The result turns negative once the item is due: time 5000 with now 5200 gives -200
        // milliseconds.
        long d = unit.convert(time - now(), TimeUnit.MILLISECONDS);
        return d;
    }

    /**
     * 重设当前执行时间为初始延时值。
     */
    public void reset() {
        policy.reset();
        time = now() + policy.getCurrentDelayMillis();
    }

}
