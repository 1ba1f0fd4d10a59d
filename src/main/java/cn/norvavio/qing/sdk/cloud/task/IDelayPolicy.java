package cn.norvavio.qing.sdk.cloud.task;

/**
 * 延迟策略接口。描述当任务执行出错时，下一次任务的延迟执行时间。
 */
public interface IDelayPolicy {

	/**
	 * 获取当前执行所使用的延时毫秒数。
	 * @return 延时毫秒数
	 */
	long getCurrentDelayMillis();

	/**
	 * 获取下一个执行时间的延时毫秒数。
	 * @return 延时毫秒数
	 */
	long getNextDelayMillis();

	/**
	 * 重置执行延时。
	 */
	void reset();

}
