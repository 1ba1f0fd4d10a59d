/*
 * Callbacks for account session changes, one per SessionOpt value;
 * SessionListenerRegistry.dispatchUserSessionEvent maps each option to its method and passes the
 * token only on login.
 */
package cn.norvavio.work.base.contacts.session;

import android.content.Context;

public interface UserSessionListener {

    public enum SessionOpt {
        login, tokenInvalid, tokenExpires, tokenErased, logout
    }

    /**
     * 账号退出
     */
    void onLogout(Context context);

    void onLogin(Context context, String token);

    /**
     * token 无效
     */
    void onTokenInvalid(Context context);

    /**
     * token 过期
     */
    void onTokenExpired(Context context);

    /**
     * token 数据被擦除
     */
    void onTokenErased(Context context);
}
