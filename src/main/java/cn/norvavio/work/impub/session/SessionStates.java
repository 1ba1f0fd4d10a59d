/*
 * Groups small session state holders. LoginState tracks the login flag, StateNotifier stores the
 * latest state and pushes each new value to its listeners, and SessionStatus exposes an activity
 * check and the current account.
 */
package cn.norvavio.work.impub.session;

import cn.norvavio.work.impub.model.ImpubInfo;

import java.util.concurrent.CopyOnWriteArrayList;

public interface SessionStates {
    /**
     * Status indicating whether logged in to Im message service
     * 16: logged in, 17: logged out
     */
    final class LoginState {
        private int state = 17;

        public void setState(int loginState) {
            state = loginState;
        }

        public boolean isLoggedIn() {
            return state == 16;
        }

        public boolean isLoggedOut() {
            return state == 17;
        }
    }

    /**
     * Listener for state changes
     */
    interface StateListener {
        void onStateChanged(int state);
    }

    final class StateNotifier {
        private int state = 65792;
        /**
         * Iteration runs over a snapshot, so changes to the list during a notification do not
         * affect the pass in progress.
         */
        private CopyOnWriteArrayList<StateListener> listeners = new CopyOnWriteArrayList<>();

        private void notifyListeners(int state) {
            if (listeners.size() > 0) {
                for (StateListener listener : listeners) {
                    listener.onStateChanged(state);
                }
            }
        }

        /**
         * Stores the value before notifying, and notifies even when the value equals the previous
         * state.
         */
        public void setState(int st) {
            this.state = st;
            notifyListeners(st);
        }
    }

    final class SessionStatus {
        private int status = 256;
        private ImpubInfo account;

        public boolean isActive() {
            return status == 257;
        }

        public ImpubInfo getAccount() {
            return account;
        }
    }
}
