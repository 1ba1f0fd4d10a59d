/*
 * Exposes login to page JavaScript and forwards its arguments to an AuthCallback.
 */
package cn.norvavio.work.base.webview;

import android.webkit.JavascriptInterface;

/**
 * JS 与 原生代码交互使用
 */
public class JsBridge {
    private AuthCallback callback;
    public JsBridge(AuthCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void login(String appid, String actionCode) {
        // WebView calls interface methods on its own background thread, not the UI thread. A null
        // callback throws here.
        callback.onAuthorized(appid, actionCode);
    }
}
