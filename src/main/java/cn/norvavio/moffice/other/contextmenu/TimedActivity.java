/*
 * Records wall-clock times of the latest onResume and onPause in fields subclasses can read; each
 * time is taken after the superclass call returns.
 */
package cn.norvavio.moffice.other.contextmenu;

public class TimedActivity extends BaseActivity {
	private static Object lock = new Object();

	/** last onResume() timestamp **/
	protected long lastResumeTime = 0L;

	/** last onPause() timestamp **/
	protected long lastPauseTime = 0L;

	@Override
	protected void onPause() {
		super.onPause();

		lastPauseTime = System.currentTimeMillis();
		if (lastPauseTime > lastResumeTime) {
			synchronized (lock) {
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		lastResumeTime = System.currentTimeMillis();
	}
}
