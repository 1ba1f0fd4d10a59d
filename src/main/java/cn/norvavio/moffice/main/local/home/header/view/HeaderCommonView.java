/*
 * Inflates the home header layout and wires its sections: an open-document entry, a star section,
 * a find-new entry with a localized title, a banner container and a plugin slot. The constructor
 * inflates the layout once and calls the lazy getters, which look up child views in headerView and
 * attach click handlers only on their first call. registerPlugin binds a HeaderStubView under the
 * home-header service name when the plugin framework is ready. unregisterPlugin removes that
 * binding under the same readiness and name checks.
 */
package cn.norvavio.moffice.main.local.home.header.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.moffice.main.common.ActivityLauncher;
import cn.norvavio.moffice.other.Define;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.StatBroadcaster;
import cn.norvavio.moffice.other.UILanguage;
import cn.norvavio.work.base.contacts.common.widgets.RoundImageView;
import cn.norvavio.moffice.other.common.ThemeUtils;
import cn.norvavio.moffice.other.find.FindTipsManager;
import cn.norvavio.moffice.other.service.PluginLoader;
import cn.norvavio.moffice.other.service.ServiceRegistration;
import cn.norvavio.moffice.other.service.ServiceStub;
import cn.norvavio.moffice.other.service.StatsServiceClient;

public class HeaderCommonView {
    private static final String[] TIP_FIELDS = new String[]{"tips", "icon"};
    private static String TAG = "HeaderCommonView";
    private Context context;
    private ViewGroup openDocumentLayout;
    private View findNewLayout;
    private View findNewDivide;
    private View starDivide;
    private RoundImageView findRightIcon;
    private FrameLayout findRightLayout;
    private ImageView findNewRedIcon;
    private View headerView;
    private TextView findNewTitle;
    private TextView findNewText;
    private ViewGroup starLayout;
    private TextView starCount;
    private LinearLayout pluginStubView;
    private LinearLayout popularizeContainer;
    private ServiceRegistration pluginService;
    private HeaderStubView pluginHolder;
    private Handler handler = new Handler();

    public HeaderCommonView(Context context) {
        this.context = context;
        // Inflated with a null parent, so the view is unattached until HeaderPluginHolder adds it
        // to its LinearLayout.
        this.headerView = LayoutInflater.from(context).inflate(cn.norvavio.moffice.res.R.layout.new_home_page_list_view_header, null);
        // Calling the getters here does the view lookups and attaches the click listeners once, at
        // construction.
        getOpenDocumentLayout();
        getStarLayout();
        getFindNewLayout();
    }

    /**
     * ThemeUtils.parseTips(key) returns an array of tips. The first entry is shown when the UI
     * language is Chinese and the second otherwise. A null result or one with fewer than two
     * entries leaves the text view unchanged.
     */
    private void setTitleText(String key, final TextView textView) {
        String[] tips = ThemeUtils.parseTips(key);
        if (tips != null && tips.length > 1) {
            if (UILanguage.UILanguage_chinese == Define.uiLanguage) {
                textView.setText(tips[0]);
            } else {
                textView.setText(tips[1]);
            }
        }
    }

