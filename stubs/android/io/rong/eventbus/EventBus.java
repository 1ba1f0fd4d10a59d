package io.rong.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the RongCloud IM SDK's event bus: subscribers declare public one-argument methods
 * named onEvent (called on the posting thread) or onEventMainThread (called on the main thread);
 * a posted event reaches every such method whose parameter type it is an instance of.
 */
public class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    private final List<Object> subscribers = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public boolean isRegistered(Object subscriber) {
        return subscribers.contains(subscriber);
    }

    /** A new process's bus has no subscribers: the kit's context clears it for a new application. */
    public void clear() {
        subscribers.clear();
    }

    public void post(final Object event) {
        if (event == null) {
            return;
        }
        for (final Object subscriber : subscribers) {
            for (final Method m : methods(subscriber, event)) {
                if (m.getName().equals("onEvent") || Looper.myLooper() == Looper.getMainLooper()) {
                    invoke(subscriber, m, event);
                } else {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (subscribers.contains(subscriber)) {
                                invoke(subscriber, m, event);
                            }
                        }
                    });
                }
            }
        }
    }

    /** The subscriber's handlers whose parameter type the event is an instance of. */
    private static List<Method> methods(Object subscriber, Object event) {
        List<Method> out = new ArrayList<>();
        for (Method m : subscriber.getClass().getMethods()) {
            if ((m.getName().equals("onEvent") || m.getName().equals("onEventMainThread")) && !m.isBridge()
                    && m.getParameterTypes().length == 1 && m.getParameterTypes()[0].isInstance(event)) {
                out.add(m);
            }
        }
        return out;
    }

    private static void invoke(Object subscriber, Method m, Object event) {
        try {
            m.invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
