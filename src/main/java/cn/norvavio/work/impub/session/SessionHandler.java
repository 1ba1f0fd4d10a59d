package cn.norvavio.work.impub.session;

/**
 * This interface handle im chat session {@link cn.norvavio.work.impub.session.ImSessionController}
 */
public interface SessionHandler {
    /**
     * Success is reported through onSuccess2, while LogoutCallback uses onSuccess.
     */
    interface LoginCallback {
        void onSuccess2();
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
