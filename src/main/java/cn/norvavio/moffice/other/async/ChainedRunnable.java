/*
 * Runs up to three runnables in order as one task, skipping null slots. Instances come from a
 * static free list guarded by the class lock, so posted chains reuse objects. run puts the
 * instance back on the list after the last runnable returns, so an obtained instance must be run
 * once and not touched afterwards.
 */
package cn.norvavio.moffice.other.async;

public class ChainedRunnable implements Runnable {
	
	private Runnable first;
	private Runnable second;
	private Runnable third;
	private ChainedRunnable next;

	private static ChainedRunnable sPool;

	public static synchronized ChainedRunnable obtain(Runnable r1, Runnable r2) {
		return obtain(r1, r2, null);
	}
	
	public static synchronized ChainedRunnable obtain(Runnable r1, Runnable r2, Runnable r3) {
		ChainedRunnable r;
		
		if (sPool != null) {
			r = sPool;
			sPool = r.next;
		} else {
			r = new ChainedRunnable();
		}
		
		r.first = r1;
		r.second = r2;
		r.third = r3;
		r.next = null;
		return r;
	}
	
	private static synchronized void recycle(ChainedRunnable r) {
		r.first = null;
		r.second = null;
		r.third = null;
		r.next = sPool;
		sPool = r;
	}
	
	@Override
	public void run() {
		if (first != null) {
			first.run();
		}
		
		if (second != null) {
			second.run();
		}
		
		if (third != null) {
			third.run();
		}
		recycle(this);
	}
}
