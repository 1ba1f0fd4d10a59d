/*
 * Front end for the IM session. Login and logout are delegated to a pluggable SessionHandler, and
 * the wrap methods decorate a caller's callbacks so that the login state is recorded and a session
 * event is dispatched through SessionListenerRegistry before the caller hears the outcome.
 * setHandler must be called first, because login and logout throw UnsupportedException while no
 * handler is set. The controller also owns the state notifier and session status objects, and
 * notifyState feeds a state value to the notifier's listeners.
 */
package cn.norvavio.work.impub.session;

import cn.norvavio.cryptio.exception.UnsupportedException;
import cn.norvavio.work.base.contacts.session.IMSessionListener;
import cn.norvavio.work.base.contacts.session.SessionListenerRegistry;
import cn.norvavio.work.base.contacts.trace.TraceUtil;

/**
 * This class build custom im chat interaction
 */
public class ImSessionController {
    private SessionStates.LoginState loginState  = new SessionStates.LoginState();
    private SessionHandler handler;
    private SessionStates.StateNotifier stateNotifier = new SessionStates.StateNotifier();
    private SessionStates.SessionStatus sessionStatus = new SessionStates.SessionStatus();

    /**
     * notifyState goes through this listener, which forwards each value to the notifier's
     * setState.
     */
    private SessionStates.StateListener listener = new SessionStates.StateListener() {
        @Override
        public void onStateChanged(int state) {
            getStateNotifier().setState(state);
        }
    };

    public SessionHandler.LoginCallback wrapLoginCallback(final SessionHandler.LoginCallback callback) {
        final SessionHandler.LoginCallback rslt = new SessionHandler.LoginCallback() {
            @Override
            public void onSuccess() {
                // The state is set before the event and the caller's callback run, so both already
                // see isLoggedIn as true.
                loginState.setState(16);
                SessionListenerRegistry.getInstance().dispatchIMSessionEvent(true, IMSessionListener.SessionOpt.login);

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure() {
                // A failed login marks the state as logged out.
                loginState.setState(17);
                SessionListenerRegistry.getInstance().dispatchIMSessionEvent(false, IMSessionListener.SessionOpt.login);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        };
        return rslt;
    }

    public SessionHandler.LogoutCallback wrapLogoutCallback(final SessionHandler.LogoutCallback callback) {
        final SessionHandler.LogoutCallback rslt = new SessionHandler.LogoutCallback() {
            @Override
            public void onSuccess() {
                // A successful logout marks the state as logged out before the event and the
                // caller's callback run.
                loginState.setState(17);
                SessionListenerRegistry.getInstance().dispatchIMSessionEvent(true, IMSessionListener.SessionOpt.logout);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure() {
                // A failed logout leaves the login state unchanged and only dispatches the event.
                SessionListenerRegistry.getInstance().dispatchIMSessionEvent(false, IMSessionListener.SessionOpt.logout);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        };
        return rslt;
    }

    public SessionStates.LoginState getLoginState() {
        return loginState;
    }

    public void notifyState(int state) {
        listener.onStateChanged(state);
    }

    public void setHandler(SessionHandler sessionHandler) {
        this.handler = sessionHandler;
    }

    /**
     * The callback is passed through as given, so the login state changes only if the caller
     * wrapped it with wrapLoginCallback first.
     */
    public void login(final String userId, SessionHandler.LoginCallback callback) throws UnsupportedException{
        TraceUtil.trace(true, "IM login");
        if (handler == null) {
            throw new UnsupportedException("No im chat session handler implement!");
        }
        handler.login(userId, callback);
    }

    public void logout(String userId, SessionHandler.LogoutCallback callback) throws UnsupportedException {
        if (handler == null) {
            throw new UnsupportedException("No im chat session handler implement!");
        }
        // As with login, the callback is used as given, so state tracking needs
        // wrapLogoutCallback.
        handler.logout(userId, callback);
    }

    public SessionStates.StateNotifier getStateNotifier() {
        return stateNotifier;
    }

    public SessionStates.SessionStatus getSessionStatus() {
        return sessionStatus;
    }
}
