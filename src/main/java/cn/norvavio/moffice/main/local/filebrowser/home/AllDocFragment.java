/*
 * Runs the all-documents screen of the file browser: a pager of file list views, one per tab, with
 * a search bar above them. Setup wires helper controllers in initListeners, then initFooter builds
 * the tabs and list views once, and the tab scroll bar is attached to the navigation bar. Most
 * setters apply a single display flag to every view in fileListViews. The starting tab comes from
 * an intent extra that the constructor stores in FileBrowserStore; refreshCurrentList and
 * onPageChanged map it through getSortIndex so the pager, the tab bar and the page notification
 * move together.
 */
package cn.norvavio.moffice.main.local.filebrowser.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.norvavio.moffice.main.common.progress.ProgressManager;
import cn.norvavio.moffice.main.local.filebrowser.dao.FileBrowserStore;
import cn.norvavio.moffice.main.local.filebrowser.operator.scan.ScanCache;
import cn.norvavio.moffice.main.local.filebrowser.operator.seek.BrowserFinder;
import cn.norvavio.moffice.main.local.filebrowser.operator.seek.IFinder;
import cn.norvavio.moffice.main.local.filebrowser.search.ActionGuard;
import cn.norvavio.moffice.main.local.filebrowser.search.FileListBinder;
import cn.norvavio.moffice.main.local.filebrowser.search.FileListLoader;
import cn.norvavio.moffice.main.local.filebrowser.search.PagerController;
import cn.norvavio.moffice.main.local.filebrowser.search.SearchBarAnimator;
import cn.norvavio.moffice.main.local.filebrowser.search.SearchController;
import cn.norvavio.moffice.main.local.filebrowser.search.SelectionActions;
import cn.norvavio.moffice.main.local.filebrowser.search.ToolbarController;
import cn.norvavio.moffice.other.KCustomFileListView;
import cn.norvavio.moffice.other.StatusBarHelper;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.res.R;
import cn.norvavio.work.base.util.KeyboardUtils;

import java.util.ArrayList;

public class AllDocFragment extends BaseFileBrowser {
    /**
     * When true, refreshCurrentList defers the tab switch by posting it to the root view instead
     * of applying it at once; the constructor sets it.
     */
    private boolean needsRefresh;

    /**
     * Tab index last computed by refreshCurrentList; kept in a field so the posted runnable reads
     * the value computed just before posting.
     */
    private int fileType = 3;

    /**
     * Reads the enter-search flag from the activity intent and removes it, so a later call sees no
     * flag and returns false; any exception, such as a missing activity or intent, also yields
     * false.
     */
    private boolean consumeSearchModeExtra() {
        boolean enter = false;
        try {
            Bundle b = this.getActivity().getIntent().getExtras();
            if (b != null && b.containsKey("ACTIVITY_ALLDOC_ENTER_SEARCH_MODE")) {
                enter = b.getBoolean("ACTIVITY_ALLDOC_ENTER_SEARCH_MODE");
                this.getActivity().getIntent().removeExtra("ACTIVITY_ALLDOC_ENTER_SEARCH_MODE");
            }
        } catch (Exception e) {
            enter = false;
        }

        return enter;
    }

    private void addHeaderView() {
        this.getNavigationBar().addView(this.pendingPanel.getScrollBar());
    }

    /**
     * Moves the pager without animation, selects the same tab in the scroll bar, then notifies
     * that page is shown, so all three stay on one index.
     */
    private void applySortMode(int type) {
        this.pendingPanel.getPager().setCurrentItem(type, false);
        this.pendingPanel.getScrollBar().selectTab(type);
        this.pendingPanel.notifyPageShown(type);
    }

    @Override
    public BaseFileBrowser setSortMode(int sortFlag) {
        int count = this.fileListViews.size();
        for (int i = 0; i < count; i++) {
            KCustomFileListView view = this.fileListViews.get(i);
            view.setSortFlag(sortFlag);
        }
        return this;
    }

    @Override
    public BaseFileBrowser setSearchVisible2(boolean goToRoot) {
        if (this.getSearchBar().getVisibility() != visibilityOf(goToRoot)) {
            this.panelController.onStateChanged(!goToRoot);
            this.getSearchBar().setVisibility(visibilityOf(goToRoot));
            // For page type 8 the title bar takes the opposite visibility and the search text
            // watcher is attached; other types animate the bar through transitionHelper.
            if (this.getPathController().getCurrentFragment().getType() == 8) {
                this.getHomeTitleBar().setVisibility(visibilityOf(!goToRoot));
                this.getSearchInput().addTextChangedListener(this.getSearchTextWatcher());
            } else {
                this.transitionHelper.slideSearchBar(goToRoot);
            }

            // Pull-to-refresh is re-evaluated after each change because canPullToRefresh may
            // depend on the search state.
            this.getFileListView().setPullToRefreshEnabled(this.canPullToRefresh());
        }
        return this;
    }

