/*
 * Builds the phone home screen and hosts one content section at a time inside a container. The
 * section is chosen from isRoaming and cached by name, so each section is built only once. The
 * constructor builds the views before it registers events, so by the time refreshPage can run, the
 * title bar controller and the container already exist. A homepage_refresh event calls
 * refreshPage, which redraws the title bar, reselects and refreshes the section, re-shows the
 * floating action button and sets up the bottom toolbar. destroyPage and exitPage call the current
 * section directly; the constructor has always set one by then.
 */
package cn.norvavio.moffice.main.local.home.panel;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norvavio.moffice.main.ActivityStateManager;
import cn.norvavio.moffice.main.AppExitHelper;
import cn.norvavio.moffice.main.common.CommonStartHelper;
import cn.norvavio.moffice.main.framework.AbstractPage;
import cn.norvavio.moffice.main.framework.eventcenter.EventCenter;
import cn.norvavio.moffice.main.framework.eventcenter.EventName;
import cn.norvavio.moffice.main.local.home.HomeStartState;
import cn.norvavio.moffice.other.floatingview.FloatingViewManager;
import cn.norvavio.moffice.other.hometoolbar.PhoneHomeBottomToolbar;
import cn.norvavio.moffice.res.R;
import cn.norvavio.moffice.util.FloatingActionButtonModel;

import java.util.HashMap;

public class HomePage extends AbstractPage {
    private LayoutInflater inflater;
    private View rootView;
    private ViewGroup contentContainer;
    /**
     * Section whose view is attached to contentContainer. showSection sets it, and it is non-null
     * once the constructor returns.
     */
    private HomeSection currentSection;
    /**
     * Maps "recents" or "roaming" to a built section, so switching back reuses the same instance
     * and its view instead of building a new one.
     */
    private HashMap<String, HomeSection> sectionCache;
    private TitleBarController titleBarController;
    /**
     * Starts at FIRST_START. Inside this class, only exitPage (setting EXITING) and setStartState
     * change it.
     */
    private HomeStartState startState = HomeStartState.FIRST_START;
    /**
     * Held in a field so that one listener instance is registered. The event arguments and result
     * array are ignored.
     */
    private EventCenter.Listener refreshListener = new EventCenter.Listener() {
        @Override
        public void onEvent(Object[] args, Object[] result) {
            HomePage.this.refreshPage();
        }
    };
    private FloatingActionButtonModel floatingButtonModel;
    private PhoneHomeBottomToolbar bottomToolbar;

    public HomePage(Activity activity) {
        super(activity);
        // Paired with ActivityStateManager.clearActive in destroyPage.
        ActivityStateManager.beginActivity(activity);
        this.inflater = LayoutInflater.from(activity);
        this.sectionCache = new HashMap<>();
        initViews();
        registerEvents();
    }

    /**
     * Always false here, so selectSection always settles on the recents section.
     */
    public boolean isRoaming() {
        return false;
    }

    /**
     * The container is emptied first, so only one section view is attached at a time. For a name
     * the cache lacks that is neither "recents" nor "roaming", no section is built, and the
     * existing currentSection is stored under that name.
     */
    private void showSection(ViewGroup container, String name) {
        container.removeAllViews();
        if (!this.sectionCache.containsKey(name)) {
            if ("recents".equals(name)) {
                currentSection = new RecentsSection(activity);
            } else if ("roaming".equals(name)) {
                currentSection = new RoamingSection(activity);
            }
            this.sectionCache.put(name, currentSection);
        }
        // Read back from the cache, so the newly built path and the cached path both end with the
        // same currentSection.
        currentSection = this.sectionCache.get(name);
        container.addView(currentSection.getView());
    }

    /**
     * On the first call it picks a section purely from isRoaming. After that it switches only when
     * the type of the current section disagrees with isRoaming. Example: the current section is a
     * RecentsSection and isRoaming is false, so neither branch runs and the attached view stays as
     * it is.
     */
    private void selectSection(ViewGroup container) {
        boolean toRoaming = isRoaming();
        if (currentSection == null) {
            if (toRoaming) {
                showSection(container, "roaming");
                return;
            } else {
                showSection(container, "recents");
                return;
            }
        }
        if (toRoaming && (currentSection instanceof RecentsSection)) {
            showSection(container, "roaming");
        }
        if (!toRoaming && (currentSection instanceof RoamingSection)) {
            showSection(container, "recents");
        }
    }

    /**
     * The order matters: the title bar views are bound before refreshTitleBar applies the theme to
     * them, and the content container is found before selectSection fills it.
     */
    private void initViews() {
        // Inflated with a null parent, so the root's own layout_ attributes take effect only when
        // whoever receives createView's result attaches it.
        rootView = this.inflater.inflate(R.layout.phone_home_main, null);
        titleBarController = new TitleBarController();
        titleBarController.bindViews(getActivity(), rootView);
        titleBarController.refreshTitleBar();
        contentContainer = (ViewGroup) rootView.findViewById(R.id.phone_home_main_content);
        selectSection(contentContainer);
        setupExtras();
    }

