/*
 * Keeps the process-wide login state in one static SessionState, loaded lazily from SessionStorage
 * and changed by setSession and setLoggedIn. The session getters check isLoggedIn, which needs
 * both the flag and a non-null session, and return null or an empty string otherwise. Logging out
 * only clears the flag, so the last Session stays in memory, where getCachedUserId can still read
 * its user id.
 */
package cn.norvavio.work.base.contacts.session;

import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;

public class SessionHolder {
    private static SessionState state;

    public static class SessionState {
        private Session session;
        private boolean loggedIn;

        public SessionState() {
        }

        public void setSession(Session session) {
            this.session = session;
        }

        public void setLoggedIn(boolean loggedIn) {
            this.loggedIn = loggedIn;
        }

        public boolean isLoggedIn() {
            return loggedIn;
        }

        public Session getSession() {
            return session;
        }
    }

    // 首次获取时从存储中加载 Session
    public static SessionState getState() {
        // If storage holds no session, state stays null and the load is tried again on the next
        // call.
        if (state == null) {
            Session session = SessionStorage.getSession();
            if (session != null) {
                state = new SessionState();
                state.setLoggedIn(true);
                state.setSession(session);
            }
        }
        return state;
    }

    public static void setSession(Session session) {
        if (state == null) {
            state = new SessionState();
        }
        if (session != null) {
            state.setLoggedIn(true);
            state.setSession(session);
        }
    }

    /**
     * Does nothing before state exists, so a logout arriving before any session was loaded or set
     * is not recorded.
     */
    public static void setLoggedIn(boolean loggedIn) {
        if (state != null)
            state.setLoggedIn(loggedIn);
    }

    public static boolean isLoggedIn() {
        SessionState state = getState();
        return state != null && state.isLoggedIn() && state.getSession() != null;
    }

    public static String getCachedUserId() {
        // Answers only while logged out: it returns the user id of the session kept after
        // setLoggedIn(false), and null when logged in or when no session is held.
        if (!isLoggedIn() && state != null && state.getSession() != null)
            return state.getSession().userid;
        return null;
    }

    public static Session getSession() {
        if (isLoggedIn())
            return getState().getSession();
        return null;
    }

    public static String getUserId() {
        if (isLoggedIn())
            return getState().getSession().userid;
        return "";
    }

    public static String getToken() {
        if (isLoggedIn())
            return getState().getSession().token;
        return "";
    }

    public static String getNickname() {
        if (isLoggedIn()) {
            if (getState() != null && getState().getSession() != null && getState().getSession().userInfo != null)
                return getState().getSession().userInfo.nickname;
        }
        return "";
    }

    /**
     * 获取userinfo id数据
     */
    public static String getUserInfoId() {
        if (isLoggedIn())
            return getState().getSession().userInfo.userid;
        return "";
    }
}
