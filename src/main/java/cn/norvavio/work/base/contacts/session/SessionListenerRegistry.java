/*
 * Singleton hub that holds three listener lists (context, user session, IM), dispatches events to
 * them, and registers InnerSessionReceiver so that broadcasts reach dispatchUserSessionEvent. The
 * lists are CopyOnWriteArrayList, so listeners can be added or removed while a dispatch loop runs;
 * the loop keeps seeing the list as it was when iteration began. Each add method skips a listener
 * already present by equals, so a listener is called at most once per event.
 */
package cn.norvavio.work.base.contacts.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Pair;

import java.util.concurrent.CopyOnWriteArrayList;

public class SessionListenerRegistry {
    /**
     * The JVM initializes InstanceHolder only when getInstance first touches it, giving lazy,
     * thread-safe creation without explicit locking.
     */
    private static class InstanceHolder {
        private static SessionListenerRegistry instance = new SessionListenerRegistry();
    }

    private SessionListenerRegistry() {
    }

    public static SessionListenerRegistry getInstance() {
        return InstanceHolder.instance;
    }

    private CopyOnWriteArrayList<SessionContextListener> contextListeners = new CopyOnWriteArrayList<>();

    private CopyOnWriteArrayList<UserSessionListener> userSessionListeners = new CopyOnWriteArrayList<>();

    private CopyOnWriteArrayList<IMSessionListener> imSessionListeners = new CopyOnWriteArrayList<>();

    public void register(Context context) {
        registerInnerReceiver(context);
    }

    /**
     * Synchronized on the class so concurrent registrations run one at a time, and every call
     * registers the same pair from getReceiverPair. On TIRAMISU and later, RECEIVER_NOT_EXPORTED
     * is passed so only broadcasts from this app are delivered; earlier versions have no such
     * flag.
     */
    private static synchronized void registerInnerReceiver(Context context) {
        Pair<InnerSessionReceiver, IntentFilter> pair = InnerSessionReceiver.getReceiverPair();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver((BroadcastReceiver) pair.first, pair.second,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver((BroadcastReceiver) pair.first, pair.second);
        }
    }

    /**
     * 调度event事件
     * @param context      Context
     * @param token        token值
     */
    public void dispatchUserSessionEvent(Context context, String token, UserSessionListener.SessionOpt sessionEvent) {
        if (userSessionListeners.size() > 0) {
            for (UserSessionListener listener : userSessionListeners) {
                // Maps each event to one callback: login passes the token, the other events pass
                // only the context, and the default branch ignores any value not listed.
                switch (sessionEvent) {
                    case login:
                        listener.onLogin(context, token);
                        break;
                    case tokenErased:
                        listener.onTokenErased(context);
                        break;
                    case tokenExpires:
                        listener.onTokenExpired(context);
                        break;
                    case tokenInvalid:
                        listener.onTokenInvalid(context);
                        break;
                    case logout:
                        listener.onLogout(context);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void addIMSessionListener(IMSessionListener listener) {
        if (!imSessionListeners.contains(listener)) {
            imSessionListeners.add(listener);
        }
    }

    /**
     * 添加用户session监听器
     * @param listener 用户session监听器
     */
    public void addUserSessionListener(UserSessionListener listener) {
        if (!userSessionListeners.contains(listener)) {
            userSessionListeners.add(listener);
        }
    }

    /**
     * 添加上下文监听器
     * @param listener 监听器
     */
    public void addContextListener(SessionContextListener listener) {
        if (!contextListeners.contains(listener)) {
            contextListeners.add(listener);
        }
    }

    /**
     * 调度IM服务事件
     * @param sessionOpt   SessionOpt
     */
    public void dispatchIMSessionEvent(boolean isBackground, IMSessionListener.SessionOpt sessionOpt) {
        if (imSessionListeners.size() > 0) {
            for (IMSessionListener listener : imSessionListeners) {
                // IM events carry no Context, only the isBackground flag, and login and logout are
                // the only options.
                switch (sessionOpt) {
                    case login:
                        listener.onLogin(isBackground);
                        break;
                    case logout:
                        listener.onLogout(isBackground);
                        break;
                }
            }
        }
    }

    /**
     * 通知上下文监听器
     * @param context Context
     */
    public void notifyContextListeners(Context context) {
        if (contextListeners.size() > 0) {
            for (SessionContextListener listener : contextListeners) {
                listener.onSessionEvent(context);
            }
        }
    }

    /**
     * 移除IM服务监听器
     * @param listener IM服务监听器
     */
    public void removeIMSessionListener(IMSessionListener listener) {
        // Removes by the index of the first equal element; since the add method prevents
        // duplicates, that is the only copy. A listener that is not in the list is ignored.
        int index = imSessionListeners.indexOf(listener);
        if (index != -1) {
            imSessionListeners.remove(index);
        }
    }
}