    private ViewGroup getOpenDocumentLayout() {
        if (this.openDocumentLayout == null) {
            this.openDocumentLayout = (ViewGroup) this.headerView.findViewById(cn.norvavio.moffice.res.R.id.open_document_layout);
            // Tapping the open-document entry launches the open activity from the view's own
            // context.
            this.openDocumentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityLauncher.startOpenActivity(view.getContext());
                }
            });
        }
        return this.openDocumentLayout;
    }

    private View getFindNewLayout() {
        if (this.findNewLayout == null) {
            this.findNewLayout = this.headerView.findViewById(cn.norvavio.moffice.res.R.id.find_new_layout);
            this.findNewTitle = (TextView) this.headerView.findViewById(cn.norvavio.moffice.res.R.id.find_new_layout_title);
            this.findNewText = (TextView) this.headerView.findViewById(cn.norvavio.moffice.res.R.id.find_new_layout_text);
            // These three lookups search inside findNewLayout rather than the whole header.
            this.findNewRedIcon = (ImageView) this.findNewLayout.findViewById(cn.norvavio.moffice.res.R.id.image_findnew_red_icon);
            this.findRightIcon = (RoundImageView) this.findNewLayout.findViewById(cn.norvavio.moffice.res.R.id.image_find_right_icon);
            this.findRightLayout = (FrameLayout) this.findNewLayout.findViewById(cn.norvavio.moffice.res.R.id.find_right_layout);
            this.findNewDivide = this.headerView.findViewById(cn.norvavio.moffice.res.R.id.find_new_layout_divide);
            this.findNewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the find entry asks FindTipsManager to show its push content.
                    FindTipsManager.getInstance(HeaderCommonView.this.context).showPush();
                }
            });
            // If the application reports itself in the foreground when this runs, the find entry
            // and its divider are hidden.
            if (OfficeApplication.getInstanceFromBase().isForeground()) {
                this.findNewLayout.setVisibility(View.GONE);
                this.findNewDivide.setVisibility(View.GONE);
            }
            setTitleText("en_find", this.findNewTitle);
        }
        return this.findNewLayout;
    }

    /**
     * Does nothing until the plugin framework is ready. After that it fills in the stub view and
     * the holder only if they are missing, so they survive repeated calls.
     */
    private void initPlugin() {
        if (PluginLoader.isFrameworkReady()) {
            if (this.pluginStubView == null) {
                this.pluginStubView = (LinearLayout) this.headerView.findViewById(cn.norvavio.moffice.res.R.id.new_home_page_stub_view);
            }
            if (this.pluginHolder == null) {
                this.pluginHolder = new HeaderStubView(this.pluginStubView);
            }
            // Register the header stub only when it is not registered yet
            if (this.pluginService == null || !this.pluginService.hasName("cn.norvavio.moffice.HOME_HEADER")) {
                // The returned registration is kept so unregisterPlugin can check for and remove
                // the same name. The statistics event is sent once per binding.
                this.pluginService = StatsServiceClient.getInstance().bindService("cn.norvavio.moffice.HOME_HEADER", this.pluginHolder);
                StatBroadcaster.sendEvent("public_plugin_home_register_ui_service");
            }
        }
    }

    private ViewGroup getStarLayout() {
        if (this.starLayout == null) {
            this.starLayout = (ViewGroup) this.headerView.findViewById(cn.norvavio.moffice.res.R.id.star_layout);
            this.starDivide = this.headerView.findViewById(cn.norvavio.moffice.res.R.id.star_layout_divide);
            this.starCount = (TextView) this.headerView.findViewById(cn.norvavio.moffice.res.R.id.star_count);
            this.starLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        return this.starLayout;
    }

    public View getView() {
        return this.headerView;
    }

    /**
     * Looked up on first request only. HeaderPluginHolder hands this container to its banner task.
     */
    public LinearLayout getPopularizeContainer() {
        if (this.popularizeContainer == null) {
            this.popularizeContainer = (LinearLayout) this.headerView.findViewById(cn.norvavio.moffice.res.R.id.popularize_container);
        }
        return this.popularizeContainer;
    }

    public void registerPlugin() {
        initPlugin();
    }

    /**
     * Does nothing when the framework is not ready or nothing is registered under the name.
     * pluginService is not cleared, so initPlugin's hasName check decides whether to bind again.
     */
    public void unregisterPlugin() {
        if (PluginLoader.isFrameworkReady() && this.pluginService != null && this.pluginService.hasName("cn.norvavio.moffice.HOME_HEADER")) {
            this.pluginService.unregister("cn.norvavio.moffice.HOME_HEADER");
        }
    }

    /**
     * Service stub bound under the home-header name. It holds the plugin slot LinearLayout from
     * the header layout.
     */
    public class HeaderStubView extends ServiceStub {
        private LinearLayout layout;

        public HeaderStubView(LinearLayout linearLayout) {
            this.layout = linearLayout;
        }
    }
}
