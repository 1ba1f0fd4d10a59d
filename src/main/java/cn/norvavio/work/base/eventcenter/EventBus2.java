/*
 * Delivers named events to subscribers on the main thread. sendEvent packs the event's ordinal and
 * arguments into a Message for a main-looper Handler. handleMessage turns the ordinal back into an
 * EventName and calls each subscriber registered under it. Subscribers live in a map of lists
 * keyed by EventName, which addListener and removeListener edit in place. The same Handler also
 * runs plain Runnables on the main thread.
 */
package cn.norvavio.work.base.eventcenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventBus2 {
	public interface EventListener {

		void onEvent(Object[] senders, Object[] params);
	}

	private HashMap<EventName, List<EventSubscriber>> listeners = new HashMap<EventName, List<EventSubscriber>>();

	private static EventBus2 instance = null;

	public static EventBus2 getInstance() {
		if (instance == null)
			instance = new EventBus2();
		return instance;
	}

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {

			// Senders are always null on this path; the ordinal is mapped back through
			// EventName.values().
			dispatch(null, EventName.values()[message.arg1], (Object[]) message.obj);
		}
	};

	private void dispatch(Object[] senders, EventName name, Object[] params) {
		List<EventSubscriber> list = listeners.get(name);
		if (list != null) {
			// Iterates a copy, so a subscriber may remove itself or others during dispatch without
			// breaking the loop.
			for (EventSubscriber s : new ArrayList<EventSubscriber>(list)) {
				s.onEvent(senders, params);
			}
		}
	}

	public void addListener(EventName name, EventSubscriber eventSubscriber) {
		if (listeners.containsKey(name)) {
			// A subscriber already in the list by equals is not added again.
			if (!listeners.get(name).contains(eventSubscriber))
				listeners.get(name).add(eventSubscriber);
		} else {
			List<EventSubscriber> list = new ArrayList<EventSubscriber>();
			list.add(eventSubscriber);
			listeners.put(name, list);
		}
	}

	public void sendEvent(EventName name, Object... obj) {
		Message message = Message.obtain(handler);
		message.what = 1;
        message.obj = obj;
		message.arg1 = name.ordinal();
		message.sendToTarget();
	}

	public void removeListener(EventSubscriber eventSubscriber) {
		// Finds the list by the subscriber's own event name, and drops the map entry once the list
		// is empty.
		if (listeners.get(eventSubscriber.getEventName()) != null){
			List<EventSubscriber> list = listeners.get(eventSubscriber.getEventName());
			list.remove(eventSubscriber);
			if(list.size() == 0){
				listeners.remove(eventSubscriber.getEventName());
			}
			Log.d("test",""+list.size()+listeners.containsKey(eventSubscriber.getEventName()));
		}
	}

	public void postOnMain(Runnable r) {
		handler.post(r);
	}

	public void postOnMainDelayed(Runnable r, long l) {
		handler.postDelayed(r, l);
	}

	public void removeCallback(Runnable r) {
		handler.removeCallbacks(r);
	}
}
