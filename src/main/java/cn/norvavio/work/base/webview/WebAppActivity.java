/*
 * Shows a URL passed in an intent in a WebView, under a toolbar with back and close buttons and a
 * title. Before loading, onCreate stores the URL in the url field, and syncCookies sets a session
 * cookie for it so the first request already carries it. The WebViewClient shows the close button
 * only while there is history, and it reports main-frame load errors to onLoadFailed for
 * subclasses. onDestroy detaches and destroys the WebView, and setContentView also reapplies the
 * status bar colour.
 */
package cn.norvavio.work.base.webview;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.norvavio.work.base.R;
import cn.norvavio.work.base.BasePasscodeActivity;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.KeyboardUtils;
import cn.norvavio.work.base.util.StatusBarUtils;
import cn.norvavio.work.base.util.WebViewUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class WebAppActivity extends BasePasscodeActivity {
    private TextView titleView;
    private ProgressBar progressBar;
    private View closeButton;

    protected String url;
    protected WebView webView;

    /**
     * Each tick asks updateProgress for one more percent. updateProgress reposts the tick every 50
     * ms, so the bar creeps up on its own.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress(progressBar.getProgress() + 1);
        }
    };

    private void updateProgress(int progress) {
        final int currentProgress = progressBar.getProgress();
        // Progress never moves backwards: a call with a lower value keeps the current one.
        if (currentProgress >= progress)
            progress = currentProgress;
        // Clearing any pending tick first keeps at most one runnable queued.
        progressBar.removeCallbacks(progressRunnable);
        progressBar.setProgress(progress);
        // The automatic creep stops at 80: from 79, the tick sets 80 and posts nothing more. Only
        // a call with 100 hides the bar.
        if (progress < 80)
            progressBar.postDelayed(progressRunnable, 50);
        if (100 == progress)
            progressBar.setVisibility(View.GONE);
    }

    public static void start(Context context, String url) {
        start(context, url, "");
    }

    public static void start(Context context, String url, String title) {
        // A null or empty URL starts nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, WebAppActivity.class);
        // NEW_TASK lets a non-Activity context, such as the application, start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("INTENT_URL", url);
        intent.putExtra("TITLE", title);
        context.startActivity(intent);
    }

    /**
     * 处理返回事件
     */
    public void setBackClickListener(View.OnClickListener listener) {
        // Replaces the back listener set in onCreate, so it must be called after onCreate has
        // inflated the layout.
        Toolbar toolbar = (Toolbar)findViewById(R.id.web_app_toolbar);
        toolbar.findViewById(R.id.web_app_back).setOnClickListener(listener);
    }

    public void setTitleText(String title) {
        // titleView is only assigned late in onCreate, so calling this earlier throws
        // NullPointerException.
        titleView.setText(title);
    }

    /**
     * 同步 Cookie到WebView上
     */
    public void syncCookies() {
        // Relies on url, which onCreate assigns before calling this.
        String cookieName = "wps_sid";
        try {
            URL theUrl = new URL(url);
            theUrl.getHost();
        } catch (MalformedURLException e) {

        }

        final String data = "%s=%s; domain=%s;path=/";
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies are dropped before the new cookie is written.
        cookieManager.removeSessionCookie();


        String domain = CompanySettingsUtils.getInstance().getSocketUrl();
        // With the format above, the cookie reads "wps_sid=<token>; domain=<socket url>;path=/".
        // The token comes from the current session and the domain from the company settings.
        String cookie = String.format(data, cookieName, SessionStorage.getSession().token, domain);

        cookieManager.setCookie(url, cookie);
        // Pushes the cookie to storage so the WebView sees it before the first load.
        CookieSyncManager.getInstance().sync();
    }

    /**
     * 页面加载出错时调用，子类可覆盖
     */
    protected void onLoadFailed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The overridden setContentView also applies the status bar colour.
        setContentView(R.layout.public_web_app_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.web_app_toolbar);

        // close event
        closeButton = toolbar.findViewById(R.id.web_app_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(webView);
                WebAppActivity.this.finish();
            }
        });
        // back event
        toolbar.findViewById(R.id.web_app_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack())
                    webView.goBack();
                else {
                    KeyboardUtils.hideKeyboard(webView);
                    WebAppActivity.this.finish();
                }
            }
        });
        setSupportActionBar(toolbar);


        progressBar = (ProgressBar) findViewById(R.id.web_app_webview_progressbar);
        webView = (WebView) findViewById(R.id.web_app_webview);
        WebViewUtils.setupWebView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                // The close button appears only while the WebView has history to go back to.
                closeButton.setVisibility(view.canGoBack() ? View.VISIBLE : View.GONE);
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                view.canGoBack();
                closeButton.setVisibility(view.canGoBack() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Sub-resource failures are ignored, and only the page itself triggers
                // onLoadFailed. The system calls this overload only on API 23 and later.
                if (request.isForMainFrame()) {
                    onLoadFailed();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every navigation inside this WebView rather than handing
                // it to another app.
                return false;
            }
        });

        // Neither start method sets POST_DATA, so their intents always take the loadUrl path.
        String postData = getIntent().getStringExtra("POST_DATA");
        url = getIntent().getStringExtra("INTENT_URL");
        // Must come after url is read and before loading, or the first request goes out without
        // the cookie.
        syncCookies();
        if (postData != null) {
            webView.postUrl(url, postData.getBytes());
        } else {
            webView.loadUrl(url);
        }

        titleView = (TextView) findViewById(R.id.web_app_title);
        String title = getIntent().getStringExtra("TITLE");
        // A missing or empty title leaves the toolbar title blank.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (webView != null) {
                // Detaching from the parent first means the view is out of the hierarchy when
                // destroy runs.
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null)
                    parent.removeView(webView);

                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Throwable e) {
            // Any failure during teardown is only logged, so super.onDestroy still runs.
            Log.e("WebAppActivity", "OnDestory", e);
        }

        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setUpStatusBar();
    }

    @Override
    protected void setUpStatusBar() {
        // Reads colorPrimary from the current theme and falls back to the app's colorPrimary
        // resource when the theme does not define it. The typed array is recycled once the colour
        // is read.
        TypedArray typedArray = getTheme().obtainStyledAttributes(new int[]{R.attr.colorPrimary});
        int defaultColor = getResources().getColor(R.color.colorPrimary);
        int primaryColor = typedArray.getColor(0, defaultColor);
        typedArray.recycle();

        StatusBarUtils.setStatusBarColor(this, primaryColor);
    }
}
