/*
 * Theme shop page that inflates a layout with a loading indicator and holds two web views plus a
 * holder that releases its own web views. The column count depends on orientation, 2 in portrait
 * and 3 otherwise, and on a configuration change it is passed to the page script as layout JSON.
 * destroy releases all web views and drops the references, after which later configuration changes
 * skip the script call.
 */
package cn.norvavio.moffice.main.local.home.newui.theme;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import cn.norvavio.moffice.main.framework.AbstractPage;
import cn.norvavio.moffice.main.local.home.newui.theme.bean.ThemeLayoutHelper;
import cn.norvavio.moffice.res.R;

/**
 * 皮肤商店界面
 */

public class ThemeShopFragment extends AbstractPage {

    private View loadingView;
    private WebView webView;
    private WebView previewWebView;
    private ThemeWebViewHolder webViewCleaner;

    private boolean loaded = false;

    public ThemeShopFragment(Activity activity) {
        super(activity);
    }

    /**
     * Bound to the main looper, so posted tasks touch views on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            try {
                // The null check covers a loading view already dropped by releaseWebViews.
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
    };

    private void initViews(View view) {
    }

    private int getColumnCount() {
        // The starting value of 1 is always replaced: portrait gives 2, and any other orientation
        // gives 3.
        int columnCount = 1;
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            columnCount = 2;
        } else {
            columnCount = 3;
        }

        return columnCount;
    }

    private void releaseWebViews() {
        if (webView != null) {
            // Child views are removed before destroy. Clearing the fields afterwards makes a
            // second call skip both web views.
            webView.removeAllViews();
            webView.destroy();
        }

        if (previewWebView != null) {
            previewWebView.removeAllViews();
            previewWebView.destroy();
        }

        if (webViewCleaner != null) {
            webViewCleaner.releaseWebViews();
        }
        loadingView = null;
        webView = null;
        previewWebView = null;
    }

    public void onConfigChanged(Configuration config) {
        int columnCount = 1;
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            columnCount = 2;
        } else {
            columnCount = 3;
        }

        String layoutJson = new ThemeLayoutHelper(activity).toJson(columnCount);
        if (webView != null) {
            // Calls the page's switchScreen function with the layout JSON through a javascript:
            // URL; it is skipped when there is no web view.
            webView.loadUrl("javascript:switchScreen('" + layoutJson + "')");
        }
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.home_user_theme);
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public View createView() {
        int layout = R.layout.theme_shop_layout;
        // Inflates a new view on every call; unlike the theme list page, nothing is cached.
        View view = LayoutInflater.from(getActivity()).inflate(layout, null);

        loadingView = view.findViewById(R.id.theme_progressbar);
        initViews(view);
        return view;
    }

    public void pauseView() {

    }

    public void destroy() {
        releaseWebViews();
    }
}
