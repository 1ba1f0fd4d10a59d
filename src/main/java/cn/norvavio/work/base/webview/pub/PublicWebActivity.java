/*
 * Displays a launched URL in a WebView with a custom toolbar, back and close buttons and a "more"
 * menu. onCreate reads the URL and from_inner extras, builds views and clients, installs a session
 * cookie for inner pages, and loads the page with language and user-agent headers. For inner pages
 * the menu comes from page JavaScript through the bridge named "qing", which stores the entries
 * and asks for the options menu to be rebuilt; other pages get a fixed open-in-browser/cancel
 * menu. Menu picks run menuClickWithEventId in the page, and currentUrl tracks the last finished
 * page for the browser option.
 */
package cn.norvavio.work.base.webview.pub;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.base.BasePasscodeActivity;
import cn.norvavio.work.base.R;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.util.BrowserUtils;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.KeyboardUtils;
import cn.norvavio.work.base.util.StatusBarUtils;
import cn.norvavio.work.base.util.WebViewUtils;
import cn.norvavio.work.base.webview.CleanWebView;
import cn.norvavio.work.base.webview.WebViewConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public final class PublicWebActivity extends BasePasscodeActivity {
    private String intentUrl;
    /**
     * Comes from the launching intent and is also passed to ErrorWebViewClient as showErrorView,
     * so error placeholders appear only when it is false.
     */
    private boolean fromInner;

    private CleanWebView webView;
    /**
     * Starts as the launch URL, then follows each finished page; it is what the browser option
     * opens.
     */
    private String currentUrl;
    /**
     * For inner pages this stays null until page JavaScript supplies entries.
     */
    private List<Pair<String, String>> menuItems;

    public PublicWebActivity() {
        this.fromInner = false;
    }

    private void setupViews() {
        Toolbar toolbar = (Toolbar)this.findViewById(R.id.web_app_toolbar);
        this.setSupportActionBar(toolbar);
        this.webView = new CleanWebView((Context)this);
        WebViewUtils.setupWebView(this.webView);
        ViewGroup container = (ViewGroup)this.findViewById(R.id.layout_container);
        container.addView(this.webView);
        // Walks back through web history first and leaves the activity only when no history
        // remains.
        this.findViewById(R.id.web_app_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PublicWebActivity.this.webView.canGoBack()) {
                    PublicWebActivity.this.webView.goBack();
                } else {
                    KeyboardUtils.hideKeyboard(PublicWebActivity.this.getCurrentFocus());
                    PublicWebActivity.this.onBackPressed();
                }

            }
        });
        TextView webAppTitle = (TextView)this.findViewById(R.id.web_app_title);
        ImageView webAppClose = (ImageView)this.findViewById(R.id.web_app_close);
        // Leaves the activity whatever the history; its visibility is toggled through
        // titleBarHolder.
        webAppClose.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                KeyboardUtils.hideKeyboard(PublicWebActivity.this.getCurrentFocus());
                PublicWebActivity.this.finish();
            }
        });
        // Shared by both clients, so page-finished and title-received events update the same title
        // and close button.
        final TitleBarHolder titleBarHolder = new TitleBarHolder(webAppTitle, webAppClose);
        // fromInner must already be read from the intent here; onCreate does that before calling
        // setupViews.
        this.webView.setWebViewClient(new ErrorWebViewClient(this, this.fromInner, titleBarHolder) {
            @Override
            protected void onPageLoaded(WebView view, String url) {
                PublicWebActivity.this.setCurrentUrl(url);
            }
        });
        this.webView.setWebChromeClient(new WebViewChromeClient(this, titleBarHolder));
        // Registered under the JavaScript name "qing", so page code calls
        // qing.navigationBarMenusCallback with its JSON.
        this.webView.addJavascriptInterface(new JsBridge(new MenuCallback() {
            @Override
            public void onMenusReceived(List<Pair<String, String>> menus) {
                PublicWebActivity.this.menuItems = menus;
                // Makes onCreateOptionsMenu run again, which rebuilds the buttons from the new
                // list.
                android.support.v4.app.ActivityCompat.invalidateOptionsMenu(PublicWebActivity.this);
            }
        }), "qing");
    }

    /**
     * The extra keys must match the ones onCreate reads.
     */
    public static void launch(Context context, String url, boolean fromInner) {
        Intent intent = new Intent(context, PublicWebActivity.class);
        intent.putExtra("INTENT_URL", url);
        intent.putExtra("from_inner", fromInner);
        context.startActivity(intent);
    }

    /**
     * Overwrites menuItems with two fixed entries each time the options menu is created, so
     * entries sent by page JavaScript are replaced on pages that are not inner.
     */
    private void initMenuItems(ImageView moreButton, TextView holderText) {
        holderText.setVisibility(View.GONE);
        moreButton.setVisibility(View.VISIBLE);
        menuItems = new ArrayList<Pair<String, String>>();
        menuItems.add(new Pair<String, String>(this.getString(R.string.webview_open_with_browser), "browser"));
        menuItems.add(new Pair<String, String>(this.getString(R.string.public_cancel), "cancel"));

        moreButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                final BottomMenuDialog dialog = new BottomMenuDialog(PublicWebActivity.this, PublicWebActivity.this.menuItems);
                dialog.setOnMenuClickListener(new BottomMenuDialog.OnMenuClickListener() {
                    @Override
                    public void onMenuClick(String menuId) {
                        // Opens the page last reported finished, or the launch URL, outside the
                        // app.
                        if("browser".equals(menuId)) {
                            BrowserUtils.openInBrowser(PublicWebActivity.this, PublicWebActivity.this.currentUrl);
                            dialog.dismiss();
                        }

                        if("cancel".equals(menuId)) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Clears session cookies, sets a cookie holding the session token for the URL, scoped to the
     * domain from company settings, and flushes it. createInstance must come first because
     * CookieSyncManager.getInstance throws without it.
     */
    private void syncCookies(String url) {
        CookieSyncManager.createInstance(this.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        String domain = CompanySettingsUtils.getInstance().getSocketUrl();
        String cookieValue = String.format(Locale.US, "wps_sid=%s; domain=%s;path=/", new Object[]{SessionStorage.getSession().token, domain});
        cookieManager.setCookie(url, cookieValue);
        CookieSyncManager.getInstance().sync();

    }

    private void updateMenu(ImageView moreButton, TextView holderText) {
        // A null list leaves both buttons as they are.
        if(this.menuItems != null) {
            // Exactly one entry becomes a text button that fires its id directly; zero or several
            // entries go through the more button, so an empty list opens an empty sheet.
            if(this.menuItems.size() == 1) {
                holderText.setText((CharSequence)this.menuItems.get(0).first);
                holderText.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onDebouncedClick(View view) {
                        PublicWebActivity.this.invokeMenuEvent((String)((Pair)PublicWebActivity.this.menuItems.get(0)).second);
                    }
                });
                moreButton.setVisibility(View.GONE);
                holderText.setVisibility(View.VISIBLE);
            } else {
                moreButton.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onDebouncedClick(View view) {
                        final BottomMenuDialog dialog = new BottomMenuDialog(PublicWebActivity.this, PublicWebActivity.this.menuItems);
                        dialog.setOnMenuClickListener(new BottomMenuDialog.OnMenuClickListener() {
                            @Override
                            public void onMenuClick(String menuId) {
                                PublicWebActivity.this.invokeMenuEvent(menuId);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });
                moreButton.setVisibility(View.VISIBLE);
                holderText.setVisibility(View.GONE);
            }
        }

    }

    private void setCurrentUrl(String url) {
        this.currentUrl = url;
    }

    private void invokeMenuEvent(String id) {
        if(this.webView != null) {
            // JSONObject.quote adds double quotes and escapes quotes and backslashes, making a
            // JavaScript string literal; % becomes %25 because javascript: URLs are
            // percent-decoded, so id 50%off becomes "50%25off" and runs as
            // menuClickWithEventId("50%off").
            String literal = JSONObject.quote(id).replace("%", "%25");
            this.webView.loadUrl(String.format(Locale.US, "javascript:menuClickWithEventId(%s)", new Object[]{literal}));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        this.intentUrl = intent.getStringExtra("INTENT_URL");
        this.fromInner = intent.getBooleanExtra("from_inner", false);
        this.setContentView(R.layout.official_account_layout);
        // setupViews reads fromInner, so the intent extras must be read first.
        this.setupViews();
        if(this.fromInner) {
            // Set before loadUrl so the first request already carries the cookie.
            this.syncCookies(this.intentUrl);
        }

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept-Language", WebViewConfig.getAcceptLanguage());
        headers.put("User-Agent", WebViewConfig.getUserAgent());
        // These headers go with this first request only.
        this.webView.loadUrl(this.intentUrl, headers);
        // Seeds currentUrl so the browser option works before the first page finishes.
        this.setCurrentUrl(this.intentUrl);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ImageView moreButton = (ImageView)this.findViewById(R.id.more_button);
        TextView holderText = (TextView)this.findViewById(R.id.holder_text);
        if(this.fromInner) {
            this.updateMenu(moreButton, holderText);
        } else {
            this.initMenuItems(moreButton, holderText);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops and clears the WebView and detaches it from its parent before destroy, since a
        // WebView should be out of the view hierarchy when destroyed.
        if(this.webView != null) {
            this.webView.stopLoading();
            this.webView.clearHistory();
            this.webView.clearCookies();
            ViewGroup parent = (ViewGroup)this.webView.getParent();
            if(parent != null) {
                parent.removeView(this.webView);
            }

            this.webView.removeAllViews();
            this.webView.destroy();
            // Nulled so later menu taps are skipped by invokeMenuEvent's null check.
            this.webView = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK; the back key steps back in web history when it can and
        // otherwise falls through to default back handling.
        if(4 == keyCode) {
            KeyboardUtils.hideKeyboard(this.getCurrentFocus());
            if(this.webView.canGoBack()) {
                this.webView.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * After the layout is set, tints the status bar with the theme's colorPrimary, falling back to
     * R.color.colorPrimary; any failure is only logged and the layout stays.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        TypedArray typedArray = null;

        try {
            typedArray = this.getTheme().obtainStyledAttributes(new int[]{R.attr.colorPrimary});
            StatusBarUtils.setStatusBarColor(this, typedArray.getColor(0, this.getResources().getColor(R.color.colorPrimary)));
        } catch (Exception e) {
            Log.e("PublicWebActivity", e.toString());
        } finally {
            if (typedArray != null) {
                // Recycled in finally so the TypedArray is released even when the color lookup
                // throws.
                typedArray.recycle();
            }

        }

    }
}