    @Override
    public void updatePathGallery(FileItem item) {
        PathGalleryUtils.setPath(this.pathGallery, this.getPathController().getCurrentPath(), this.getPathController().getCurrentTitle());
    }

    @Override
    public BaseFileBrowser setTitleVisible3(boolean isVisible) {
        this.getBackHomeCloseButton().setVisibility(View.GONE);
        return this;
    }

    @Override
    public void onPageChanged(int position) {
        super.onPageChanged(position);
        this.applySortMode(this.getSortIndex(FileBrowserStore.getLastSelectedType()));
    }

    @Override
    public BaseFileBrowser setNavVisible(boolean value) {
        int count = this.fileListViews.size();
        for (int i = 0; i < count; i++) {
            KCustomFileListView view = this.fileListViews.get(i);
            view.setFileItemSizeVisibility(value);
        }
        return this;
    }

    @Override
    public void setViewMode(int mode) {
        pageSize = mode;
    }


    @Override
    public BaseFileBrowser setSearchBarVisible(boolean value) {
        int count = this.fileListViews.size();
        for (int i = 0; i < count; i++) {
            KCustomFileListView view = this.fileListViews.get(i);
            view.setFileItemDateVisibility(value);
        }
        return this;
    }

    @Override
    public FileBrowserView setSortFlag(int sortFlag) {
        return this.setSortMode(sortFlag);
    }

