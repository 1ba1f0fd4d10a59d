package cn.norvavio.work.base.webview;

import android.webkit.WebSettings;

import cn.norvavio.work.base.BaseApplication;

import java.util.Locale;

/**
 * The headers in-app pages are loaded with.
 */
public class WebViewConfig {

    public static String getAcceptLanguage() {
        return Locale.getDefault().toLanguageTag();
    }

    public static String getUserAgent() {
        return WebSettings.getDefaultUserAgent(BaseApplication.getInstance());
    }
}
