/*
 * Routes events to at most one listener per EventName. dispatch and sendEvent call the listener at
 * once on the caller's thread, while postEvent queues a Message for a handler bound to the main
 * looper, which turns it back into a dispatch. The same handler also runs, delays or cancels plain
 * Runnables. getInstance returns one lazily created shared instance.
 */
package cn.norvavio.moffice.main.framework.eventcenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

public class EventCenter {

    public static interface Listener {
        public void onEvent(Object[] args, Object[] params);
    }

    private static EventCenter instance;

    public static EventCenter getInstance() {
        if (instance == null) {
            instance = new EventCenter();
        }
        return instance;
    }

    /**
     * Keyed by event, so calling register for an event that already has a listener replaces that
     * listener.
     */
    private HashMap<EventName, Listener> listeners;
    private Handler handler;

    public EventCenter() {
        listeners = new HashMap<EventName, Listener>();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Object[] obj = (Object[]) msg.obj;
                // The ordinal in arg1 is mapped back through values(). The varargs posted by
                // postEvent arrive as params, and args is always null.
                dispatchToListener(null, EventName.values()[msg.arg1], obj);
            }
        };
    }

    private void dispatchToListener(Object[] args, EventName event, Object[] params) {
        Listener l = listeners.get(event);
        if (l != null) {
            l.onEvent(args, params);
        }
    }

    public void register(EventName event, Listener listener) {
        listeners.put(event, listener);
    }

    /**
     * Returns at once; the listener runs later on the main thread.
     */
    public void postEvent(EventName event, Object... args) {
        Message msg = Message.obtain(handler);
        msg.what = 1;
        msg.obj = args;
        msg.arg1 = event.ordinal();
        msg.sendToTarget();
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long time) {
        handler.postDelayed(runnable, time);
    }

    /**
     * Runs the listener synchronously on the caller's thread; nothing happens when no listener is
     * registered.
     */
    public void dispatch(Object[] args, EventName event, Object... params) {
        dispatchToListener(args, event, params);
    }

    /**
     * The held listener is removed only if it is l, or if l is null.
     */
    public void unregister(EventName event, Listener l) {
        if (listeners.get(event) != null && (l == null || listeners.get(event) == l)) {
            listeners.remove(event);
        }
    }

    public void sendEvent(EventName event, Object... params) {
        dispatch(null, event, params);
    }

    public void cancel(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

}
