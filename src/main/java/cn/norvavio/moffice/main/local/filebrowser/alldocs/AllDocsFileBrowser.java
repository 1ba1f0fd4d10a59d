/*
 * Builds and drives an all-documents browser screen with several file list views, one per pager
 * page, created through the sort helper. createContentView builds the view tree lazily through
 * ensureRootView and then the list views, so the setters that touch split lines, the tips bar or
 * the lists depend on it having run first. Most FileBrowserView setters forward to a
 * BaseFileBrowser setter that applies one item option, such as size, date, checkbox or
 * clickability, to every list in fileListViews. refreshSortOrder ties the pager to the stored last
 * selected type. A path reported through onPathChanged is consumed by the next onItemClick, which
 * adds that file to the current search list.
 */
package cn.norvavio.moffice.main.local.filebrowser.alldocs;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.norvavio.moffice.main.local.filebrowser.dao.FileBrowserStore;
import cn.norvavio.moffice.main.local.filebrowser.home.FileBrowserView;
import cn.norvavio.moffice.main.local.filebrowser.model.FileAttribute;
import cn.norvavio.moffice.main.local.filebrowser.model.LocalFileNode;
import cn.norvavio.moffice.main.local.filebrowser.operator.LocalFileLoader;
import cn.norvavio.moffice.main.local.filebrowser.panel.FileListPager;
import cn.norvavio.moffice.main.local.filebrowser.panel.ItemSelectionBinder;
import cn.norvavio.moffice.main.local.filebrowser.panel.MorePopupController;
import cn.norvavio.moffice.main.local.filebrowser.panel.SeekerFactory;
import cn.norvavio.moffice.other.KCustomFileListView;
import cn.norvavio.moffice.other.contextmenu.OrientationActivity.OrientationListener;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.res.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AllDocsFileBrowser extends BaseFileBrowser {

    /**
     * One cached item list per entry in fileListViews, read back by index in restoreSearchLists;
     * created empty in initFileListViews.
     */
    private ArrayList<List<FileItem>> cachedSearchLists = null;
    protected int sortFlag = 11;

    public AllDocsFileBrowser(Activity activity) {
        super(activity);
    }

    @Override
    public FileBrowserView setSearchVisible(boolean visible) {
        return setDeleteSplitLinesVisible(visible);
    }

    @Override
    protected void initData() {
        // Each helper receives this browser; sortHelper must exist before initFileListViews and
        // resetSearchView, which both call into it.
        sortHelper = new FileListPager(this);
        itemFactory = new ItemSelectionBinder(this);
        filterHelper = new MorePopupController(this);
        finderHelper = new SeekerFactory(this);
    }

    public void resetSearchView() {
        // Clearing first lets the page loader's root view be added again on repeated calls, since
        // Android rejects adding a view that still has a parent.
        getNavigationBar().removeAllViews();
        getNavigationBar().addView(sortHelper.getPageLoader().getRootView());
    }

    @Override
    public void onItemLongClick(FileItem item) {
        this.getFileListView().setCheckChangeItem(item);
    }

    @Override
    public FileBrowserView setSearchShown(boolean visible) {
        return setReadOnly(visible);
    }

    @Override
    public void onPathChanged(String path) {
        // Held only until the next onItemClick, which reads it and then clears it.
        currentPath = path;
    }

    @Override
    public void setShowNavigation(boolean hide) {
        if (hide) {
            this.hideFileMenu();
        } else {
            this.showFileMenu();
            refreshSortOrder();
        }
    }

    @Override
    public void onItemClick(FileItem item) {
        // The clicked item itself is unused; the outcome depends only on the pending path.
        // Example: after onPathChanged("/a/b.doc") with that file present, one node for the path
        // is appended to the search list, the search is reloaded and the list refreshed; if the
        // file is gone, the search results are reloaded instead.
        if (currentPath != null) {
            if (new File(currentPath).exists()) {
                LocalFileNode node = new LocalFileNode(new FileAttribute[]{}, LocalFileLoader.createPathAttribute(currentPath));
                this.fileListView.getSearchList().add(node);
                this.fileListView.reloadSearch(false);
                this.fileListView.refreshList(true);
            } else {
                this.fileListView.reloadSearchResults();
            }

            // Cleared on both inner branches so a later click does not add the same path again.
            this.currentPath = null;
        } else {
            this.fileListView.reloadSearchResults();
        }

        // Position -1 clears any highlighted row.
        this.setHighlightPosition(-1);
    }


    protected void initFileListViews() {
        // Runs once; later calls keep the existing lists and the current view.
        if (fileListViews == null) {
            fileListViews = new ArrayList<>();
            cachedSearchLists = new ArrayList<>();
            sortHelper.initTabs();
            sortHelper.setupPager();
            // Requires initTabs or setupPager to have added at least one list view, otherwise
            // get(0) throws on the empty list.
            fileListView = fileListViews.get(0);
        }
    }

    @Override
    protected void initListeners() {
        // Both callbacks are empty, so orientation changes trigger nothing here.
        contextMenu = (OrientationListener) new PlaceholderCallback();
    }

    @Override
    public View createContentView() {
        // Must run first: it sets pathContainer, which the search input lookup reads.
        ViewGroup group = this.ensureRootView();
        searchInput = (EditText) pathContainer.findViewById(R.id.search_input);
        this.initFileListViews();
        this.showFileMenu();
        return group;
    }

    private ViewGroup ensureRootView() {
        // Guarded on rootView, so the chain runs once. Order matters: getRootView sets the
        // rootView that the tips bar, title bar and bottom line lookups search, and getTitleBar
        // fills pathContainer before initSplitLines looks up the top split lines in it.
        if (this.rootView == null) {
            this.getRootView();
            this.getRoamingTipsBar();
            this.getTitleBar();
            this.initSplitLines();
            this.initBottomBar();
            this.getDeleteModeSplitLine();
        }

        return this.rootView;
    }

    private void initSplitLines() {
        if (this.normalTopSplitLine == null) {
            this.normalTopSplitLine = this.pathContainer.findViewById(R.id.normal_mode_top_SplitLine);
        }

        if (this.deleteTopSplitLine == null) {
            this.deleteTopSplitLine = this.pathContainer.findViewById(R.id.delete_mode_top_SplitLine);
        }

    }

    @Override
    public int getPageType() {
        return 11;
    }

    @Override
    public void hideLoading() {

    }

    public void setExtraViewVisible(boolean visible) {
    }

    public void restoreSearchLists() {
        // Precondition: cachedSearchLists holds at least as many lists as fileListViews, since
        // list view i is given cached list i.
        int size = this.fileListViews.size();
        for (int i = 0; i < size; i++) {
            this.setTipsVisibility(View.GONE);
            this.fileListViews.get(i).setSearchFileItemList(this.cachedSearchLists.get(i));
        }
        this.resetList();
    }

    @Override
    public FileBrowserView setFileItemShown(boolean visible) {
        return setShowHeader(visible);
    }

    @Override
    public FileBrowserView setPropertyShown(boolean visibile) {
        return setFlagEnabled(visibile);
    }

    @Override
    public void onShowView() {
        this.hideFileMenu();
        this.getController().refreshTab();
    }

    @Override
    public FileBrowserView setThumbtackVisible(boolean visible) {
        return setShowDivider(visible);
    }

    @Override
    public FileBrowserView setFilterShown(boolean visible) {
        return this;
    }

    @Override
    public FileBrowserView setNavigationShown(boolean visible) {
        return this;
    }

    @Override
    public FileBrowserView setFileSizeEnabled(boolean visibile) {
        return setSortable(visibile);
    }

    /**
     * setFileSizeEnabled routes here, so this shows or hides the size field in every list view.
     */
    @Override
    public BaseFileBrowser setSortable(boolean visible) {
        int size = this.fileListViews.size();
        for (int i = 0; i < size; ++i) {
            this.fileListViews.get(i).setFileItemSizeVisibility(visible);
        }

        return this;
    }

    @Override
    public FileBrowserView setFileDateEnabled(boolean visibile) {
        return setLoadingVisible(visibile);
    }

    @Override
    public FileBrowserView setCheckBoxVisible(boolean visibile) {
        return setShowContent(visibile);
    }

    /**
     * Applies one sort flag to every list view, not only the visible one.
     */
    @Override
    public BaseFileBrowser setSortMode(int flag) {
        int size = this.fileListViews.size();

        for (int i = 0; i < size; ++i) {
            this.fileListViews.get(i).setSortFlag(flag);
        }

        return this;
    }

    @Override
    public void refreshSort(boolean refresh) {
        // Only the current fileListView is refreshed; other pages keep their contents until they
        // are reloaded.
        this.onResume();
        this.fileListView.refreshList(refresh);
    }

    @Override
    public void setNavigationEnabled(boolean visible) {
        int visibility = toVisibility(visible);
        // listContainer is the roaming tips bar found in getRoamingTipsBar, so this toggles that
        // bar.
        this.listContainer.setVisibility(visibility);
    }

    @Override
    public BaseFileBrowser setSearchKeyword(String keyword) {
        ((Button) this.getDeleteButton().findViewById(R.id.delete)).setText(keyword);
        return this;
    }

    @Override
    public FileBrowserView setSearchEnabled(boolean visible) {
        // setSelectMode is empty in this class, so this call only returns this browser.
        this.setSelectMode(visible);
        return this;

    }

    @Override
    public FileBrowserView setKeyword(String keyword) {
        return setSearchKeyword(keyword);
    }

    @Override
    public BaseFileBrowser setShowDivider(boolean show) {
        return this;
    }

    @Override
    public BaseFileBrowser setShowContent(boolean enabled) {
        int size = this.fileListViews.size();

        for (int i = 0; i < size; ++i) {
            this.fileListViews.get(i).setFileItemCheckBoxEnabled(enabled);
        }

        // fileListView is the first element of fileListViews after initialisation, so it receives
        // the same value again here.
        this.fileListView.setFileItemCheckBoxEnabled(enabled);
        return this;
    }

    @Override
    public void setSelectMode(boolean selectMode) {
    }

    @Override
    public BaseFileBrowser setReadOnly(boolean visible) {
        // normalTopSplitLine stays null until initSplitLines has run through createContentView.
        this.normalTopSplitLine.setVisibility(this.toVisibility(visible));
        return this;
    }

    @Override
    public BaseFileBrowser setLoadingVisible(boolean visible) {
        int size = this.fileListViews.size();

        for (int i = 0; i < size; ++i) {
            this.fileListViews.get(i).setFileItemDateVisibility(visible);
        }

        return this;
    }

    @Override
    public BaseFileBrowser setDeleteSplitLinesVisible(boolean visible) {
        this.deleteTopSplitLine.setVisibility(this.toVisibility(visible));
        this.deleteBottomSplitLine.setVisibility(this.toVisibility(visible));
        return this;
    }

    @Override
    public void release() {
        // Re-selects the page for the stored last type, as setShowNavigation(false) also does.
        this.refreshSortOrder();
    }

    private void refreshSortOrder() {
        // Maps the stored last selected type to a page index, then moves the pager, the page
        // loader's type selection and the page content to that index in turn so all three agree.
        int index = this.findSortIndex(FileBrowserStore.getLastSelectedType());
        sortHelper.getPager().selectPage(index, false );
        this.sortHelper.getPageLoader().selectType(index);
        sortHelper.reloadPage(index);
    }

    @Override
    public void backToFileItem(FileItem item) {
    }

    @Override
    public BaseFileBrowser setFlagEnabled(boolean enabled) {
        int size = this.fileListViews.size();

        for (int i = 0; i < size; ++i) {
            this.fileListViews.get(i).setFileItemPropertyButtonEnabled(enabled);
        }

        return this;
    }

    @Override
    public BaseFileBrowser setShowHeader(boolean clickable) {
        int size = this.fileListViews.size();

        for (int i = 0; i < size; ++i) {
            this.fileListViews.get(i).setFileItemClickable(clickable);
        }

        return this;
    }

    @Override
    public void initLayout() {
        this.resetSearchView();
    }

    private class PlaceholderCallback implements OrientationListener {
        @Override
        public void onOrientationChanged(int orientation) {
        }

        @Override
        public void onOrientationSettled(int orientation) {
        }
    }


    @Override
    public KCustomFileListView getFileListView() {
        return this.fileListView;
    }

    @Override
    public void openFileItem(FileItem item) {
    }

    @Override
    public View getRootView() {
        if (this.rootView == null) {
            // Inflated with no parent, so the caller decides where the tree is attached.
            this.rootView = (ViewGroup)LayoutInflater.from(this.activity).inflate(R.layout.pad_home_filebrowser, null);
        }

        return this.rootView;
    }

    public View getRoamingTipsBar() {
        if (this.listContainer == null) {
            this.listContainer = (ViewGroup)this.rootView.findViewById(R.id.roaming_tips_bar);
            // The empty listener makes the bar clickable, so taps on it are consumed here instead
            // of reaching views behind it.
            this.listContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        return this.listContainer;
    }

    public ViewGroup getTitleBar() {
        if (this.pathContainer == null) {
            this.pathContainer = (ViewGroup)this.rootView.findViewById(R.id.title_bar);
            // Inflates the title bar layout into title_bar, then looks up the nav bar inside that
            // newly added content.
            LayoutInflater.from(activity).inflate(R.layout.pad_home_alldocuments_titlebar, this.pathContainer);
            this.bottomContainer = (ViewGroup)this.pathContainer.findViewById(R.id.pad_home_title_nav_bar);
        }

        return this.pathContainer;
    }

    public View getDeleteModeSplitLine() {
        // Looked up from rootView, while the top delete line in initSplitLines comes from
        // pathContainer.
        if (this.deleteBottomSplitLine == null) {
            this.deleteBottomSplitLine = this.rootView.findViewById(R.id.delete_mode_bottom_SplitLine);
        }

        return this.deleteBottomSplitLine;
    }
}
