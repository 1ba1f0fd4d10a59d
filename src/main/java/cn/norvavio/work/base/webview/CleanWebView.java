/*
 * A WebView that strips three JavaScript interface names as soon as it is constructed, and that
 * can wipe stored cookies.
 */
package cn.norvavio.work.base.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * 清除拒绝权限的 接口
 */
public final class CleanWebView extends WebView {
    public CleanWebView(Context context) {
        super(context);
        // Runs right after super, so the names are gone before any page can load into this view.
        removeUnsafeInterfaces();
    }

    private void removeUnsafeInterfaces() {
        // remove JavaScript interfaces injected by the system
        this.removeJavascriptInterface("searchBoxJavaBridge_");
        this.removeJavascriptInterface("accessibility");
        this.removeJavascriptInterface("accessibilityTraversal");
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void clearCookies(){
        // CookieManager is process-wide, so this clears cookies for every WebView in the app, not
        // only this one.
        final CookieManager cookieManager = CookieManager.getInstance();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // On API 21 and later, removal is asynchronous, and flushing in the callback persists
            // the emptied store once removal finishes.
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    cookieManager.flush();
                }
            });
        } else {
            // Older releases use the synchronous call.
            cookieManager.removeAllCookie();
        }
    }
}