    @Override
    public View createView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.public_filebrowser, null);
            rootView = StatusBarHelper.wrapInSystemWindowLayout(rootView);
        }
        return rootView;
    }

    @Override
    public BaseFileBrowser setBottomPanelVisible(boolean value) {
        int count = this.fileListViews.size();
        for (int i = 0; i < count; i++) {
            KCustomFileListView view = this.fileListViews.get(i);
            view.setFileItemPropertyButtonEnabled(value);
        }
        return this;
    }

    @Override
    public BaseFileBrowser setPathVisible(boolean value) {
        int count = this.fileListViews.size();
        for (int i = 0; i < count; i++) {
            KCustomFileListView view = this.fileListViews.get(i);
            view.setFileItemCheckBoxEnabled(value);
        }

        // fileListView is the first element of fileListViews after initFooter, so it is updated
        // here as well.
        this.fileListView.setFileItemCheckBoxEnabled(value);
        return this;
    }


    @Override
    protected void initPathController() {

        if (consumeSearchModeExtra()) {
            this.setSearchMode(true);
            this.setIgnoreTextChange(false);
            showSearchHistory();
            this.finderProvider.delayedRefresh();
        } else {
            super.initPathController();
        }
    }

    @Override
    public BaseFileBrowser setDeleteVisible(boolean value) {
        int count = this.fileListViews.size();
        for (int i = 0; i < count; i++) {
            KCustomFileListView view = this.fileListViews.get(i);
            view.setFileItemClickable(value);
        }
        return this;
    }

    @Override
    protected void initSearchBarViews() {
        rootView.findViewById(R.id.search_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(v);
                IFinder.Listener listener = getPathController().getFinder();
                // A search that is still loading is stopped and the list is refreshed instead of leaving search.
                if (listener != null && listener instanceof FileListLoader && ((FileListLoader) listener).loadState == 1) {
                    ((FileListLoader) listener).loadState = 0;
                    ((FileListLoader) listener).hasLoadedMore = true;
                    ((FileListLoader) listener).resetLoadLimit();
                    ((FileListLoader) listener).markFinished();
                    // After the loader is reset, paging stops, progress is shown, every cached
                    // scan is marked dirty and an OnFresh request with the cache flags asks the
                    // finder to scan again.
                    getFileListView().disableLoadMore();
                    ProgressManager.showProgress(activity);
                    ScanCache.getInstance().markAllDirty();
                    BrowserFinder.getInstance()
                            .sendProgress(IFinder.SeekType.OnFresh, ScanCache.getInstance().getFlags());
                } else {
                    // Otherwise the search is left: the view mode is restored and any loader is
                    // marked finished.
                    getPathController().updateViewMode();
                    if (listener != null && listener instanceof FileListLoader) {
                        ((FileListLoader) listener).markFinished();
                    }

                    // Page type 8 has no list to return to, so the activity is closed.
                    if (getPathController().getCurrentFragment().getType() == 8) {
                        activity.finish();
                    }
                }
            }
        });
    }

    @Override
    public BaseFileBrowser setForegroundVisible(boolean value) {
        int count = this.fileListViews.size();
        for (int i = 0; i < count; i++) {
            KCustomFileListView view = this.fileListViews.get(i);
            view.setThumbtackCheckBoxEnabled(value);
        }
        return this;
    }

    @Override
    public void refreshCurrentList() {

        fileType = this.getSortIndex(FileBrowserStore.getLastSelectedType());

        if (needsRefresh) {
            // Posting runs applySortMode after the messages already queued on the UI thread.
            this.createView().post(new Runnable() {
                @Override
                public void run() {
                    applySortMode(fileType);
                }

            });
            needsRefresh = true;
        } else {
            applySortMode(fileType);
        }
    }

    @Override
    public FileBrowserView setFilterShown(boolean IsFilterOpen) {
        this.getSearchButton().setVisibility(visibilityOf(IsFilterOpen));
        return this;
    }

    @Override
    protected void initListeners() {
        this.transitionHelper = new SearchBarAnimator(this);
        this.panelController = new ActionGuard(this);
        this.finderProvider = new SearchController(this);
        this.sortListenerFactory = new ToolbarController(this);
        this.selectionActions = new SelectionActions(this);
        this.pendingPanel = new PagerController(this);
        this.selectionManager = new FileListBinder(this);
    }

    @Override
    public FileBrowserView setNavigationShown(boolean value) {
        this.getMoreButton().setVisibility(visibilityOf(value));
        return this;
    }

    @Override
    protected void initData() {
        this.closeListener = new FinishClickListener();
        this.historyListener = new CancelClickListener();
    }

    @Override
    public View getContentView() {

        View contentView = this.getRootView();
        this.initFooter();
        this.addHeaderView();
        this.getUpDirImageView();
        this.getBackHomeCloseButton();
        this.getDeleteButton();
        this.getCurDirView();
        this.getSearchButton();
        this.getMoreButton();
        this.getMoreMenu();

        return contentView;
    }

    @Override
    public FileBrowserView setSearchEnabled(boolean goToRoot) {
        return this.setSearchVisible2(goToRoot);
    }

    @Override
    public FileBrowserView setFileItemShown(boolean isShown) {
        return this.setDeleteVisible(isShown);
    }

    @Override
    protected void initAdapters() {
        this.getCurDirView().setText(this.getActivity().getString(R.string.documentmanager_open_alldocuments));
    }

    @Override
    public FileBrowserView setPropertyShown(boolean isShown) {
        return this.setBottomPanelVisible(isShown);
    }

    @Override
    protected void initFooter() {
        if (this.fileListViews == null) {
            this.fileListViews = new ArrayList<>();
            this.fileItemGroups = new ArrayList<>();
            this.pendingPanel.initTabs();
            this.pendingPanel.setupPager();
            // Requires initTabs or setupPager to have added at least one view to fileListViews, or
            // get(0) throws.
            this.fileListView = this.fileListViews.get(0);

        }
    }

    public ImageView getUpDirImageView() {
        // Looks up the view and binds its click listener only on the first call.
        if (this.imageView == null) {
            this.imageView = (ImageView) this.rootView.findViewById(R.id.up_dir);
            this.imageView.setOnClickListener(this.closeListener);
        }
        return this.imageView;
    }

    @Override
    public FileBrowserView setThumbtackVisible(boolean IsVisible) {
        return this.setForegroundVisible(IsVisible);
    }

    @Override
    public FileBrowserView setFileSizeEnabled(boolean IsEnabled) {
        return this.setNavVisible(IsEnabled);
    }

    public AllDocFragment(Activity activity) {
        // Page type 11 matches getPageType.
        super(activity, 11);
        // Without the extra the type defaults to 3; storing it lets getSortIndex pick the starting
        // tab later.
        int sortFlag = activity.getIntent().getIntExtra("ACTIVITY_ALLDOC_FILE_TYPE", 3);
        FileBrowserStore.setLastSelectedType(sortFlag);
        this.needsRefresh = true;
        this.loaded = true;
    }

    public void navigateUp() {
        this.getPathController().refreshList();
    }

    @Override
    public int getPageType() {
        return 11;
    }

    @Override
    public FileBrowserView setFileDateEnabled(boolean IsEnabled) {
        return this.setSearchBarVisible(IsEnabled);
    }

    @Override
    public FileBrowserView setCheckBoxVisible(boolean IsVisible) {
        return this.setPathVisible(IsVisible);
    }

    @Override
    public void onRefresh() {
        KCustomFileListView view;
        int count = this.getFileListViews().size();
        for (int i = 0; i < count; i++) {
            view = this.getFileListViews().get(i);
            view.notifyAdapterChanged();
        }
    }

    @Override
    public FileBrowserView setBottomBarShown(boolean goToRoot) {
        return this.setTitleVisible3(goToRoot);
    }
}
