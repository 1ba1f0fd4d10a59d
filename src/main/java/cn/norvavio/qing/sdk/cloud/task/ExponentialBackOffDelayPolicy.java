/*
 * Delay policy whose retry delays grow geometrically up to a ceiling, with each returned delay
 * jittered around the current interval. getNextDelayMillis draws a jittered value from the current
 * interval first and only then advances the interval, so the first retry is jittered around the
 * initial value. reset restores the initial interval.
 */
package cn.norvavio.qing.sdk.cloud.task;

/**
 * 指数退避延迟策略。
 * 初始化延时毫秒数为initIntervalMillis，随后不断按照倍乘因子multiplier增加延时值，直到达到最大延时毫秒数maxIntervalMillis。
 * @see IDelayPolicy
 */
public class ExponentialBackOffDelayPolicy implements IDelayPolicy {

	private final long initIntervalMillis;
	private final long maxIntervalMillis;
	private final double multiplier; // 倍乘因子
	private final double randomizationFactor; // 随机因子
	private long currentIntervalMillis;

	public ExponentialBackOffDelayPolicy(int initIntervalMillis,
			int maxIntervalMillis, double randomizationFactor, double multiplier) {
		super();
		this.initIntervalMillis = initIntervalMillis;
		this.maxIntervalMillis = maxIntervalMillis;
		this.randomizationFactor = randomizationFactor;
		this.multiplier = multiplier;
		this.currentIntervalMillis = initIntervalMillis;
	}

	/**
	 * 随机生成延时值randomValue,randomValue的范围大致如下： currentIntervalMillis *
	 * (1 - randomizationFactor) <= randomValue <= currentIntervalMillis * (1 +
	 * randomizationFactor)。
	 * 
	 * @param randomizationFactor
	 *            随机因子
	 * @param random
	 *            0到1之间的随机数
	 * @param currentIntervalMillis
	 *            当前延时毫秒数
	 * @return 延时毫秒数
	 */
	private static long getRandomValueFromInterval(
			double randomizationFactor,
			double random,
			long currentIntervalMillis) {
		double d = currentIntervalMillis * randomizationFactor;
		double minValue = currentIntervalMillis - d;
		double maxValue = currentIntervalMillis + d;
		double delta = maxValue - minValue;
		// With an interval of 1000 and a factor of 0.5, min is 500 and delta is 1000.
		// Math.random() stays below 1, so the result lands between 500 and 1500 after truncation.
		double i = ((minValue + (random * (delta + 1))));
		return (long) i;
	}

	/**
	 * 增加currentIntervalMillis，根据倍乘因子multiplier乘到当前延时毫秒数上。 如果乘积大于最大值，则直接取最大值maxIntervalMillis
	 */
	private void incrementCurrentInterval() {
		// Comparing against max divided by multiplier caps the interval without computing an
		// oversized product. With initial 1000, max 8000 and multiplier 2, the threshold is 4000,
		// and the interval runs 1000, 2000, 4000, then 8000, where it stays.
		if (currentIntervalMillis >= maxIntervalMillis / multiplier) {
			currentIntervalMillis = maxIntervalMillis;
		} else {
			// The compound assignment casts back to long and drops fractions, so 1000 times 1.5
			// gives 1500 and 333 times 1.5 gives 499.
			currentIntervalMillis *= multiplier;
		}
	}

	public long getCurrentDelayMillis() {
		return this.currentIntervalMillis;
	}

	public long getNextDelayMillis() {
		// 计算下一个延时
		double r = Math.random();
		long randomValue = getRandomValueFromInterval(randomizationFactor, r,
				currentIntervalMillis);
		// 增加当前延时
		incrementCurrentInterval();
		return randomValue;
	}

	public void reset() {
		currentIntervalMillis = initIntervalMillis;
	}

}
