/*
 * Exposes handlePassword to page JavaScript and forwards each password to the callback last set;
 * with no callback the value is dropped.
 */
package cn.norvavio.cloud.bridge;

import android.webkit.JavascriptInterface;

public class JsBridge {

    public interface PasswordCallback {
        void onPassword(String password);
    }

    private PasswordCallback passwordCallback;

    public void setPasswordCallback(PasswordCallback callback) {
        this.passwordCallback = callback;
    }

    @JavascriptInterface
    public void handlePassword(String password) {
        if (this.passwordCallback != null) {
            this.passwordCallback.onPassword(password);
        }
    }
}
