/*
 * Handles page events for a WebView. After each page finishes, it writes the page title into a
 * title bar and shows the bar's action view only when history allows going back. On a main-frame
 * load error it can replace the page with an inflated placeholder image and message. Errors from
 * the newer API-23 callback are sent into the older code-based callback, so both share one
 * handler. Subclasses hook page completion through onPageLoaded, SSL errors cancel the load, and
 * URL loading is left to the WebView.
 */
package cn.norvavio.work.base.webview.pub;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.work.base.R;
import cn.norvavio.work.base.log.Logger;

import java.lang.ref.WeakReference;

public class ErrorWebViewClient extends WebViewClient {
    /**
     * Weak, so this client, held by the WebView, does not keep a finished Activity reachable.
     */
    private WeakReference<Activity> activityRef;
    /**
     * One placeholder inflated up front and reused for every error.
     */
    private ViewGroup errorView;
    /**
     * The placeholder is added only when this is false.
     */
    private boolean showErrorView;
    private TitleBarHolder titleBar;

    public ErrorWebViewClient(Activity activity) {
        this(activity, false, (TitleBarHolder)null);
    }

    public ErrorWebViewClient(Activity activity, boolean showErrorView, TitleBarHolder titleBarHolder) {
        this.activityRef = new WeakReference<Activity>(activity);
        this.showErrorView = showErrorView;
        // Inflated without a parent so it can later be added to the WebView with its own layout
        // params.
        this.errorView = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.phone_webview_error_holder, (ViewGroup)null);
        this.titleBar = titleBarHolder;
    }

    protected void onPageLoaded(WebView view, String url) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // onPageLoaded is reached only when a title bar was supplied.
        if(this.titleBar != null) {
            // The action shows only when there is history to go back to.
            this.titleBar.setActionVisible(view.canGoBack());
            this.titleBar.setTitle(view.getTitle());
            this.onPageLoaded(view, url);
        }

    }

    @Override
    public void onReceivedError(final WebView webView, int code, String description, String url) {
        // Logs the error code, description and failing URL together.
        Logger.log(code + "   " + description + "  " + url);
        if(!this.showErrorView) {
            // Clearing children first also detaches the placeholder left from an earlier error;
            // adding a view that still has a parent throws IllegalStateException.
            webView.removeAllViews();
            switch(code) {
                // WebViewClient.ERROR_BAD_URL
                case -12:
                    ((ImageView)this.errorView.findViewById(R.id.web_view_image_holder)).setImageResource(R.drawable.webview_no_url);
                    ((TextView)this.errorView.findViewById(R.id.web_view_text_holder)).setText(R.string.webview_no_url);
                    break;
                // Every other error code shows the retry prompt.
                default:
                    ((ImageView)this.errorView.findViewById(R.id.web_view_image_holder)).setImageResource(R.drawable.webview_refresh);
                    ((TextView)this.errorView.findViewById(R.id.web_view_text_holder)).setText(R.string.webview_try_load);
                    // Tapping the placeholder removes it and reloads the WebView's current URL.
                    this.errorView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            webView.removeAllViews();
                            webView.loadUrl(webView.getUrl());
                        }
                    });
            }

            // Matches the WebView's size so the placeholder covers the failed page.
            webView.addView(this.errorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    @TargetApi(23)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame failures are handled; failed images, scripts or frames leave the page as
        // it is.
        if(request.isForMainFrame()) {
            // Converts the description and request URI to strings so the code-based handler can be
            // reused.
            this.onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling stops the load on any certificate error instead of proceeding.
        handler.cancel();
    }

    @Override
    @TargetApi(24)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Newer devices call this overload; it just forwards the URL string to the older one.
        return this.shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returns false on every path, so the WebView loads each URL itself.
        Activity activity = this.activityRef.get();
        if(activity != null && !TextUtils.isEmpty(url)) {
            WebView.HitTestResult result = view.getHitTestResult();
            if(result != null && result.getType() == 0) {
                ;
            }

            return false;
        } else {
            return false;
        }
    }
}
