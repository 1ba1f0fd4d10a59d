package cn.norvavio.work.appmarket.store.download;

import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Provides a custom {@link ConcurrentHashMap} data structure to
 * keep track of {@link DownloadExecutor.DownloadTask} and it sets the core thread pool size to
 * a minimum of zero each time removeTask is called and there are no more active tasks.
 */
class Download$1 extends ConcurrentHashMap
{
	final DownloadExecutor executor;
	Download$1(DownloadExecutor downloadexecutor)
	{
		super();
		executor = downloadexecutor;
	}

	/**
	 * After every removal, once the map is empty, the executor's core pool size drops to zero so
	 * core threads are no longer kept.
	 */
	public DownloadExecutor.DownloadTask removeTask(Object obj)
	{
		try {
			return (DownloadExecutor.DownloadTask)super.remove(obj);
		} finally {
			// In finally, so the check runs even when the cast throws.
			if (isEmpty()) {
				if (this.executor.pool.getCorePoolSize() > 0) { // Ensure we only call this once per group of tasks
					this.executor.pool.setCorePoolSize(0);
					Log.v(DownloadExecutor.TAG, "set core pool min size");
				}
			}
		}
	}

	/**
	 * Routes every removal through removeTask so the pool shrink always applies.
	 */
	@Override
	public Object remove(Object obj)
	{
		return removeTask(obj);
	}
}
