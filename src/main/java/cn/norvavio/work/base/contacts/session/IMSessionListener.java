/*
 * Callback for IM login and logout, each told whether it happened in the background.
 */
package cn.norvavio.work.base.contacts.session;

public interface IMSessionListener {
    public enum SessionOpt {
        login, logout
    }

    /**
     * IM 登录
     */
    void onLogin(boolean isBackground);

    /**
     * IM 退出登录
     */
    void onLogout(boolean isBackground);
}
