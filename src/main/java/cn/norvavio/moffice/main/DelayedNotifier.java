/*
 * Singleton bound to the main looper that calls one keyed listener's onNotify on the next loop
 * pass after schedule. Only the latest key counts: schedule overwrites the key and removes a
 * pending post, so two quick calls with keys 1 then 2 notify only key 2. release cancels, drops
 * the listeners and clears the instance, so the next getInstance builds a fresh one.
 */
package cn.norvavio.moffice.main;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * An utility that deliver delayed notifiction.
 */
public class DelayedNotifier implements Runnable {
	
	public interface Listener {
		void onNotify();
	}
	
	private static DelayedNotifier instance;
	
	public static DelayedNotifier getInstance() {
		if (instance == null) {
			instance = new DelayedNotifier();
		}
		return instance;
	}
	
	private Handler handler;
	private HashMap<Integer, Listener> listeners;
	private int key;
	
	private DelayedNotifier() {
		listeners = new HashMap<Integer, DelayedNotifier.Listener>();
		handler = new Handler(Looper.getMainLooper());
	}
	
	public void schedule(int key) {
		this.key = key;
		handler.removeCallbacks(this);
		handler.post(this);
	}
	
	public void cancel() {
		handler.removeCallbacks(this);
	}
	
	public void release(){
		cancel();
		listeners = null;
		instance = null;
	}
	
	@Override
	public void run() {
		// After release the map is null and a run still in flight does nothing.
		if (listeners == null) {
			return;
		}
		if (listeners.containsKey(key) && listeners.get(key) != null){
		    listeners.get(key).onNotify();
		}
	}
}
