/*
 * Hosts the find page in a title-bar activity. It works out a URL and title from the launching
 * intent and passes them to the FindWebView held by its FindManager. onCreate picks one of three
 * sources: an H5 launch with url, title and headline extras; a serialized PushBean whose URL gets
 * screen-size and ad parameters appended; or plain URL and title extras. A load starts only when
 * FindTipsManager does not already mark tips as showing, and that flag is set just before loading.
 * Back presses first step the WebView back, while resume and pause report page views and reading
 * time.
 */
package cn.norvavio.moffice.other.find;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.norvavio.moffice.main.common.viewcontrols.ViewTitleBar;
import cn.norvavio.moffice.main.framework.Page;
import cn.norvavio.moffice.main.framework.TitleBarActivity;
import cn.norvavio.moffice.other.Define;
import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.StatBroadcaster;
import cn.norvavio.moffice.other.StatusBarHelper;
import cn.norvavio.moffice.other.UILanguage;
import cn.norvavio.moffice.other.common.PushBean;
import cn.norvavio.moffice.other.common.ThemeUtils;
import cn.norvavio.moffice.other.constants.CommonConstants;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.moffice.res.R;
import cn.norvavio.moffice.util.AdPolicy;
import cn.norvavio.moffice.util.LogUtil;

public class PushTipsActivity extends TitleBarActivity {

    private String tag = "PushTipsWebActivity";
    private FindManager manager;

    private long resumeTime;
    boolean networkError = false;

    /**
     * Adds the screen size in density-independent units plus ad, content and crowd parameters. For
     * example, a 1080 by 1920 display at density 3.0 gives width=360.0 and height=640.0, because
     * the float keeps its trailing .0.
     */
    private String buildUrl(String str) {
        float density = DeviceUtil.getDensity(OfficeApplication.getInstanceFromBase());
        String str2 = "" + (((float) DeviceUtil.getDisplayWidth(OfficeApplication.getInstanceFromBase())) / density);
        String str3 = "" + (((float) DeviceUtil.getDisplayHeight(OfficeApplication.getInstanceFromBase())) / density);
        Uri.Builder buildUpon = Uri.parse(str).buildUpon();
        buildUpon.appendQueryParameter("width", str2);
        buildUpon.appendQueryParameter("height", str3);
        buildUpon.appendQueryParameter("find_ad_src", FindServerParams.getAdSource());
        buildUpon.appendQueryParameter("find_content_src", FindServerParams.getContentSource());
        buildUpon.appendQueryParameter("user_vip_menmberid", String.valueOf(AdPolicy.getAdCrowdId()));
        return buildUpon.toString();
    }

