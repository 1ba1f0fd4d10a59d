/*
 * Runs a Runnable on the main thread, either queued or synchronously. A synchronous call made on
 * the handler's own thread runs at once. From any other thread, a synchronous call posts a
 * ChainedRunnable of the command followed by a pooled SyncRunnable. The caller then blocks until
 * that SyncRunnable has run and set done.
 */
package cn.norvavio.moffice.other.async;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHandler {

	private static Handler mainHandler;
	
	public static Handler getMainHandler() {
		
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		
		return mainHandler;
	}
	
	private static void dispatch(Handler handler, Runnable command, boolean sync) {
		
		boolean inThread = Thread.currentThread() == handler.getLooper().getThread();
		
		if (inThread) {
			// on the handler's own thread a synchronous call runs the task directly
			if (sync) {
				command.run();
			} else {
				handler.post(command);
			}
		} else if (!sync) {
			handler.post(command);
		} else {
			SyncRunnable.obtain().postAndWait(handler, command);
		}
	}
	
	public static void runOnMainThread(Runnable runnable, boolean sync) {
		
		dispatch(getMainHandler(), runnable, sync);
	}
	
	private static class SyncRunnable implements Runnable {

		private SyncRunnable next;
		private volatile boolean done;

		private static SyncRunnable pool;

		private SyncRunnable() { }
		
		public static synchronized SyncRunnable obtain() {
			SyncRunnable r;
			if (pool != null) {
				r = pool;
				pool = r.next;
			} else {
				r = new SyncRunnable();
			}

			r.next = null;
			return r;
		}

		private static synchronized void recycle(SyncRunnable r) {
			r.next = pool;
			pool = r;
		}

		/**
		 * Synchronized on this SyncRunnable: wait releases the monitor, so run can enter it, set
		 * done and wake the caller.
		 */
		public synchronized void postAndWait(Handler handler, Runnable r) {
			done = false;
			handler.post(ChainedRunnable.obtain(r, this));
			while (!done) {
				try {
					// Interrupts are swallowed, so the caller keeps waiting until the handler
					// thread has run the chain.
					wait();
				} catch (InterruptedException ignored) { }
			}
		}

		@Override
		public synchronized void run() {
			done = true;
			notifyAll();
			// The instance goes back to the free list before the waiting caller resumes, so the
			// caller must not use it afterwards.
			recycle(this);
		}
	}

}
