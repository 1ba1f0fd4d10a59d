/*
 * Keeps reusable LooperThread instances: pool is a stack of idle threads holding at most five, and
 * active records every thread created by obtain at its poolIndex. obtain pops an idle thread, or
 * else creates a new one outside the lock and stores it in the first free active slot, growing
 * active when it is full. release pushes a thread back onto the idle stack. When that stack is
 * full, release instead removes the thread from active, flags it recycled and quits it. Shared
 * fields are changed under lock.
 */
package cn.norvavio.moffice.other.async;

public class LooperThreadPool {

	static LooperThread[] pool;
	static LooperThread[] active;
	static int pooledCount;
	static int activeCount;
	static Object lock;
	static final String TAG = LooperThreadPool.class.getSimpleName();
	
	static {
		final int initialCapacity = 5;
		
		pool = new LooperThread[initialCapacity];
		active = new LooperThread[ArrayCapacity.growCapacity(0)];
		pooledCount = 0;
		activeCount = 0;
		lock = new Object();
	}
	
	public static LooperThread obtain() {
        LooperThread result;
        
        synchronized (lock) {
            result = popIdle();
            if (result != null) {
            	return result;
            }
        }
        
        // Creation happens outside the lock because create blocks until the new looper is ready.
        result = LooperThread.create();
        if (result == null) {
        	return null;
        }
        
        synchronized (lock) {
            int idx = findFreeSlot();
            active[idx] = result;
            activeCount += 1;
            result.poolIndex = idx;
            return result;
        }
    }
	
	static void release(LooperThread t) {
		// The recycled flag is checked before and again inside the lock, so a thread that was
		// already quit is not handled twice.
		if (t.recycled) {
			return;
		}
		
		synchronized (lock) {
			if (t.recycled) {
				return;
			}

			if (pooledCount >= pool.length) {
				active[t.poolIndex] = null;
				activeCount -= 1;
				t.recycled = true;
				t.quitSafely();
			} else {
				pool[pooledCount++] = t;
			}
		}
	}
	
	public static void post(Runnable runnable) {
		postDelayed(runnable, 0);
    }
	
	public static void postDelayed(Runnable r, long delayMillis) {
		LooperThread t = obtain();
		if (t != null) {
			t.submitDelayed(r, delayMillis);
		}
	}

	private static LooperThread popIdle() {
        if (pooledCount == 0) {
        	return null;
        }

        LooperThread t = pool[--pooledCount];
        pool[pooledCount] = null;
        return t;
    }
	
	private static int findFreeSlot() {
        LooperThread[] poolActive = active;
        int N = poolActive.length;
        if (activeCount != N) {
            for (int i = 0; i < N; i++) {
                if (poolActive[i] == null) {
                	return i;
                }
            }
            return -1;
        }

        // active is full here, so it grows, for example from 5 to 10 slots, and the new thread
        // takes index N, the first new slot.
        LooperThread[] expanded = new LooperThread[ ArrayCapacity.growCapacity(N) ];
        System.arraycopy(poolActive, 0, expanded, 0, N);
        active = expanded;
        return N;
	}
}
