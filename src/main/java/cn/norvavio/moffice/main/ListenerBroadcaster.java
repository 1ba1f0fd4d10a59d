/*
 * Singleton bound to the main looper that calls onNotify on every listener, in list order, on the
 * next loop pass after post. Repeated posts before it runs collapse into one run because each post
 * first removes the pending one. release cancels, empties and drops the list and clears the
 * instance, so getInstance then builds a fresh one.
 */
package cn.norvavio.moffice.main;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * An utility that deliver delayed notifiction.
 */
public class ListenerBroadcaster implements Runnable {

	public interface Listener {
		void onNotify();
	}

	private static ListenerBroadcaster instance;

	public static ListenerBroadcaster getInstance() {
		if (instance == null) {
			instance = new ListenerBroadcaster();
		}
		return instance;
	}

	private Handler handler;
	private ArrayList<Listener> listeners;

	private ListenerBroadcaster() {
		listeners = new ArrayList<Listener>();
		handler = new Handler(Looper.getMainLooper());
	}

	public void post() {
		handler.removeCallbacks(this);
		handler.post(this);
	}

	public void cancel() {
		handler.removeCallbacks(this);
	}

	public void release() {
		cancel();
		if (listeners != null) {
			listeners.clear();
		}
		listeners = null;
		instance = null;
	}

	@Override
	public void run() {
		for (Listener listener : listeners) {
			listener.onNotify();
		}
	}
}
