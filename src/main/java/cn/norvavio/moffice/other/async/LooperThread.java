/*
 * Wraps a dedicated thread that runs an Android Looper; tasks reach it through its Handler. create
 * starts the thread and blocks until run has prepared the looper and set bit 0x01 of state. Bit
 * 0x04 marks a task in progress and 0x10 marks that the loop has ended, and notifyAll follows each
 * change. Tasks from submit leave the thread checked out, while tasks from submitDelayed return it
 * to LooperThreadPool when they finish. quit2 sets quitting, after which new posts are dropped,
 * and queues a quit for the looper.
 */
package cn.norvavio.moffice.other.async;

import android.os.Handler;
import android.os.Looper;

public final class LooperThread implements Runnable {

	private Handler handler;
	private volatile int state;
	private Thread thread;
	volatile int poolIndex;
	volatile boolean recycled;
	private volatile boolean quitting;
	
	private LooperThread() {
		thread = new Thread(this, "KThread");
	}
	
	public static void execute(Runnable runnable) {
		 executeDelayed(runnable, 0);
	}
	    
	public static void executeDelayed(Runnable r, long delayMillis) {
		LooperThreadPool.postDelayed(r, delayMillis);
	}
	
	static LooperThread create() {
        LooperThread t = new LooperThread();
        
        t.thread.start();
        synchronized (t) {
            // Waits for bit 0x01, which run sets only after handler is assigned, so later posts
            // never see a null handler.
            while ((t.state & 0x01) != 0x01) {
                try {
                    t.wait();
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
        
        return t;
    }
	
	private void post(Runnable r) {
        postDelayed(r, 0);
    }
	
	private void postDelayed(Runnable r, long delayMillis) {
		// Once quitting is set, tasks are dropped without notice instead of queued.
		if (!isQuitting()) {
	        if (delayMillis > 0) {
	        	handler.postDelayed(r, delayMillis);
	        } else {
	        	handler.post(r);
	        }
		}
    }

	public final void submit(Runnable runnable) {
		post(new TaskRunnable(runnable, false));
	}
	
	final void submitDelayed(Runnable runnable, long delayMillis) {
		postDelayed(new TaskRunnable(runnable, true), delayMillis);
	}
	
	final void quit2(boolean interrupt) {
		
		if (!isQuitting()) {
			quitting = true;
			// The quit is queued behind tasks already posted, so those still run first;
			// Looper.myLooper() is this thread's looper because the runnable executes on it.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					Looper.myLooper().quit();
				}
			});
			if (interrupt) {
				interruptThread();
			}
		}
	}
	
	public final boolean isQuitting() {
		return quitting;
	}
	
	public final void recycle() {
		LooperThreadPool.release(this);
	}

	final void quitSafely() {
		quit2(false);
	}
	
	public final void interruptThread() {
		thread.interrupt();
	}
	
	private class TaskRunnable implements Runnable {
		
		private final boolean recycleAfter;
		private final Runnable task;
		
		TaskRunnable(Runnable task, boolean recycleAfter) {
			this.task = task;
			this.recycleAfter = recycleAfter;
		}

		@Override
		public void run() {
			// Bit 0x04 is set under the monitor so a thread waiting on this object can see that a
			// task is in progress.
			synchronized (LooperThread.this) {
                state |= 0x04;
                LooperThread.this.notifyAll();
            }
            
            // A throwing task is only printed, so the looper keeps running and the state bit is
            // still cleared.
            try {
            	task.run();
            } catch (Throwable t) {
            	t.printStackTrace();
            }
            
            synchronized (LooperThread.this) {
                state &= ~0x04;
                LooperThread.this.notifyAll();
            }
            
            // Recycling here lets work posted through the pool give the thread back when no caller
            // holds it.
            if (recycleAfter) {
            	recycle();
            }
		}
	}

	@Override
	public final void run() {
		Looper.prepare();
		handler = new Handler();
		synchronized (this) {
            state |= 0x01;
            notifyAll();
        }
		
		// Bit 0x10 is set whether the loop ends normally or with an exception, which is then
		// rethrown.
		try {
			Looper.loop();
		} catch (Throwable e) {
            synchronized (this) {
                state |= 0x10;
                notifyAll();
            }
            throw e;
        }
		
		synchronized (this) {
            state |= 0x10;
            notifyAll();
        }
	}
}
