/*
 * Wraps a WebView in a pull-to-refresh page shown inside PushTipsActivity, and sets that
 * activity's title bar for the loading, error and share states. The inflated layout and the error,
 * loading and host fields are static, so every instance shares one view tree and one set of flags
 * until reset or release clears them. The WebViewClient drives the flow: page start shows the
 * spinner, and page finish hides it and calls the page script and the listener. An error swaps the
 * WebView for the error page until a pull-to-refresh reloads it. Clicked links are routed by
 * scheme before the WebView may load them.
 */
package cn.norvavio.moffice.other.find;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvavio.moffice.main.common.viewcontrols.ViewTitleBar;
import cn.norvavio.moffice.main.framework.AbstractPage;
import cn.norvavio.moffice.main.framework.eventcenter.EventCenter;
import cn.norvavio.moffice.other.Define;
import cn.norvavio.work.base.material.MaterialProgressBarCycle;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.StatBroadcaster;
import cn.norvavio.moffice.other.StatusBarHelper;
import cn.norvavio.moffice.other.UILanguage;
import cn.norvavio.moffice.other.ViewHelper;
import cn.norvavio.moffice.other.common.ThemeUtils;
import cn.norvavio.moffice.other.swiperefreshlayout.widget.ScrollSwipeRefreshLayout;
import cn.norvavio.moffice.other.swiperefreshlayout.widget.SwipeRefreshLayout;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.moffice.res.R;

