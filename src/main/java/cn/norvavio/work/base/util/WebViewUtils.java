package cn.norvavio.work.base.util;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;

/**
 * The settings every in-app web page runs with.
 */
public class WebViewUtils {

    /** Makes the folder that web pages' cache is kept in. */
    public static void initWebViewCache(Context context) {
        File cacheDir = new File(context.getCacheDir(), "webview");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public static void setupWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(false);
    }
}