    @Override
    protected Page createPage() {
        // overrideEnterAnimation lazily creates and returns the FindManager, so this always yields
        // its single FindWebView.
        return overrideEnterAnimation().getView();
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.phone_title_view_layout);
        this.titleContainer = (FrameLayout) findViewById(R.id.view_title_lay);
        this.contentContainer = (FrameLayout) findViewById(R.id.content_lay);
        this.titleBar = (ViewTitleBar) findViewById(R.id.titlebar);
        try {
            this.page = createPage();
            // The shared layout may still belong to an earlier activity's container, and addView
            // rejects a view that already has a parent, so it is detached first.
            if (this.page.createView().getParent() != null) {
                overrideEnterAnimation().getView().detachView();
            }
            this.contentContainer.addView(this.page.createView());
        } catch (Exception e) {
            // The fallback repeats the detach and add, so the page can still be attached if the
            // first try failed part-way.
            e.printStackTrace();
            if (page.createView().getParent() != null) {
                overrideEnterAnimation().getView().detachView();
            }
            contentContainer.addView(page.createView());
        }
        this.getTitleBar().setTitleText(page.getTitle());
        this.getTitleBar().setIsNeedMultiDoc(!OfficeApplication.getInstanceFromBase().isForeground());
        this.getTitleBar().setCustomBackOpt(finishAction);
        this.refreshTitle();
        if (this.titleBar != null) {
            StatusBarHelper.applyStatusBarPadding(this.titleBar.getLayout());
        }
    }

    protected FindManager overrideEnterAnimation() {
        if (this.manager == null) {
            this.manager = new FindManager(this);
        }
        return this.manager;
    }

    @Override
    public void onBackPressed() {
        try {
            if (overrideEnterAnimation().getView().goBackIfPossible()) {
                return;
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            final PushBean pushBean;
            String loadUrl;
            String tip;
            final String remark;
            getTitleBar().setIsNeedMultiDoc(false);
            Intent intent = getIntent();
            boolean fromH5 = intent.getBooleanExtra("extra", false);
            if (fromH5) {
                loadUrl = intent.getStringExtra("url");
                if (!(loadUrl.startsWith("http://") || loadUrl.startsWith("https://"))) {
                    loadUrl = "http://" + loadUrl;
                }
                tip = intent.getStringExtra("title");
                remark = intent.getStringExtra("headline");
            } else {
                pushBean = (PushBean) intent.getSerializableExtra("EXPLORE_PUSH_KEY");
                if (pushBean != null) {
                    LogUtil.logWarn(tag, pushBean.toString());
                    overrideEnterAnimation().setPushBean(pushBean);
                    tip = OfficeApplication.getInstanceFromBase().getString(R.string.public_findnew);
                    // If parseTips returns at least two entries, the first is the title for a
                    // Chinese UI and the second for any other. Otherwise the default find title
                    // stays.
                    String[] parseTips = ThemeUtils.parseTips("en_find");
                    if (parseTips != null && parseTips.length > 1) {
                        if (UILanguage.UILanguage_chinese == Define.uiLanguage) {
                            tip = parseTips[0];
                        } else {
                            tip = parseTips[1];
                        }
                    }
                    remark = pushBean.remark.headline;
                    String outterLogo = pushBean.name;
                    loadUrl = buildUrl(pushBean.remark.netUrl);
                } else {
                    // Neither an H5 launch nor a push: the URL and title come straight from the
                    // intent extras.
                    loadUrl = intent.getStringExtra(CommonConstants.loadUrlKey);
                    tip = intent.getStringExtra(CommonConstants.titleKey);
                    networkError = false;
                }
            }
            getTitleBar().setTitleText(tip);
            // A share click only warns when offline; an online click does nothing here.
            getTitleBar().setShareClickListener(networkError, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ThemeUtils.isOnline(PushTipsActivity.this)) {
                        ToastUtil.showToastResWithDuration(PushTipsActivity.this, R.string.documentmanager_cloudfile_no_network, Toast.LENGTH_SHORT);
                    }
                }
            });
            LogUtil.logWarn(tag, loadUrl);
            if (!TextUtils.isEmpty(loadUrl)) {
                overrideEnterAnimation().getView().setExternalLinksOpen(true);
                overrideEnterAnimation().getView().setDownloadEnabled(true);
                // While the flag stays set, a new activity shows the shared, already loaded page
                // instead of loading again. The flag is set before loadUrl, so a second launch in
                // the meantime does not start a second load.
                if (!FindTipsManager.getInstance(this).isTipsShowing()) {
                    FindTipsManager.getInstance(this).setTipsShowing(true);
                    overrideEnterAnimation().getView().loadUrl(loadUrl);
                }
            }
        } catch (Exception e) {
            LogUtil.logErrorWithThrowable(tag, "load error ", e);
        }
        // Kept outside the try, so the title-bar back button routes through onBackPressed even
        // when setup failed.
        getTitleBar().setCustomBackOpt(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // release clears shared state only after an error. If release throws, the same reset
            // and flag clear are done here directly.
            overrideEnterAnimation().getView().release();
        } catch (Exception e) {
            FindWebView.reset();
            FindTipsManager.getInstance(this).setTipsShowing(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Reading time in whole seconds since the last onResume. For example, 65,400 ms
            // becomes "65" through integer division.
            StatBroadcaster.sendEventWithValue("public_find_readtime", String.valueOf((System.currentTimeMillis() - this.resumeTime) / 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumeTime = System.currentTimeMillis();
        try {
            // The page state is inferred from the current title text. A title equal to the
            // error-content text reports webPageError, the no-network text reports noNetworkError,
            // and anything else is a plain page view.
            String title = (String) getTitleBar().getTitle().getText();
            if (getResources().getString(R.string.public_error_content).equals(title)) {
                StatBroadcaster.sendEventWithValue("public_find_error_pageview", "webPageError");
            } else if (getResources().getString(R.string.documentmanager_cloudfile_no_network).equals(title)) {
                StatBroadcaster.sendEventWithValue("public_find_error_pageview", "noNetworkError");
            } else {
                StatBroadcaster.sendEvent("public_find_pageview");
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