public class FindWebView extends AbstractPage {
    /**
     * Set by the constructor and cleared by release. Callbacks test it for null, so events that
     * arrive after release skip all title-bar and script work.
     */
    private static Activity hostActivity;
    /**
     * Layout shared by all instances and cleared only by reset. A FindWebView created after a
     * release without error therefore finds the same widgets and the same loaded WebView.
     */
    private static View sharedView;
    /**
     * Set on a load error and cleared by a refresh or by release. While it is set,
     * goBackIfPossible never steps back and page finish never shows the special share view.
     */
    private static boolean hasError = false;
    /**
     * True from the first page start until page finish, so redirects within one load switch the
     * spinner on only once.
     */
    private static boolean pageLoading = false;
    private static boolean canHandleBack = true;
    private WebView webView;
    private MaterialProgressBarCycle progressBar;
    private Listener listener;
    private View errorPage;
    private ScrollSwipeRefreshLayout refreshLayout;
    private String title;
    /**
     * Read only at page finish, where true swaps the share icon for the special share view.
     */
    private boolean showSpecialShare = false;
    /**
     * When false, links whose scheme is not mailto, http or https are swallowed instead of handed
     * to another app.
     */
    private boolean externalLinksOpen = true;
    private boolean downloadEnabled = true;
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // With no network it shows a toast and stops the refresh spinner, leaving any error
            // page as it is. Otherwise it restores the WebView and the normal title, clears the
            // error, and reloads.
            Runnable refreshTask = new Runnable() {

                @Override
                public void run() {
                    try {
                        if (!ThemeUtils.isOnline(getActivity())) {
                            ToastUtil.showToastResWithDuration(getActivity(), R.string.documentmanager_cloudfile_no_network, Toast.LENGTH_SHORT);
                            refreshLayout.setRefreshing(false);
                        } else {
                            getErrorPage().setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                            getTitleBar().setTitleText(title);
                            hasError = false;
                            // Marked as loading before the reload, so the next onPageStarted does
                            // not also show the progress bar while the refresh layout shows its
                            // own indicator.
                            pageLoading = true;
                            webView.stopLoading();
                            webView.reload();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            EventCenter.getInstance().cancel(refreshTask);
            EventCenter.getInstance().post(refreshTask);
        }

    };

    /**
     * Order matters here. hostActivity must be set before initWebView, which reaches the title bar
     * through it. The WebView must also exist before initRefreshLayout hands it to the refresh
     * layout.
     */
    public FindWebView(Activity activity) {
        super(activity);
        hostActivity = activity;
        initWebView();
        initRefreshLayout();
        title = OfficeApplication.getInstanceFromBase().getString(R.string.public_findnew);
    }

    /**
     * Drops the shared layout so the next createView inflates a fresh tree. It also clears the
     * loading flag so the next page start shows the spinner again.
     */
    public static void reset() {
        sharedView = null;
        pageLoading = false;
    }

    private ViewTitleBar getTitleBar() {
        // The host must be a PushTipsActivity, or this cast throws.
        return ((PushTipsActivity) hostActivity).getTitleBar();
    }

    private void initWebView() {
        // createView inflates the shared layout on first use. This call therefore also builds the
        // tree where the progress bar, refresh layout and error page are later found.
        webView = (WebView) createView().findViewById(R.id.public_questions_content);
        // Both share controls start hidden and reappear only after a load that ends without error.
        getTitleBar().getShareImageView().setVisibility(View.GONE);
        getTitleBar().getSpecialShareView().setVisibility(View.GONE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    super.onPageFinished(view, url);
                    refreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    // Both spinners are stopped and loading is cleared before anything is
                    // notified, even after release.
                    pageLoading = false;
                    // Skipped once release has nulled hostActivity, since notifyPageReady posts
                    // through it and the title bar is reached through it.
                    if (hostActivity != null) {
                        notifyPageReady();
                        if (listener != null) {
                            listener.onPageFinish();
                        }
                        if (!hasError) {
                            if (showSpecialShare) {
                                getTitleBar().getShareImageView().setVisibility(View.GONE);
                                getTitleBar().getSpecialShareView().setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                try {
                    super.onPageStarted(webView, url, favicon);
                    if (!pageLoading) {
                        pageLoading = true;
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    if (listener != null) {
                        listener.onPageStart();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                try {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // Stays true until a refresh or release, which also keeps back presses from
                    // navigating the WebView history.
                    hasError = true;
                    progressBar.setVisibility(View.GONE);
                    getErrorPage().setVisibility(View.VISIBLE);
                    if (hostActivity != null) {
                        getTitleBar().getShareImageView().setVisibility(View.GONE);
                        getTitleBar().getSpecialShareView().setVisibility(View.GONE);
                        webView.setVisibility(View.GONE);
                        ImageView imgView = (ImageView) getErrorPage().findViewById(R.id.webview_error_img);
                        TextView textView = (TextView) getErrorPage().findViewById(R.id.webview_error_text);
                        // setBackground exists from API 16. Older versions use
                        // setBackgroundDrawable with the same drawable.
                        if (Build.VERSION.SDK_INT >= 16) {
                            imgView.setBackground(hostActivity.getResources().getDrawable(R.drawable.public_webview_error));
                        } else {
                            imgView.setBackgroundDrawable(hostActivity.getResources().getDrawable(R.drawable.public_webview_error));
                        }
                        imgView.setVisibility(View.VISIBLE);
                        // Offline errors show a no-network message chosen by
                        // ThemeUtils.isNotChinese and report noNetworkError. Errors while online
                        // report webPageError with the code, for example "webPageError
                        // errorCode=-2" for errorCode -2.
                        if (!ThemeUtils.isOnline(getActivity())) {
                            if (ThemeUtils.isNotChinese()) {
                                textView.setText(R.string.documentmanager_cloudfile_no_network);
                            } else {
                                textView.setText(R.string.public_tips_network_error);
                            }
                            getTitleBar().setTitleText(R.string.documentmanager_cloudfile_no_network);
                            StatBroadcaster.sendEventWithValue("public_find_error_pageview", "noNetworkError");
                        } else {
                            textView.setText(hostActivity.getResources().getString(R.string.public_error_content));
                            getTitleBar().setTitleText(R.string.public_error);
                            StatBroadcaster.sendEventWithValue("public_find_error_pageview", "webPageError" + " errorCode=" + errorCode);
                        }
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (hostActivity != null) {
                    // Routing: mailto links go to a mail app and the two exact install-page URLs
                    // go to an outside viewer. Other http or https links, with the scheme matched
                    // case-insensitively, load in place. Any other scheme opens in another app, or
                    // is dropped when externalLinksOpen is false.
                    boolean done = false;
                    // If no app accepts the send-to intent, the exception is dropped and the link
                    // is still kept out of the WebView.
                    if (url.startsWith("mailto:")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse(url));
                            view.getContext().startActivity(intent);
                        } catch (Exception e) {
                            // ignored
                        }
                        done = true;
                    } else if (url.equals("http://office.example/pc.install/") || url.equals("https://office.example/pc.install/")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        hostActivity.startActivity(intent);
                        done = true;
                    } else if (url.toLowerCase().startsWith("http:") || url.toLowerCase().startsWith("https:")) {
                        // web links are loaded by the WebView itself
                    } else if (!externalLinksOpen) {
                        done = true;
                    } else {
                        try {
                            // A failure to start another app is ignored, and the link is still
                            // kept out of the WebView.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            hostActivity.startActivity(intent);
                        } catch (Exception e) {
                            // ignored
                        }
                        done = true;
                    }
                    return done;
                } else {
                    return false;
                }
            }

        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                try {
                    if (downloadEnabled) {
                    } else {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Consumes every long press, so the WebView's own long-press handling never runs.
                return true;
            }
        });
        progressBar = (MaterialProgressBarCycle) createView().findViewById(R.id.public_frequent_circle_progressBar);
        initExtras();
    }

    private void initRefreshLayout() {
        refreshLayout = (ScrollSwipeRefreshLayout) createView().findViewById(R.id.newfind_swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(R.color.phone_public_color_swipe_refresh_layout_1, R.color.phone_public_color_swipe_refresh_layout_2, R.color.phone_public_color_swipe_refresh_layout_3, R.color.phone_public_color_swipe_refresh_layout_4);
        refreshLayout.setViewGroup(webView);
    }

    /**
     * Looked up once and cached. The error page's e-mail button is hidden on that first lookup.
     */
    private View getErrorPage() {
        if (errorPage == null) {
            errorPage = createView().findViewById(R.id.error_page);
            errorPage.findViewById(R.id.error_page_send_email).setVisibility(View.GONE);
        }
        return errorPage;
    }

    private void initExtras() {
    }

    /**
     * Runs the page's jsWpsApp function on the UI thread after every load that finishes while a
     * host is set.
     */
    private void notifyPageReady() {
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:jsWpsApp()");
            }
        });
    }

    /**
     * Posted to the WebView's queue so the script runs on the UI thread. For example, the
     * landscape orientation constant 2 becomes switchSize('2'). Does nothing if the WebView was
     * never created.
     */
    public void switchSize2(final int size) {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:switchSize('" + size + "')");
                }
            });
        }
    }

    public void setListener(Listener l) {
        listener = l;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void setExternalLinksOpen(boolean externalLinksOpen) {
        this.externalLinksOpen = externalLinksOpen;
    }

    public void setDownloadEnabled(boolean downloadEnabled) {
        this.downloadEnabled = downloadEnabled;
    }

    @Override
    public int getTitleResId() {
        int resCode;
        // A Chinese UI language gets the frequent-questions title, and every other language gets
        // the help title.
        if (Define.uiLanguage == UILanguage.UILanguage_chinese) {
            resCode = R.string.public_frequent_title;
        } else {
            resCode = R.string.public_help_title;
        }
        return resCode;
    }

    /**
     * Inflates the phone or pad layout by device type and wraps it for the system window. Later
     * calls return that same wrapped view until reset.
     */
    @Override
    public View createView() {
        if (sharedView == null) {
            OfficeApplication app = OfficeApplication.getInstanceFromBase();
            LayoutInflater m_inflater = LayoutInflater.from(app);
            if (ViewHelper.isPhone(app)) {
                sharedView = m_inflater.inflate(R.layout.phone_public_find_view, null);
            } else {
                sharedView = m_inflater.inflate(R.layout.pad_public_find_view, null);
            }
            sharedView = (ViewGroup) StatusBarHelper.wrapInSystemWindowLayout(sharedView);
        }
        return sharedView;
    }

    /**
     * Returns true only after stepping the WebView back, which needs history and no current error.
     * False tells the caller to handle back itself, as PushTipsActivity does by finishing.
     */
    public boolean goBackIfPossible() {
        boolean canBack = true;
        if (canHandleBack) {
            canHandleBack = true;
            if (webView.canGoBack() && !hasError) {
                webView.goBack();
                return canBack;
            }
        }
        return false;
    }

    /**
     * Only a session that ended in error drops the shared layout and the tips-showing flag. After
     * a clean session both remain, so PushTipsActivity.onCreate later skips loadUrl and shows the
     * already loaded page.
     */
    public void release() {
        if (hasError) {
            hasError = false;
            reset();
            FindTipsManager.getInstance(hostActivity).setTipsShowing(false);
        }
        // Cleared last so that WebView callbacks arriving afterwards skip their activity-dependent
        // work.
        hostActivity = null;
    }

    /**
     * The shared layout may still sit in an earlier activity's container. Removing it from that
     * parent lets a new container add it.
     */
    public void detachView() {
        if (this.createView().getParent() != null) {
            ((ViewGroup) this.createView().getParent()).removeView(this.createView());
        }
    }

    /**
     * onPageStart fires on every page start. onPageFinish fires only while a host activity is set.
     */
    public interface Listener {
        public void onPageStart();

        public void onPageFinish();
    }

}
