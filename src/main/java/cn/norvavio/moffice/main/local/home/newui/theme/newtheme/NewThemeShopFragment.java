/*
 * Shows the theme shop in a WebView hosted by ThemePageActivity. The constructor picks the start
 * URL: a click_url_key extra from the launching intent wins over the server-configured shop URL.
 * createView then inflates the layout, wires the title bar and back handling, and loads that URL.
 * The title bar's second text opens a full-screen dialog with a bundled local page. The activity's
 * back action steps back through WebView history before finishing, and release tears the WebView
 * down, so it must be the last call.
 */
package cn.norvavio.moffice.main.local.home.newui.theme.newtheme;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.moffice.main.local.home.newui.theme.ThemePageActivity;
import cn.norvavio.moffice.main.local.home.newui.theme.ThemeWebViewHolder;
import cn.norvavio.moffice.main.local.home.theme.ThemeManager;
import cn.norvavio.moffice.other.CustomDialog2;
import cn.norvavio.work.base.material.MaterialProgressBarCycle;
import cn.norvavio.moffice.other.StatusBarHelper;
import cn.norvavio.moffice.res.R;

import java.util.HashMap;

/**
 * 
 * 皮肤商店显示类 使用WebView 进行皮肤展示
 *
 */
public class NewThemeShopFragment extends
        cn.norvavio.moffice.main.framework.AbstractPage {
    private View rootView;
    private ThemePageActivity themePageActivity;
    private WebView webView;
    private View errorPage;
    private MaterialProgressBarCycle progressBar;
    private String shopUrl;
    private String clickUrl;
    private ShopHelper shopHelper;
    private CustomDialog2.SimpleCustomDialog dialog;
    private View dialogView;
    private boolean dialogShown = false;
	private HashMap<String,String> titleMap = new HashMap<String, String>();

    // WebView 辅助类
    class ShopHelper extends
            ThemeWebViewHolder {
    }

    public NewThemeShopFragment(ThemePageActivity activity) {
        super(activity);
        themePageActivity = activity;
        // Requires the newthemeshop parameter to be present and on, because loadShopConfig returns
        // null otherwise.
        shopUrl = ThemeShopConfigLoader.loadShopConfig().url;
        Bundle extras = themePageActivity.getIntent().getExtras();
        if (extras != null) {
            clickUrl = extras.getString("click_url_key");
        }
    }

    /**
     * Each call inflates a fresh layout and dialog and replaces the dialog and dialogView fields.
     * The url loads in the dialog's own WebView, which is separate from the page's webView.
     */
    private void showThemeDialog(String title, String url,
            boolean showOnlineTheme) {
        dialog = new CustomDialog2.SimpleCustomDialog(themePageActivity,
                R.style.Dialog_Fullscreen_StatusBar_push_animations);
        dialogView = LayoutInflater.from(themePageActivity).inflate(
                R.layout.phone_public_new_theme_my_layout, null);

        dialog.setContentView(dialogView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The dialog's status bar is made transparent with dark mode off, and the title bar gets
        // status bar padding, so the title does not sit under the status bar.
        StatusBarHelper.setStatusBarTransparent(dialog.getWindow(), true);
        StatusBarHelper.setStatusBarDarkMode(dialog.getWindow(), false);
        StatusBarHelper.applyStatusBarPadding(dialogView.findViewById(R.id.normal_mode_title));
        ImageView imageView = (ImageView) dialogView
                .findViewById(R.id.title_bar_close);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
			public void onDismiss(DialogInterface dialog) {
            }
        });
        TextView textView = (TextView) dialogView
                .findViewById(R.id.title_bar_title);
        textView.setText(title);
        ThemeManager.applyTheme(themePageActivity,
                dialogView.findViewById(R.id.normal_mode_title));
        ((WebView) dialogView.findViewById(R.id.new_theme_webview)).loadUrl(url);

        dialog.resolveHost();
        dialog.show();
    }

    private void setupTitleBar() {
        themePageActivity.getTitleBar().setSecondText(R.string.new_thme_my);
        themePageActivity.getTitleBar().setSecondTextClickListener(true, new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                String text = (String) themePageActivity.getResources().getText(
                        R.string.new_theme_mytheme);
                showThemeDialog(
                        text,
                        "file:///android_asset/theme/html/view/index.html",
                        true);
            }
        });
        // Installed as the activity's back action. It goes back in page history when it can and
        // otherwise closes the activity. titleMap is keyed by URL, and a matching entry is removed
        // and shown as the title.
        themePageActivity.setPendingAction(new Runnable() {
            @Override
			public void run() {
                if (webView.canGoBack()) {
                    webView.goBack();
					String title = titleMap.remove(webView.getUrl());
					if (title != null) {
                        themePageActivity.getTitleBar().setTitleText(title);
					}
                } else {
                    themePageActivity.finish();
                }
            }
        });
    }

    private void setupKeyListener() {
        // While the error page has focus it consumes every key event; only a released back key
        // acts, and it finishes the activity.
        errorPage.setOnKeyListener(new View.OnKeyListener() {
            @Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    themePageActivity.finish();
                }
                return true;
            }
        });
    }

	public void onConfigurationChanged(Configuration newConfig) {
        // Calls the loaded page's switchScreen JavaScript function on every configuration change.
        webView.loadUrl("javascript:switchScreen(' ')");
    }

    @Override
	public int getTitleResId() {
       
        // Returning 0 supplies no title resource.
        return 0;
    }

    @Override
	public View createView() {

        rootView = LayoutInflater.from(themePageActivity).inflate(
                R.layout.new_theme_shop_layout, null);

        webView = (WebView) rootView.findViewById(R.id.new_theme_webview);
        errorPage = rootView.findViewById(R.id.error_page);
        progressBar = (MaterialProgressBarCycle)rootView.findViewById(R.id.theme_progressbar);

        setupTitleBar();
        setupKeyListener();
        // clickUrl is set only when the intent extras carry it, and an empty value falls back to
        // shopUrl.
        if (!TextUtils.isEmpty(clickUrl)) {
            webView.loadUrl(clickUrl);
        } else {
            webView.loadUrl(shopUrl);
        }
        return rootView;
    }

    public void onHide() {
       
    }

    public void release() {
        // Passing false clears the in-memory cache but keeps the disk cache files. Afterwards
        // webView is null, so the back action, onConfigurationChanged and a second release would
        // throw.
        webView.clearCache(false);
        webView.removeAllViews();
        webView = null;
        if (shopHelper != null) {
            shopHelper.releaseWebViews();
        }
    }
}