    private void registerEvents() {
        // Pairs with destroyPage, which unregisters both event names.
        EventCenter.getInstance().register(EventName.homepage_refresh, refreshListener);
        EventCenter.getInstance().register(EventName.home_show_roaming_reload_tips, new EventCenter.Listener() {
            @Override
            public void onEvent(Object[] args, Object[] result) {}
        });
    }

    private void setupExtras() {}

    /**
     * Only the section on screen is told about the new configuration. Cached sections that are not
     * shown do not receive it.
     */
    public void onConfigurationChanged(Configuration config) {
        if (currentSection != null) {
            currentSection.onConfigurationChanged(config);
        }
    }

    public void setStartState(HomeStartState state) {
        this.startState = state;
    }

    public HomeStartState getStartState() {
        return this.startState;
    }

    /**
     * If collapseIfExpanded returns true, nothing else happens and the callback is not run.
     * Otherwise the page is exited and then the callback, which may be null, runs inside the
     * runnable handed to AppExitHelper.exitAppThen.
     */
    public void runAfterFloatingHidden(final Runnable callback) {
        if (!getFloatingButtonModel().collapseIfExpanded()) {
            Runnable exitRunnable = new Runnable() {
                @Override
                public void run() {
                    HomePage.this.exitPage();
                    if (callback != null) {
                        callback.run();
                    }
                }
            };
            AppExitHelper.exitAppThen(getActivity(), exitRunnable);
        }
    }

    /**
     * Created lazily on first use and attached to rootView, so the root of phone_home_main must be
     * a ViewGroup.
     */
    private FloatingActionButtonModel getFloatingButtonModel() {
        if (floatingButtonModel == null) {
            floatingButtonModel = FloatingActionButtonModel.create(getActivity(), (ViewGroup) rootView);
        }
        return floatingButtonModel;
    }

    /**
     * Returns 0, meaning no title resource. createView hands back the same pre-built rootView on
     * every call.
     */
    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public View createView() {
        return rootView;
    }

    public void refreshPage() {
        titleBarController.refreshTitleBar();
        titleBarController.updateAvatarVisibility();
        selectSection(contentContainer);
        // currentSection is non-null here, because selectSection has already run at least once in
        // the constructor.
        currentSection.onRefresh();

        // Called only for its side effect: it guarantees the field used on the next lines is
        // non-null.
        getFloatingButtonModel();
        // The button is detached on every refresh and shown again only when the start-state check
        // passes.
        floatingButtonModel.detach();
        FloatingViewManager.getInstance(activity).show();
        if (CommonStartHelper.checkStartState(activity, true)) {
            floatingButtonModel.show();
        }
        // The toolbar is built on the first refresh after construction or after destroyPage. Later
        // refreshes reuse it and only call init again.
        if (bottomToolbar == null) {
            bottomToolbar = new PhoneHomeBottomToolbar(activity, this.contentContainer, new PhoneHomeBottomToolbar.ToolbarCallback() {
                @Override
                public void onRefresh() {
                    HomePage.this.bottomToolbar.rebuildToolbar();
                }

                @Override
                public void onVisibilityChanged(Boolean visible) {
                    // Only Resources.NotFoundException from the dimension lookup is caught. In
                    // that case the floating button margin has already been updated, but the
                    // section view keeps its old layout params.
                    try {
                        if (visible) {
                            floatingButtonModel.updateBottomMargin(true);
                        } else {
                            floatingButtonModel.updateBottomMargin(false);
                        }
                        FrameLayout.LayoutParams params =
                                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        // Example: when the toolbar is visible, the bottom margin is the toolbar
                        // height dimension truncated to an int, so the section ends above the
                        // toolbar. When it is hidden, the margin is 0 and the section fills the
                        // container.
                        params.bottomMargin = (visible ? (int) contentContainer.getResources().
                                getDimension(R.dimen.phone_public_home_bottom_toolbar_height) : 0);
                        // The section view's params are replaced with FrameLayout params that
                        // match the parent in both directions, which treats the container as a
                        // FrameLayout.
                        currentSection.getView().setLayoutParams(params);
                        currentSection.getView().requestLayout();
                        currentSection.getView().invalidate();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        bottomToolbar.init();
    }

    public void resumePage() {
        if (currentSection != null) {
            currentSection.onResume();
        }
    }

    /**
     * floatingButtonModel and bottomToolbar are nulled, so a later refreshPage builds them again.
     * sectionCache is not cleared.
     */
    public void destroyPage() {
        FloatingViewManager.getInstance(activity).destroy();
        ActivityStateManager.clearActive();
        currentSection.onDestroy();
        floatingButtonModel = null;
        bottomToolbar = null;
        EventCenter.getInstance().unregister(EventName.homepage_refresh, null);
        EventCenter.getInstance().unregister(EventName.home_show_roaming_reload_tips, null);
    }

    /**
     * Run from the exit runnable in runAfterFloatingHidden. It pauses the current section and
     * marks the page as EXITING.
     */
    public void exitPage() {
        currentSection.onPause();
        setStartState(HomeStartState.EXITING);
    }
}
