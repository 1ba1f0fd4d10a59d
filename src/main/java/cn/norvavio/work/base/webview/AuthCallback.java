/*
 * Receives the app id and action code that a web page passes to JsBridge.login.
 */
package cn.norvavio.work.base.webview;

public interface AuthCallback {
    public void onAuthorized(String appId, String actionCode);
}
