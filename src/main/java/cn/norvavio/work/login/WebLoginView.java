/*
 * Switches the login screen between the native form and a web login page. The constructor decides
 * this once: when web login is enabled, it hides the scroll form and puts a WebView into the
 * container that loads the CTS URL. It exposes JsBridge to the page as "qing". The page reports a
 * login through loginCallback, which forwards to LoginCallback, and can store or read encrypted
 * values through setCookie and getCookie. destroyWebView clears cookies, blanks and detaches the
 * view and drops the reference; showWebView skips a destroyed view.
 */
package cn.norvavio.work.login;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ScrollView;

import cn.norvavio.work.LoginActivity;
import cn.norvavio.work.R;
import cn.norvavio.work.base.datastorage.common.PublicPersistentKeys;
import cn.norvavio.work.base.datastorage.common.PublicStorage;
import cn.norvavio.work.base.util.ServerConfig;
import cn.norvavio.work.base.util.WebViewUtils;
import cn.norvavio.work.base.webview.pub.ErrorWebViewClient;

public final class WebLoginView {
    private LoginActivity activity;

    private JsBridge jsBridge;

    /**
     * Only affects later isWebLoginEnabled calls, because setupWebView has already run in the
     * constructor.
     */
    private boolean blocked = false;

    private WebView webView;

    public WebLoginView(LoginActivity activity, LoginCallback listener) {
        this.activity = activity;
        jsBridge = new JsBridge(listener);
        setupWebView();
    }

    private void setupWebView() {
        boolean enabled = isWebLoginEnabled();
        ScrollView scrollLayout = (ScrollView) activity.findViewById(R.id.scroll_layout);
        ViewGroup webContainer = (ViewGroup) activity.findViewById(R.id.web_login_container);
        if (enabled) {
            scrollLayout.setVisibility(View.GONE);
            webContainer.setVisibility(View.VISIBLE);
            // Built with the application context rather than the activity.
            webView = new WebView(activity.getApplicationContext());
            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(p);

            WebViewUtils.setupWebView(webView);

            webContainer.addView(webView);

            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new ErrorWebViewClient(activity));
            webView.loadUrl(ServerConfig.getInstance().getCtsUrl());
            // Only methods marked @JavascriptInterface on JsBridge are reachable from the page.
            webView.addJavascriptInterface(jsBridge, "qing");

            webView.setFocusable(true);
            webView.setFocusableInTouchMode(true);
            webView.requestFocus();

            // Counts each time the web login page is set up, in persistent storage.
            WebLoginApi.incrementCounter(PublicPersistentKeys.LOAD_WEB_VIEW);
        } else {
            scrollLayout.setVisibility(View.VISIBLE);
            webContainer.setVisibility(View.GONE);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void clearCookies() {
        CookieSyncManager.createInstance(webView.getContext());
        final CookieManager cm = CookieManager.getInstance();
        // Before Lollipop it uses the older synchronous removal plus a sync. From Lollipop on,
        // removal is asynchronous and the cookies are flushed in the callback, whatever boolean it
        // reports.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cm.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } else {
            cm.removeAllCookies(new ValueCallback() {
                @Override
                public void onReceiveValue(Object value) {
                    flushCookies((Boolean) value);
                }

                private void flushCookies(Boolean value) {
                    cm.flush();
                }
            });
        }
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isWebLoginEnabled() {
        String flavor = ServerConfig.getInstance().getFlavor();
        // Disabled when blocked, when the flavor is null or empty, or when it contains "95".
        // Example: a flavor of "ab95" returns false.
        return !blocked && !TextUtils.isEmpty(flavor) && !flavor.contains("95");
    }

    public void hideWebView() {
        // Posted to the UI thread so callers on other threads can use it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.setVisibility(View.GONE);
            }
        });
    }

    public void showWebView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing once the view is destroyed or while it is already shown.
                if (webView != null && !webView.isShown()) {
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void destroyWebView() {
        if (webView != null) {
            clearCookies();

            // Blanks the page and clears its history, then detaches it from its parent before
            // destroy() runs.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }

            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    public static class JsBridge {
        private LoginCallback listener;

        public JsBridge(LoginCallback listener) {
            this.listener = listener;
        }

        @JavascriptInterface
        public void loginCallback(String uri) {
            // Bridge calls run on a WebView background thread, not the UI thread. The counter is
            // incremented even when no listener is set.
            WebLoginApi.incrementCounter(PublicPersistentKeys.LOGIN_JS_CALLBACK);
            if (listener != null) {
                listener.onTokenReceived(uri);
            }
        }

        @JavascriptInterface
        public void setCookie(String key, String value) {
            // Values are stored encrypted in PublicStorage under whatever key the page supplies,
            // and getCookie reads them back the same way.
            PublicStorage.getInstance().putEncryptedRaw(key, value);
        }

        @JavascriptInterface
        public String getCookie(String key) {
            return PublicStorage.getInstance().getEncryptedRaw(key);
        }
    }

    public interface LoginCallback {
        void onTokenReceived(String token);
    }
}
