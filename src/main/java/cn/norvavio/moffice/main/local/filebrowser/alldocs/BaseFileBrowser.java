/*
 * Forms the shared base of an Android file-browser screen, bound to one Activity. Subclasses
 * supply the root view, file list, page type and most setters. The FileBrowserView setters forward
 * to this class's own setters, and subclasses change behaviour by overriding those targets. Child
 * views are looked up from the root view on first use and cached in fields. initView fixes the
 * set-up order, and the FileBrowserPresenter2 controller is created there with this object. A
 * selection listener keeps the delete bar's buttons and the selection count in step with the
 * list's checked items.
 */
package cn.norvavio.moffice.main.local.filebrowser.alldocs;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.norvavio.moffice.main.local.filebrowser.BrowserView;
import cn.norvavio.moffice.main.local.filebrowser.FileBrowserPresenter2;
import cn.norvavio.moffice.main.local.filebrowser.FileTypeHelper;
import cn.norvavio.moffice.main.local.filebrowser.dao.FileBrowserStore;
import cn.norvavio.moffice.main.local.filebrowser.home.FileBrowserView;
import cn.norvavio.moffice.main.local.filebrowser.home.BaseFileBrowser.BrowserCallback;
import cn.norvavio.moffice.main.local.filebrowser.operator.seek.IFinder;
import cn.norvavio.moffice.main.local.filebrowser.panel.FileListPager;
import cn.norvavio.moffice.main.local.filebrowser.panel.ItemSelectionBinder;
import cn.norvavio.moffice.main.local.filebrowser.panel.MorePopupController;
import cn.norvavio.moffice.main.local.filebrowser.panel.SeekerFactory;
import cn.norvavio.moffice.other.ActionItem;
import cn.norvavio.moffice.other.CustomDialog2;
import cn.norvavio.moffice.other.KCustomFileListView;
import cn.norvavio.moffice.other.StatusBarHelper;
import cn.norvavio.moffice.other.StorageAccessUtil;
import cn.norvavio.moffice.other.contextmenu.OrientationActivity.OrientationListener;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.res.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class BaseFileBrowser implements FileBrowserView, ActionItem.ItemClickListener {

    public Activity activity;

    public BaseFileBrowser(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onStop(){
        // selectAllButton is only assigned inside getDeleteBar, so that lookup must have run
        // before onStop. The "( 0 )" suffix has the same shape as the "( n )" count built in
        // registerSelectListener.
        selectAllButton.setText(R.string.public_selectAll);
        setSearchKeyword(getActivity().getString(R.string.documentmanager_deleteDocument) + "( 0 )");
    }

    @Override
    public boolean isLoading() {
        // Returns true only when a visible delete bar was hidden by this call. The getDeleteBar
        // call also performs its lazy lookup.
        if (getDeleteBar().getVisibility() == View.VISIBLE) {
            setDeleteBarVisible(false);
            return true;
        }
        return false;
    }

    @Override
    public void setLoadingState(boolean stateFlag) {
        this.stateFlag = stateFlag;
    }

    @Override
    public boolean isEditing() {
        return false;
    }

    @Override
    public boolean isRefreshing() {
        return false;
    }

    /**
     * Keeps at most one sort dialog alive. A click cancels it and clears the reference, so the
     * next showSortMenu inflates a new layout whose radios show the value just stored.
     */
    private class SortMenu {
        private CustomDialog2 popupWindow = null;

        public SortMenu() {
        }

        private void showSortMenu() {
            // The radio states are read from FileBrowserStore only when the dialog is built, not
            // each time it is shown.
            if (popupWindow == null) {
                popupWindow = new CustomDialog2(getActivity());
                popupWindow.clearMessagePadding();
                popupWindow.setTitle(R.string.documentmanager_sort_type);

                View.OnClickListener clickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The dialog is dropped before the mode is applied, which forces a rebuild
                        // on the next show.
                        popupWindow.cancel();
                        popupWindow = null;
                        // A row and its radio share a branch, so tapping either applies the same
                        // mode: 0 for name and 1 for time. The mode goes both to the subclass and
                        // to FileBrowserStore. Any other id changes nothing, but the list is still
                        // re-sorted.
                        switch (view.getId()) {
                            case R.id.sortby_name_layout:
                            case R.id.sortby_name_radio:
                                setSortMode(0);
                                FileBrowserStore.setSortName(0);
                                break;
                            case R.id.sortby_time_layout:
                            case R.id.sortby_time_radio:
                                setSortMode(1);
                                FileBrowserStore.setSortName(1);
                                break;
                        }
                        // Re-sorting passes whether the list is in search mode, so the subclass
                        // can sort the right item set.
                        refreshSort(getFileListView().isSearchMode());
                    }
                };

                ViewGroup sortLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.phone_home_sort_layout, null);
                sortLayout.findViewById(R.id.sortby_name_layout).setOnClickListener(clickListener);
                sortLayout.findViewById(R.id.sortby_time_layout).setOnClickListener(clickListener);
                sortLayout.findViewById(R.id.sortby_name_radio).setOnClickListener(clickListener);
                sortLayout.findViewById(R.id.sortby_time_radio).setOnClickListener(clickListener);

                ((RadioButton) sortLayout.findViewById(R.id.sortby_name_radio)).setChecked(FileBrowserStore.getSortName() == 0);
                ((RadioButton) sortLayout.findViewById(R.id.sortby_time_radio)).setChecked(1 == FileBrowserStore.getSortName());
                popupWindow.setView(sortLayout);
            }

            popupWindow.show();
        }

        /**
         * Only id 4 returns a value, the current sortType. For example, with sortType 1, id 4
         * returns 1. Ids 0 and 3 run their action and return -1, as do unknown ids.
         */
        public int onMenuItemSelected(int id) {
            int ret = -1;
            switch (id) {
                case 0:
                    showSortMenu();
                    break;
                case 4:
                    ret = sortType;
                    break;
                case 3:
                    confirmDelete();
                    break;
            }
            return ret;
        }

        private void confirmDelete() {
            Activity activity = BaseFileBrowser.this.activity;

            String currentDir = controller.getCurrentPath();
            // Pausing is skipped when the directory is writable but not a writable document path.
            // In every other case the controller's tab is paused.
            if (StorageAccessUtil.isWritableDir(activity, currentDir) && !StorageAccessUtil.isWritableDocumentPath(activity, currentDir)) {
                return;
            }

            controller.pauseTab();
        }
    }

    /**
     * 菜单按钮
     */
    public int onMenuAction(int id) {
        // sortMenu is created in initView, so this must not be called before it.
        return sortMenu.onMenuItemSelected(id);
    }

    /**
     * GONE is used rather than INVISIBLE, so hidden views take no layout space.
     */
    public int toVisibility(boolean isVisible) {
        return isVisible ? View.VISIBLE : View.GONE;
    }

    @Override
    public FileBrowserView setSortFlag(int sortType) {
        return setSortMode(sortType);
    }

    @Override
    public FileBrowserView setCheckEnabled(boolean isCheckEnable) {
        return setDeleteBarVisible(isCheckEnable);
    }

    @Override
    public FileBrowserView setPropertyShown(boolean isShown) {
        return setFlagEnabled(isShown);
    }

    @Override
    public FileBrowserView setFileItemShown(boolean isShown) {
        return setShowHeader(isShown);
    }

    @Override
    public FileBrowserView setFileSizeEnabled(boolean isEnable) {
        return setSortable(isEnable);
    }

    @Override
    public FileBrowserView setFileDateEnabled(boolean isEnable) {
        return setLoadingVisible(isEnable);
    }

    @Override
    public FileBrowserView setBottomBarShown(boolean isShown) {
        return setShowFooter(isShown);
    }

    public BaseFileBrowser setBottomBarVisible(boolean visibility) {
        // bottomBar is only assigned by initBottomBar, which must run first.
        this.bottomBar.setVisibility(toVisibility(visibility));
        return this;
    }

    @Override
    public FileBrowserView setSearchVisible(boolean visibility) {
        return setDeleteSplitLinesVisible(visibility);
    }

    @Override
    public FileBrowserView setSearchEnabled(boolean isEnable) {
        return setSearchable(isEnable);
    }

    @Override
    public FileBrowserView setThumbtackVisible(boolean visibility) {
        return setShowDivider(visibility);
    }

    public BaseFileBrowser setDeleteBarVisible(boolean visibility) {
        // getDeleteBar assigns both buttons on its first call, so it must run before the two lines
        // after it.
        this.getDeleteBar().setVisibility(toVisibility(visibility));
        this.selectAllButton.setVisibility(toVisibility(visibility));
        this.exitDeleteButton.setVisibility(toVisibility(visibility));
        int pageType = getPageType();
        // Page type 11 does not track selection changes.
        if (11 != pageType) {
            registerSelectListener();
        }
        return this;
    }

    @Override
    public FileBrowserView setSearchShown(boolean isShown) {
        return setReadOnly(isShown);
    }

    @Override
    public FileBrowserView setKeyword(String keyword) {
        return setSearchKeyword(keyword);
    }

    @Override
    public void setFilterEnabled(boolean isEnable) {
    }

    @Override
    public FileBrowserView setDateVisible(boolean visibility) {
        return setBottomBarVisible(visibility);
    }

    @Override
    public FileBrowserView setSizeVisible(boolean visibility) {
        return setShowContent(visibility);
    }

    @Override
    public FileBrowserView setSortEnabled(boolean isEnable) {
        return setDeleteButtonsVisible(isEnable);
    }

    @Override
    public void setNavigationEnabled(boolean isEnable) {
        setShowNavigation(isEnable);
    }

    @Override
    public void setTitleVisible(boolean visibility) {
        this.titleBar.setVisibility(toVisibility(visibility));
    }

    @Override
    public void setPageType(int sortType) {
        // The value is stored in sortType. That field is what getSortType and menu id 4 return,
        // and it is separate from the abstract getPageType.
        this.sortType = sortType;
    }

    private boolean stateFlag;

    protected boolean loading = false;
    protected boolean editable = false;
    protected BrowserCallback dataSource = null;
    protected ViewGroup rootView;
    protected ViewGroup navigationBar;
    /**
     * Created in initView, after the content view exists.
     */
    protected FileBrowserPresenter2 controller;
    protected SortMenu sortMenu;
    /**
     * Private and filled only by initBottomBar. Subclasses reach it through setBottomBarVisible.
     */
    private ViewGroup bottomBar;
    protected ViewGroup titleBar;
    protected View normalTopSplitLine;
    protected View bottomContainer;
    protected OrientationListener contextMenu;
    protected int sortType;
    protected FileListPager sortHelper = null;
    protected ItemSelectionBinder itemFactory = null;
    protected MorePopupController filterHelper = null;
    protected SeekerFactory finderHelper = null;
    public EditText searchInput = null;
    /**
     * The two delete-bar buttons are assigned by getDeleteBar, not at construction.
     */
    protected Button selectAllButton;
    protected Button exitDeleteButton;
    /**
     * Assigned by getDeleteButton. The selection listener uses this field directly, so the lookup
     * must happen before any selection change arrives.
     */
    protected View deleteButton;
    protected View foregroundView;
    protected ViewGroup deleteBar;
    protected View deleteTopSplitLine;
    protected View deleteBottomSplitLine;
    protected String currentPath;

    protected KCustomFileListView fileListView;
    protected ViewGroup listContainer;
    protected LinearLayout tipsLayout;
    protected TextView tipsText;
    protected View updateTips;

    protected ViewGroup pathContainer;

    protected ArrayList<KCustomFileListView> fileListViews = null;

    @Override
    public Activity getActivity() {
        return this.activity;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public abstract int getPageType();

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRefresh() {
        // Only tells the adapter its data changed; no reload is requested from the controller.
        getFileListView().notifyAdapterChanged();
    }

    public void onPathChanged(String path) {

    }

    public void onShowDirOrContent(String path) {
        // Page type 10 skips the reload; every other type asks the controller to reload.
        if (10 != getPageType()) {
            controller.reload();
        }
    }

    @Override
    public void onDestroyView() {
        View selectAll;
        if (getFileListView() != null) {
            // The button is found by id from the root view rather than through the cached field,
            // so it works even if getDeleteBar never ran.
            selectAll = getRootView().findViewById(R.id.pad_filebrowser_select_all);
            // Page type 11 enables select-all only when search results exist. Other types enable
            // it when the adapter holds at least one item, so an empty list of size 0 leaves it
            // disabled.
            if (11 == getPageType()) {
                selectAll.setEnabled(getFileListView().hasSearchResults());
            } else {
                selectAll.setEnabled(getFileListView().getAdapterSize() != 0);
            }
        }
    }

    @Override
    public BrowserView getSearchHelper() {
        return getController();
    }

    public BrowserCallback getModel() {
        return dataSource;
    }

    @Override
    public void onPause() {
        this.fileListView.hideSearchAllButton();
    }

    @Override
    public void onResume() {
        // Each resume forgets the list's remembered position and sets the highlight position to
        // -1.
        getFileListView().clearLastPosition();
        setHighlightPosition(-1);
    }

    @Override
    public void onItemClick(FileItem item) {
    }

    public void onItemSelected(FileItem item) {
    }

    @Override
    public void showLoading() {
    }

    public abstract void backToFileItem(FileItem item);

    @Override
    public abstract KCustomFileListView getFileListView();

    public ArrayList<KCustomFileListView> getFileListViews() {
        return fileListViews;
    }

    public void initBottomBar() {
        // The null check keeps the bottom-bar layout from being inflated into the container twice.
        // rootView must already be set.
        if (bottomBar == null) {
            bottomBar = (ViewGroup) rootView.findViewById(R.id.bottom_bar);
            LayoutInflater.from(getActivity()).inflate(R.layout.pad_home_filebrowser_bottombar, bottomBar);
        }
    }

    protected ViewGroup getNavigationBar() {
        if (navigationBar == null) {
            // Looked up once and cached.
            navigationBar = (ViewGroup) getRootView().findViewById(R.id.navigation_bar);
        }
        return navigationBar;
    }

    protected ViewGroup getDeleteBar() {
        if (deleteBar == null) {
            deleteBar = (ViewGroup) getRootView().findViewById(R.id.pad_home_delete_bar);
            // On MIUI V6 or 7 the bar's background is removed by passing resource 0.
            if (StatusBarHelper.isMiuiV6Or7()) {
                this.getDeleteBar().setBackgroundResource(0);
            }
            selectAllButton = (Button) deleteBar.findViewById(R.id.pad_filebrowser_select_all);
            exitDeleteButton = (Button) deleteBar.findViewById(R.id.pad_filebrowser_exit_delete);
            // Both buttons start with the empty listener; subclasses can attach their own.
            selectAllButton.setOnClickListener(noOpClickListener);
            exitDeleteButton.setOnClickListener(noOpClickListener);
        }
        return deleteBar;
    }

    public int getSortType() {
        return sortType;
    }

    public BaseFileBrowser setHighlightPosition(int position) {
        getFileListView().setFileItemHighlight(position);
        return this;
    }

    protected void registerSelectListener() {
        if (getFileListView() != null) {
            getFileListView().setSelectStateChangeListener(new KCustomFileListView.SelectStateListener() {
                @Override
                public void onSelectStateChanged(final HashMap<FileItem, Boolean> map) {
                    // The count and button updates are posted to the UI thread, because the
                    // callback may arrive from another thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Counts only entries whose value is true. Unchecked items stay in the
                            // map, so map.size() is the number of selectable items.
                            int selectedCount = 0;
                            Iterator<Map.Entry<FileItem, Boolean>> it = map.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry<FileItem, Boolean> item = it.next();
                                if (item.getValue()) {
                                    selectedCount++;
                                }
                            }

                            // With 3 items: 3 checked shows "not select all", while 2 or 0 checked
                            // shows "select all".
                            if (selectedCount == 0) {
                                selectAllButton.setText(R.string.public_selectAll);
                            } else {
                                selectAllButton.setText(selectedCount == map.size() ? R.string.public_not_selectAll : R.string.public_selectAll);
                            }

                            // Delete is enabled only when at least one item is checked. Select-all
                            // is enabled only when the map is not empty.
                            deleteButton.setEnabled(0 == selectedCount ? false : true);
                            selectAllButton.setEnabled(0 == map.size() ? false : true);

                            // For 2 checked items this builds "( 2 )", which is handed to the
                            // controller.
                            String searchCount = "( " + selectedCount + " )";

                            controller.applySearch(searchCount);

                        }
                    });

                }
            });
        }
    }

    public IFinder.Listener getFinderConfig() {
        // finderHelper starts as null, so a subclass must set it before this is called.
        return finderHelper.createSeeker();
    }

    public String getSearchText() {
        // Leading and trailing spaces are removed, so a query of only spaces becomes an empty
        // string.
        return searchInput.getText().toString().trim();
    }

    public KCustomFileListView createFileListView(int type) {
        // The list view is returned as bindListView gives it back, so itemFactory must be set
        // first.
        KCustomFileListView view = new KCustomFileListView(getActivity(), type);
        return this.itemFactory.bindListView(view);
    }

    public abstract View createContentView();

    protected abstract void initLayout();

    protected abstract void initListeners();

    protected abstract void initData();

    public void initView() {
        // sortMenu comes first so menu actions work as soon as set-up starts. Subclass listeners
        // and data come next, then the content view.
        sortMenu = new SortMenu();
        initListeners();
        initData();
        createContentView();
        // The controller is built only after the content view exists. initLayout runs last, once
        // the controller's tab has been initialised.
        controller = new FileBrowserPresenter2(this);
        controller.initTab();
        initLayout();
    }

    /**
     * The click listener is attached once, when the view is first looked up.
     */
    @Override
    public View getDeleteButton() {
        if (deleteButton == null) {
            deleteButton = getRootView().findViewById(R.id.btn_delete);
            deleteButton.setOnClickListener(deleteClickListener);
        }
        return deleteButton;
    }

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The whole checked-state map goes to the controller, with unchecked entries included.
            Map<FileItem, Boolean> selectedItems = BaseFileBrowser.this.getFileListView().getCheckedItems();
            BaseFileBrowser.this.controller.setCheckedItems(selectedItems);
        }
    };

    /**
     * Both delete-bar buttons use this listener, so their clicks do nothing unless a subclass
     * replaces it.
     */
    protected View.OnClickListener noOpClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

    public Button getSelectAllButton() {
        return this.selectAllButton;
    }

    public abstract void release();

    public abstract void onShowView();

    public View getForegroundView() {
        if (foregroundView == null) {
            foregroundView = getRootView().findViewById(R.id.filelist_foreground);
            foregroundView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch, so while this view is shown, touches do
                    // not reach the views beneath it.
                    return true;
                }
            });
        }
        return foregroundView;
    }

    protected void hideFileMenu() {
        this.filterHelper.hidePopup();
    }

    protected void showFileMenu() {
        this.filterHelper.showPopup();
    }

    public abstract void refreshSort(boolean isSearch);

    public abstract void openFileItem(FileItem item);

    public BaseFileBrowser setLoadingVisible(boolean isVisible) {
        return this;
    }

    public BaseFileBrowser setDeleteButtonsVisible(boolean isVisible) {
        // The bottom bar and the delete button are shown or hidden together. getDeleteButton also
        // wires the delete click on its first call.
        this.setBottomBarVisible(isVisible);
        this.getDeleteButton().setVisibility(this.toVisibility(isVisible));
        return this;
    }

    public abstract BaseFileBrowser setFlagEnabled(boolean isEnable);

    public abstract BaseFileBrowser setReadOnly(boolean isEnable);

    public void setSelectMode(boolean isSelectMode) {
    }

    public abstract BaseFileBrowser setShowContent(boolean isVisible);

    public abstract BaseFileBrowser setSortable(boolean isEnable);

    public abstract BaseFileBrowser setShowHeader(boolean isVisible);

    public void setShowNavigation(boolean isVisible) {
    }

    public BaseFileBrowser setShowFooter(boolean isVisible) {
        return setBottomBarVisible(isVisible);
    }

    public BaseFileBrowser setDeleteSplitLinesVisible(boolean isVisible) {
        return this;
    }

    public abstract BaseFileBrowser setSearchKeyword(String keyword);

    public BaseFileBrowser setFilterTypes(String[] types) {
        // The types go straight to the list view, which does the filtering.
        getFileListView().setFilterTypes(types);
        return this;
    }

    public abstract BaseFileBrowser setSortMode(int type);

    public BaseFileBrowser setShowDivider(boolean isShow) {
        return this;
    }

    public BaseFileBrowser setSearchable(boolean isEnable) {
        return this;
    }

    public FileBrowserPresenter2 getController() {
        return controller;
    }

    public void setFileListView(KCustomFileListView fileListView) {
        this.fileListView = fileListView;
    }

    public int findSortIndex(int type) {
        int index = 0;
        // Performs a linear scan that stops at the first match. With typeOrder {5, 2, 7}, type 7
        // gives 2. A type that is absent gives 0, the same as a match at the first slot.
        for (int i = 0, len = FileTypeHelper.typeOrder.length; i < len; i++) {
            if (FileTypeHelper.typeOrder[i] == type) {
                index = i;
                break;
            }
        }
        return index;
    }

    protected LinearLayout getTipsLayout() {
        if (tipsLayout == null) {
            tipsLayout = (LinearLayout) getRootView().findViewById(R.id.filelist_tips_layout);
            tipsText = (TextView) getRootView().findViewById(R.id.filelist_tips);
            updateTips = getRootView().findViewById(R.id.filelist_update_tips);
            // A tap on the tips area hides both the update tip and the whole tips layout.
            tipsLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    updateTips.setVisibility(View.GONE);
                    setTipsVisibility(View.GONE);
                }
            });
        }

        return tipsLayout;
    }


    public void setTipsVisibility(int visibility) {
        this.getTipsLayout().setVisibility(visibility);

        // Only VISIBLE refreshes the text. Other values change visibility alone and leave the last
        // text in place.
        if (visibility == View.VISIBLE) {
            String format = getActivity().getString(R.string.documentmanager_searching);
            // The current adapter size fills the format, so with 12 items the message shows 12.
            tipsText.setText(String.format(format, this.getFileListView().getAdapterSize()));
        }
    }

    public void resetList() {
        // Asks the list view to refresh its adapter state, without a reload from the controller.
        this.getFileListView().refreshAdapterState();
    }

    public abstract View getRootView();

    @Override
    public void onItemClick(View view, ActionItem item) {
    }
}
