/*
 * Delay policy that returns the fixed construction-time delay for both the current and every retry
 * delay, so reset has nothing to restore.
 */
package cn.norvavio.qing.sdk.cloud.task;

/**
 * 常量延迟策略。始终返回相同的固定延时值。
 * @see IDelayPolicy
 */
public class ConstantDelayPolicy implements IDelayPolicy {

	private final long delayMillis;

	public ConstantDelayPolicy(long delayMillis) {
		this.delayMillis = delayMillis;
	}

	public long getCurrentDelayMillis() {
		return delayMillis;
	}

	public long getNextDelayMillis() {
		return delayMillis;
	}

	public void reset() {
	}

}
