package cn.norvavio.work.impub.session;

/**
 * This interface handle im chat session {@link cn.norvavio.work.impub.session.ImSessionController}
 */
public interface SessionHandler {
    interface LoginCallback {
        void onSuccess();
        void onFailure();
    }

    interface LogoutCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * @param callback  login callback
     */
    void login(final String id, LoginCallback callback);

    void logout(final String id, LogoutCallback callback);
}
