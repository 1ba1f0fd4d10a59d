/*
 * Delay policy that always reports zero milliseconds, so retries are due at once. reset does
 * nothing.
 */
package cn.norvavio.qing.sdk.cloud.task;

/**
 * 无延迟策略。始终返回0。
 * @see IDelayPolicy
 */
public class NoDelayPolicy implements IDelayPolicy {

	@Override
	public long getCurrentDelayMillis() {
		return 0;
	}

	@Override
	public long getNextDelayMillis() {
		return 0;
	}

	@Override
	public void reset() {
	}

}
