/*
 * Base page for a phone file browser that finds its title bar, search bar, delete bar, path
 * gallery, tip views and popups in a root view, mostly on first use, and forwards user actions to
 * a FileBrowserPresenter and to helper objects (SearchController, SelectionActions,
 * ToolbarController, ActionGuard, SearchBarAnimator, FileListBinder). Subclasses supply the
 * layout, the view mode and most visibility setters, and many FileBrowserView setters here just
 * forward to setters with other names. The constructor runs setViewMode, then initAll, and only
 * then creates the presenter. getRootView builds the views once, and every lookup that reads
 * rootView, bottomBar or bottomDivider needs it to have run first. Up to three persisted
 * search-history strings are shown under the search box while it is focused and its trimmed text
 * is empty.
 */
package cn.norvavio.moffice.main.local.filebrowser.home;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.norvavio.moffice.main.common.PersistentPublicKeys;
import cn.norvavio.moffice.main.framework.AbstractPage;
import cn.norvavio.moffice.main.framework.datastorage.PersistentsMgr;
import cn.norvavio.moffice.main.local.filebrowser.BrowserView;
import cn.norvavio.moffice.main.local.filebrowser.FileBrowserPresenter;
import cn.norvavio.moffice.main.local.filebrowser.FileTypeHelper;
import cn.norvavio.moffice.main.local.filebrowser.dao.FileBrowserStore;
import cn.norvavio.moffice.main.local.filebrowser.operator.seek.IFinder;
import cn.norvavio.moffice.main.local.filebrowser.search.ActionGuard;
import cn.norvavio.moffice.main.local.filebrowser.search.FileListBinder;
import cn.norvavio.moffice.main.local.filebrowser.search.PagerController;
import cn.norvavio.moffice.main.local.filebrowser.search.SearchBarAnimator;
import cn.norvavio.moffice.main.local.filebrowser.search.SearchController;
import cn.norvavio.moffice.main.local.filebrowser.search.SelectionActions;
import cn.norvavio.moffice.main.local.filebrowser.search.ToolbarController;
import cn.norvavio.moffice.main.local.home.theme.ThemeManager;
import cn.norvavio.moffice.other.CustomDialog2;
import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.other.KCustomFileListView;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.PathGallery;
import cn.norvavio.moffice.other.PathItem2;
import cn.norvavio.moffice.other.StatusBarHelper;
import cn.norvavio.moffice.other.ToastHelper;
import cn.norvavio.moffice.other.VersionManager;
import cn.norvavio.moffice.other.contextmenu.OffsetPopupMenu;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.res.R;
import cn.norvavio.moffice.util.AlphaImageView;
import cn.norvavio.moffice.util.LayoutHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public abstract class BaseFileBrowser extends AbstractPage implements FileBrowserView {

    /**
     * One list view per page. getDeleteBar iterates this list, so it must be non-null before the
     * delete bar is first requested.
     */
    protected ArrayList<KCustomFileListView> fileListViews = null;
    protected ArrayList<List<FileItem>> fileItemGroups = null;
    protected LayoutHolder popupHelper;
    protected SearchController finderProvider;
    protected ActionGuard panelController;
    protected SearchBarAnimator transitionHelper;
    protected SelectionActions selectionActions;
    protected OffsetPopupMenu moreMenu;
    protected CustomDialog2 sortDialog;
    protected ToolbarController sortListenerFactory;
    protected CancelClickListener historyListener;
    protected FinishClickListener closeListener;
    /**
     * Cleared by exitDeleteMode and read by the all-foreground touch listener, which leaves delete
     * mode on any touch while this is true.
     */
    protected boolean inDeleteMode;
    protected String currentKeyword;

    protected View rootView = null;
    protected KCustomFileListView fileListView;
    protected FileBrowserPresenter pathController;
    protected FileListBinder selectionManager;
    protected PagerController pendingPanel;
    protected boolean pendingRefresh = false;
    protected int defaultCount = 10;

    protected ViewGroup homeTitleBar;
    protected LinearLayout tipsLayout;
    protected View tipsLineView;
    protected View updateTipsView;
    protected TextView tipsTextView;
    protected TextView curDirView;

    protected ImageView imageView;
    protected TextView sortFileView;
    protected View allForegroundView;
    private HashSet<String> selectedItems = null;

    protected BrowserCallback listener = null;
    /**
     * True while the history panel should show instead of search results. showSearchHistory acts
     * only when it is true and hideSearchHistory only when it is false, and the search text
     * watcher sets it before calling either one.
     */
    private boolean searchMode = false;
    /**
     * When true, the search text watcher ignores edits, so text set in code does not switch
     * between history and results.
     */
    private boolean ignoreTextChange = false;
    private boolean historyVisible = true;

    private View bottomDivider;
    private ViewGroup bottomBar;
    protected TextView deleteRecordView;
    protected AlphaImageView searchButton;
    protected AlphaImageView moreButton;
    protected ViewGroup navigationBar;
    protected ViewGroup deleteBar;
    protected Button exitDeleteButton;
    protected Button selectAllButton;

    protected View searchHistoryView;
    protected View searchContentView;
    protected TextView historyTwo;
    protected TextView historyThree;
    protected TextView historyOne;
    protected View historyTwoLayout;
    protected View historyThreeLayout;
    protected View clearHistoryButton;
    
    protected ImageButton backHomeCloseButton;
    protected ViewGroup searchBar;
    protected boolean searchActive = false;
    protected EditText searchInput = null;
    protected ImageView cleanSearchView;
    protected ViewGroup pathGalleryContainer;
    protected ViewGroup titleBar;

    protected View deleteButtonView;
    protected PathGallery pathGallery;
    /**
     * Mirrors the search input's focus. Empty text brings back the history panel only while the
     * input is focused.
     */
    private boolean searchFocused = false;
    protected View foreground;
    protected boolean loaded = false;
    /** The page type (10 folders, 11 all documents, 12, 13 and 15 insert or select). */
    protected int pageSize;
    private boolean pushAnimationEnded = false;

    /**
     * pathController is assigned only after initAll returns, so it is still null while initData,
     * initListeners and getContentView run, unless a subclass sets it there.
     */
    public BaseFileBrowser(Activity activity, int viewMode) {
        super(activity);
        setViewMode(viewMode);
        initAll();
        pathController = new FileBrowserPresenter(null, this);
        initPathController();
    }

    /**
     * setText fires the search watcher's afterTextChanged. Unless ignoreTextChange is set, a
     * non-empty history entry therefore leaves history mode and shows the result content. The
     * cursor is then moved to the end of the new text.
     */
    private void fillSearchText(String text) {
        searchInput.setText(text);
        Editable editable = searchInput.getText();
        if (editable != null) {
            Selection.setSelection(editable, editable.length());
        }
    }

    /**
     * All four tip views are looked up together, keyed only on tipsLayout being null.
     * setTipsVisibility relies on this to have tipsLineView and tipsTextView set.
     */
    private LinearLayout getTipsLayout() {
        if (tipsLayout == null) {
            tipsLayout = (LinearLayout) rootView.findViewById(R.id.filelist_tips_layout);
            tipsTextView = (TextView) rootView.findViewById(R.id.filelist_tips);
            tipsLineView = rootView.findViewById(R.id.filelist_tips_line);
            updateTipsView = rootView.findViewById(R.id.filelist_update_tips);
        }
        return tipsLayout;
    }

    /**
     * Sets searchHistoryView and the three entries with their layouts. refreshSearchHistory reads
     * all of these fields, so this must run first; getSearchHistoryView makes sure it does.
     */
    private void initSearchHistory() {
        searchHistoryView = rootView.findViewById(R.id.file_search_history_content);
        historyTwoLayout = rootView.findViewById(R.id.phone_home_search_history_layout_two);
        historyThreeLayout = rootView.findViewById(R.id.phone_home_search_history_layout_three);
        clearHistoryButton = rootView.findViewById(R.id.phone_home_search_clear_history);
        historyOne = (TextView) rootView.findViewById(R.id.phone_home_search_history_one);
        historyTwo = (TextView) rootView.findViewById(R.id.phone_home_search_history_two);
        historyThree = (TextView) rootView.findViewById(R.id.phone_home_search_history_three);
        // Tapping a history entry copies its text into the search input through fillSearchText.
        historyOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fillSearchText(historyOne.getText().toString());
            }
        });
        historyTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fillSearchText(historyTwo.getText().toString());
            }
        });
        historyThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fillSearchText(historyThree.getText().toString());
            }
        });
        // Writes empty strings to all three history keys. The refresh that follows then finds
        // every slot empty and hides the whole history panel.
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersistentsMgr.getDefault().putString(PersistentPublicKeys.BROWSER_SEARCH_ITEM_HISTORY1, "");
                PersistentsMgr.getDefault().putString(PersistentPublicKeys.BROWSER_SEARCH_ITEM_HISTORY2, "");
                PersistentsMgr.getDefault().putString(PersistentPublicKeys.BROWSER_SEARCH_ITEM_HISTORY3, "");
                refreshSearchHistory();
            }
        });
    }

    public ViewGroup getHomeTitleBar() {
        if (homeTitleBar == null) {
            homeTitleBar = (ViewGroup) rootView.findViewById(R.id.home_title_bar);
        }
        return homeTitleBar;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public void setIgnoreTextChange(boolean ignoreTextChange) {
        this.ignoreTextChange = ignoreTextChange;
    }

    /**
     * The expression reads as (visible == VISIBLE) == false, so pull-to-refresh is allowed when
     * the search bar is not visible, or on page type 11 whatever the search bar shows. Example:
     * search bar VISIBLE on page 10 gives false.
     */
    protected boolean canPullToRefresh() {
        return getSearchBar().getVisibility() == View.VISIBLE == false || getPageType() == 11;
    }

    @Override
    public void setTitleVisible(boolean visible) {
    }

    /**
     * historyListener is attached only on the first lookup. If it is still null then, the button
     * keeps no listener, because later calls return the cached view.
     */
    protected ImageButton getBackHomeCloseButton() {
        if (backHomeCloseButton == null) {
            backHomeCloseButton = (ImageButton) rootView.findViewById(R.id.back_home_close);
            backHomeCloseButton.setOnClickListener(historyListener);
        }
        return backHomeCloseButton;
    }

    @Override
    public FileBrowserView setSearchVisible(boolean visible) {
        return this;
    }

    /**
     * Inflated without a parent, so the caller has to add the container to a layout. A path tap
     * updates the view mode before the presenter opens the tapped node.
     */
    public ViewGroup getPathGalleryContainer() {
        if (pathGalleryContainer == null) {
            pathGalleryContainer = (ViewGroup) LayoutInflater.from(getActivity())
                    .inflate(R.layout.phone_home_path_gallery_container, null);
            pathGallery = (PathGallery) pathGalleryContainer.findViewById(R.id.path_gallery);
            pathGallery.setPathItemClickListener(new PathGallery.PathItemClickListener() {
                @Override
                public void onPathItemClick(int position, PathItem2 p) {
                    getPathController().updateViewMode();
                    getPathController().openNode(position, p);
                }
            });
        }
        return pathGalleryContainer;
    }


    @Override
    public FileBrowserView setSearchShown(boolean visibility) {
        return this;
    }

    protected TextView getCurDirView() {
        if (curDirView == null) {
            curDirView = (TextView) rootView.findViewById(R.id.cur_dir);
        }
        return curDirView;
    }

    /**
     * The search click listener is attached only if finderProvider is set at the first lookup.
     * Later calls return the cached button and do not attach it again.
     */
    protected AlphaImageView getSearchButton() {
        if (searchButton == null) {
            searchButton = (AlphaImageView) rootView.findViewById(R.id.search);
            if (finderProvider != null) {
                SearchController.SearchButtonListener buttonListener = finderProvider.new SearchButtonListener();
                searchButton.setOnClickListener(buttonListener);
            }
            ToastHelper.attachLongClickToast(searchButton, searchButton.getContext().getString(R.string.documentmanager_history_record_search));
        }
        return searchButton;
    }

    @Override
    public void setFilterEnabled(boolean filterEnabled) {

    }

    /**
     * Cached after the first lookup. Its click handler builds the more menu through getMoreMenu,
     * which uses the moreButton field as its anchor.
     */
    protected AlphaImageView getMoreButton() {
        if (moreButton == null) {
            moreButton = (AlphaImageView) rootView.findViewById(R.id.more);

            moreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Fragment type 7 swaps the sort entry for the delete-record entry. The
                    // foreground check below then hides delete-record no matter which branch ran.
                    if (pathController.getCurrentFragment().getType() == 7) {
                        sortFileView.setVisibility(View.GONE);
                        deleteRecordView.setVisibility(View.VISIBLE);
                    } else {
                        sortFileView.setVisibility(View.VISIBLE);
                        deleteRecordView.setVisibility(View.GONE);
                    }

                    if (OfficeApplication.getInstanceFromBase().isForeground()) {
                        deleteRecordView.setVisibility(View.GONE);
                    }

                    // Shows the menu under the button with a horizontal offset of -16 and no
                    // vertical offset.
                    getMoreMenu().showAsDropDownFromRight(-16, 0);
                }

            });
        }
        return moreButton;
    }

    @Override
    public void setNavigationEnabled(boolean enabled) {

    }

    /**
     * Shows or hides both the bottom bar and the delete button, through setDeleteButtonVisible.
     */
    @Override
    public FileBrowserView setSortEnabled(boolean visibility) {
        return setDeleteButtonVisible(visibility);
    }

    /**
     * Built once and anchored to moreButton, so getMoreButton must already have set that field.
     * The sort entry gets a listener only if sortListenerFactory is set at build time.
     */
    protected OffsetPopupMenu getMoreMenu() {
        if (moreMenu == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupViews = layoutInflater.inflate(R.layout.phone_public_browser_file_more_popup, null);

            moreMenu = new OffsetPopupMenu(moreButton, popupViews, true);
            sortFileView = (TextView) popupViews.findViewById(R.id.sort_file);
            if (sortListenerFactory != null) {
                ToolbarController.ToolbarClickListener toolbarClickListener = sortListenerFactory.new ToolbarClickListener();
                sortFileView.setOnClickListener(toolbarClickListener);
            }
            deleteRecordView = (TextView) popupViews.findViewById(R.id.delete_record);

            if (OfficeApplication.getInstanceFromBase().isForeground()) {
                deleteRecordView.setVisibility(View.GONE);
            } else if (!VersionManager.isReadOnly() && !VersionManager.getInstance().isCustomBuild()) {
                if (selectionActions != null) {
                    SelectionActions.DeleteRecordClickListener deleteRecordClickListener = selectionActions.new DeleteRecordClickListener();
                    deleteRecordView.setOnClickListener(deleteRecordClickListener);
                }
            }
        }
        return moreMenu;
    }

    public FileBrowserView showBottomBar(boolean visible) {
        return setBottomBarVisible(visible);
    }

    public void dismissMoreMenu() {
        if (moreMenu != null && moreMenu.isShown()) {
            moreMenu.hide();
        }
    }

    /**
     * Forwards to setDeleteBarVisible, which also swaps the home title bar.
     */
    @Override
    public FileBrowserView setDateVisible(boolean visibility) {
        return setDeleteBarVisible(visibility);
    }

    public ArrayList<List<FileItem>> getFileItemGroups() {
        return fileItemGroups;
    }

    /**
     * The touch listener returns true, so every touch on this overlay is consumed. In delete mode
     * a touch also calls exitDeleteMode(1).
     */
    public View getAllForegroundView() {
        if (allForegroundView == null) {
            allForegroundView = rootView.findViewById(R.id.filelist_all_foreground);
            allForegroundView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (inDeleteMode) {
                        exitDeleteMode(1);
                    }
                    return true;
                }
            });
        }
        return allForegroundView;
    }

    /**
     * Forwards to setPathGalleryVisible.
     */
    @Override
    public FileBrowserView setSizeVisible(boolean visibility) {
        return setPathGalleryVisible(visibility);
    }

    /**
     * Returns true only when this call shows the dialog. On any page but 11, a current path other
     * than "ROOT" that no longer exists on disk refreshes the list and returns false without
     * showing anything.
     */
    public boolean showSortMenu() {
        boolean result = false;
        if (getPageType() != 11 &&
                !getPathController().getCurrentPath().equals("ROOT")) {
            File file = new File(getPathController().getCurrentPath());
            if (!file.exists()) {
                getPathController().refreshList();
                return result;
            }
        }
        // The dialog is reused while it exists. A choice sets sortDialog to null, so the next call
        // builds it again with radio states read from the newly stored sort value.
        if (sortDialog == null) {
            sortDialog = new CustomDialog2(getActivity());
            sortDialog.clearMessagePadding();
            sortDialog.setTitle(R.string.documentmanager_sort_type);
            View.OnClickListener mRadioListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideSortMenu();
                    sortDialog = null;
                    int viewType = view.getId();
                    if (viewType == R.id.sortby_name_layout ||
                            viewType == R.id.sortby_name_radio) {
                        setSortMode(0);
                        FileBrowserStore.setSortName(0);
                    } else if (viewType == R.id.sortby_time_layout ||
                            viewType == R.id.sortby_time_radio) {
                        setSortMode(1);
                        FileBrowserStore.setSortName(1);
                    }
                    refreshAfterSort(getFileListView().isSearchMode());
                }
            };
            ViewGroup sortLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.phone_home_sort_layout,
                    null);
            sortLayout.findViewById(R.id.sortby_name_radio).setOnClickListener(mRadioListener);
            sortLayout.findViewById(R.id.sortby_time_radio).setOnClickListener(mRadioListener);
            sortLayout.findViewById(R.id.sortby_name_layout).setOnClickListener(mRadioListener);
            sortLayout.findViewById(R.id.sortby_time_layout).setOnClickListener(mRadioListener);
            ((RadioButton) sortLayout.findViewById(R.id.sortby_name_radio)).setChecked(FileBrowserStore
                    .getSortName() == 0);
            ((RadioButton) sortLayout.findViewById(R.id.sortby_time_radio)).setChecked(1 ==
                    FileBrowserStore.getSortName());
            sortDialog.setView(sortLayout);
        }
        if (!sortDialog.isShowing()) {
            sortDialog.show();
            result = true;
        }
        return result;
    }

    /**
     * Returns true only if a showing dialog was dismissed. isRefreshing passes this result on.
     */
    public boolean hideSortMenu() {
        boolean result = false;
        if (sortDialog != null && sortDialog.isShowing()) {
            sortDialog.dismiss();
            result = true;
        }
        return result;
    }

    public TextWatcher getSearchTextWatcher() {
        return finderProvider.getTextWatcher();
    }

    public Button getSelectAllButton() {
        return selectAllButton;
    }

    public View getCleanSearchView() {
        return cleanSearchView;
    }

    public int[] getSortKeys() {
        return FileTypeHelper.typeOrder;
    }

    public String getCurrentKeyword() {
        return currentKeyword;
    }

    public IFinder.Listener getFinderState() {
        return finderProvider.createFinder();
    }

    /**
     * Leading and trailing whitespace is trimmed, so input made only of spaces gives an empty
     * string.
     */
    public String getSearchText() {
        return searchInput.getText().toString().trim();
    }

    public void refreshList() {
        getFileListView().refreshAdapterState();
    }

    /**
     * Swallows every touch and does nothing else, blocking the views beneath it.
     */
    public View getForegroundView() {
        if (foreground == null) {
            foreground = rootView.findViewById(R.id.filelist_foreground);
            foreground.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return true;
                }
            });
        }
        return foreground;
    }

    protected ViewGroup getNavigationBar() {
        if (navigationBar == null) {
            navigationBar = (ViewGroup)
                    rootView.findViewById(R.id.navigation_bar);
        }
        return navigationBar;
    }

    /**
     * On first lookup it also caches selectAllButton and exitDeleteButton, which onStop later
     * uses. Both buttons share one listener.
     */
    protected ViewGroup getDeleteBar() {
        if (deleteBar == null) {
            deleteBar = (ViewGroup) rootView
                    .findViewById(R.id.home_delete_bar);

            selectAllButton = (Button) deleteBar
                    .findViewById(R.id.phone_filebrowser_select_all);
            exitDeleteButton = (Button) deleteBar
                    .findViewById(R.id.phone_filebrowser_exit_delete);

            if (selectionActions != null) {
                SelectionActions.SelectAllOrDeleteClickListener selectAllOrDeleteClickListener = selectionActions.new SelectAllOrDeleteClickListener();
                selectAllButton.setOnClickListener(selectAllOrDeleteClickListener);
                exitDeleteButton.setOnClickListener(selectAllOrDeleteClickListener);
            }

            // Each list view gets its own checked-items listener. The loop needs fileListViews and
            // selectionActions to be set.
            int size = fileListViews.size();
            for (int i = 0; i < size; ++i) {
                SelectionActions.CheckedItemsListener checkedItemsListener = selectionActions.new CheckedItemsListener();
                KCustomFileListView fileListView = fileListViews.get(i);
                fileListView.setSelectStateChangeListener(checkedItemsListener);
            }

        }
        return deleteBar;
    }

    /**
     * Enables the pad select-all button found in the view that createView() returns: on page 11
     * only when the list has search results, on other pages only when the adapter is not empty.
     */
    @Override
    public void onDestroyView() {
        if (getFileListView() != null) {
            View v = createView().findViewById(R.id.pad_filebrowser_select_all);
            if (11 == getPageType()) {
                v.setEnabled(getFileListView().hasSearchResults() && true);
            } else {
                v.setEnabled(getFileListView().getAdapterSize() != 0);
            }
        }
    }

    public ArrayList<KCustomFileListView> getFileListViews() {
        return fileListViews;
    }

    /**
     * Follows the nextFocusLeft id chain from the given view and skips views that are GONE. It
     * returns null for a null start or when an id is not found in rootView.
     */
    protected View findPrevFocusableView(View leftView) {
        View focusView = null;
        if (leftView != null) {
            focusView = rootView.findViewById(leftView.getNextFocusLeftId());
        }

        while (focusView != null && focusView.getVisibility() == View.GONE) {
            focusView = rootView.findViewById(focusView.getNextFocusLeftId());
        }

        return focusView;
    }

    /**
     * The sort dialog passes 0 for name and 1 for time.
     */
    public abstract BaseFileBrowser setSortMode(int by);

    /**
     * Acts only when the visibility really changes. Pull-to-refresh is recomputed last because
     * canPullToRefresh reads the search bar's new visibility.
     */
    public BaseFileBrowser setSearchVisible2(boolean visible) {
        if (getSearchBar().getVisibility() != visibilityOf(visible)) {
            panelController.onStateChanged(!visible);
            getSearchBar().setVisibility(visibilityOf(visible));
            transitionHelper.slideSearchBar(visible);
            getFileListView().setPullToRefreshEnabled(canPullToRefresh());
        }
        return this;
    }

    public BaseFileBrowser setFilterTypes(String[] filterTypes) {
        getFileListView().setFilterTypes(filterTypes);
        return this;
    }

    public void setFileListView(KCustomFileListView fileListView) {
        this.fileListView = fileListView;
    }

    public abstract void updatePathGallery(FileItem fileItem);

    public void setCurrentKeyword(String keyword) {
        currentKeyword = keyword;
    }

    /**
     * On TV, left and right move focus along the nextFocus chains and report the key as handled
     * even when there is no target. When nothing has focus, the lookup returns null and focus is
     * left alone. Other keys, and all keys off TV, go to rootView.onKeyUp.
     */
    public boolean handleKey(int keyCode, android.view.KeyEvent event) {
        boolean isKeyProcessed = true;
        if (VersionManager.isTv()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                View currView = rootView.findFocus();
                View prevView = findPrevFocusableView(currView);
                if (prevView != null) {
                    currView.clearFocus();
                    View changeView = prevView;
                    changeView.requestFocus();
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                View currView = rootView.findFocus();
                View nextView = findNextFocusableView(currView);
                if (nextView != null) {
                    currView.clearFocus();
                    nextView.requestFocus();
                }
            } else {
                isKeyProcessed = rootView.onKeyUp(keyCode, event);
            }
        } else {
            isKeyProcessed = rootView.onKeyUp(keyCode, event);
        }
        return isKeyProcessed;
    }

    protected void reloadPath() {
        getPathController().resetToRoot();
    }

    public FileBrowserPresenter getPathController() {
        return pathController;
    }

    /**
     * Looks up and binds the list view only once, and only when none is set and rootView exists.
     * It returns null before getRootView has run. A view passed to setFileListView is not bound
     * here.
     */
    @Override
    public KCustomFileListView getFileListView() {
        if (fileListView == null && rootView != null) {
            fileListView = (KCustomFileListView) rootView.findViewById(R.id.filelist);
            selectionManager.bindFileListView(fileListView);
        }
        return fileListView;
    }

    @Override
    public boolean isEditing() {
        return finderProvider.isSearchPanelVisible();
    }

    @Override
    public void onBackPressed() {
        finderProvider.hideSearchResults();
    }

    @Override
    public void onResume() {
        getFileListView().clearLastPosition();
        // -1 clears the highlight. openFileItem, backToFileItem and refreshAfterSort all call
        // onResume(), so each of them clears it too.
        setFileItemHighlight(-1);
    }

    /**
     * Reads the field directly instead of calling the lazy getter, so getFileListView or
     * setFileListView must have set it.
     */
    @Override
    public void onPause() {
        fileListView.hideSearchAllButton();
    }

    /**
     * Resets the delete bar: select-all is enabled and relabelled, and the delete button shows a
     * count of zero. selectAllButton is set only by getDeleteBar.
     */
    @Override
    public void onStop() {
        selectAllButton.setEnabled(true);
        selectAllButton.setText(R.string.public_selectAll);
        setDeleteButtonText(getActivity().getString(R.string.documentmanager_deleteDocument) + "( 0 )");
    }

    /**
     * Used as a back-press style check: a visible delete bar is hidden and true is returned;
     * otherwise nothing changes and the result is false.
     */
    @Override
    public boolean isLoading() {
        if (getDeleteBar().getVisibility() == View.VISIBLE) {
            setDeleteBarVisible(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean isRefreshing() {
        return hideSortMenu();
    }

    @Override
    public View getDeleteButton() {
        if (deleteButtonView == null) {
            deleteButtonView = rootView.findViewById(R.id.btn_delete);
            if (selectionActions != null) {
                SelectionActions.CheckedItemsClickListener checkedItemsClickListener = selectionActions.new CheckedItemsClickListener();
                deleteButtonView.setOnClickListener(checkedItemsClickListener);
            }
        }
        return deleteButtonView;
    }

    public EditText getSearchInput() {
        return searchInput;
    }

    @Override
    public void onCreate() {
        panelController.ensureSuspended();
    }

    @Override
    public void onStart() {
        panelController.suspend();
    }

    public boolean isDeleteMode() {
        return inDeleteMode;
    }

    protected View getSearchContentView() {
        if (searchContentView == null) {
            searchContentView = rootView.findViewById(R.id.file_search_content);
        }

        return searchContentView;
    }

    /**
     * The first call runs initSearchHistory, which sets this field together with the entry views
     * that refreshSearchHistory needs.
     */
    protected View getSearchHistoryView() {
        if (searchHistoryView == null) {
            initSearchHistory();
        }
        return searchHistoryView;
    }

    /**
     * Hides every slot first, then shows each slot whose stored string is not empty, so stale text
     * never stays visible. Slot one has no wrapper layout of its own here. Example: only history1
     * set shows just historyOne, and the panel stays visible.
     */
    protected void refreshSearchHistory() {
        historyTwoLayout.setVisibility(View.GONE);
        historyThreeLayout.setVisibility(View.GONE);
        historyOne.setVisibility(View.GONE);
        historyTwo.setVisibility(View.GONE);
        historyThree.setVisibility(View.GONE);
        String history1 = PersistentsMgr.getDefault().getString(PersistentPublicKeys.BROWSER_SEARCH_ITEM_HISTORY1, "");
        String history2 = PersistentsMgr.getDefault().getString(PersistentPublicKeys.BROWSER_SEARCH_ITEM_HISTORY2, "");
        String history3 = PersistentsMgr.getDefault().getString(PersistentPublicKeys.BROWSER_SEARCH_ITEM_HISTORY3, "");
        if (!TextUtils.isEmpty(history1)) {
            historyOne.setText(history1);
            historyOne.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(history2)) {
            historyTwo.setText(history2);
            historyTwoLayout.setVisibility(View.VISIBLE);
            historyTwo.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(history3)) {
            historyThree.setText(history3);
            historyThreeLayout.setVisibility(View.VISIBLE);
            historyThree.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(history1) && TextUtils.isEmpty(history2) && TextUtils.isEmpty(history3)) {
            searchHistoryView.setVisibility(View.GONE);
        } else {
            searchHistoryView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Calling getSearchHistoryView before the refresh makes sure the history views exist.
     */
    public void showSearchHistory() {
        if (searchMode) {
            getSearchContentView().setVisibility(View.GONE);
            getSearchHistoryView().setVisibility(View.VISIBLE);
            refreshSearchHistory();
        }
    }

    public void hideSearchHistory() {
        if (!searchMode) {
            getSearchContentView().setVisibility(View.VISIBLE);
            getSearchHistoryView().setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        //do nothing
    }

    @Override
    public void hideLoading() {
        //do nothing
    }

    @Override
    public BrowserView getSearchHelper() {
        return getPathController();
    }

    /**
     * Mirror of findPrevFocusableView that follows the nextFocusRight chain.
     */
    protected View findNextFocusableView(View rightView) {
        View focusView = null;
        if (rightView != null) {
            focusView = rootView.findViewById(rightView.getNextFocusRightId());
        }

        while (focusView != null && focusView.getVisibility() == View.GONE) {
            focusView = rootView.findViewById(focusView.getNextFocusRightId());
        }

        return focusView;
    }

    /**
     * The label is the R.id.delete Button inside the delete-button view, not that view itself.
     */
    public BaseFileBrowser setDeleteButtonText(String text) {
        ((Button) getDeleteButton().findViewById(R.id.delete)).setText(text);
        return this;
    }

    public abstract BaseFileBrowser setTitleVisible3(boolean visible);


    public void onPageChanged(int newPage) {
    }

    /**
     * onResume clears the highlight first, then the gallery is updated before the list enters the
     * directory. backToFileItem follows the same order.
     */
    public void openFileItem(FileItem fileItem) {
        onResume();
        updatePathGallery(fileItem);
        getFileListView().enterDirectory(fileItem);
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    public abstract BaseFileBrowser setNavVisible(boolean visible);

    /**
     * The keyword is written as the delete button's label.
     */
    @Override
    public FileBrowserView setKeyword(String keyword) {
        return setDeleteButtonText(keyword);
    }

    public abstract void setViewMode(int viewMode);

    public void backToFileItem(FileItem fileItem) {
        onResume();
        updatePathGallery(fileItem);
        getFileListView().backDirectory(fileItem);
    }

    public abstract BaseFileBrowser setSearchBarVisible(boolean visible);

    @Override
    public FileBrowserView setSortFlag(int sortFlag) {
        return setSortMode(sortFlag);
    }

    @Override
    public void onItemClick(FileItem fileItem) {
        selectionManager.applyFileSelection(fileItem);
    }

    @Override
    public abstract View createView();

    public abstract BaseFileBrowser setBottomPanelVisible(boolean visible);

    @Override
    public void onItemLongClick(FileItem fileItem) {
        getFileListView().setCheckChangeItem(fileItem);
    }

    /**
     * Returns true only when this call leaves delete mode. If the current directory has vanished
     * (not page 11 and not "ROOT"), the list is refreshed and false is returned. Otherwise it acts
     * only for viewMode 1 with a bottom bar that exists and is GONE. Example: viewMode 0 returns
     * false with no change.
     */
    public boolean exitDeleteMode(int viewMode) {
        if (getPageType() == 11 || getPathController().getCurrentPath().equals("ROOT")
                || new File(getPathController().getCurrentPath()).exists()) {
            if (viewMode == 1 && bottomBar != null && bottomBar.getVisibility() == View.GONE) {
                View parent = popupHelper.getLayout();
                setBottomBarVisible(true);
                transitionHelper.startPushBottomOut(parent);
                transitionHelper.fadeOverlay(false, true);
                inDeleteMode = false;
                return true;
            }
            return false;
        } else {
            getPathController().refreshList();
            return false;
        }
    }

    public abstract BaseFileBrowser setPathVisible(boolean visible);

    protected void initPathController() {
        pathController.selectDefaultMode();
    }

    public void onPageLoaded(int newPage) {
    }

    @Override
    public void onItemSelected(FileItem fileItem) {

    }

    public abstract BaseFileBrowser setDeleteVisible(boolean visible);

    /**
     * Creates a list view for the given page type and returns the result of binding it through
     * selectionManager.
     */
    public KCustomFileListView createFileListView(int pageType) {
        KCustomFileListView fileListView = new KCustomFileListView(getActivity(), pageType);
        return selectionManager.bindFileListView(fileListView);
    }

    protected abstract void initSearchBarViews();

    /**
     * The argument is compared with Configuration.ORIENTATION_LANDSCAPE. Only in the application's
     * foreground state is a selector width read from the dimension resources. Otherwise, or if
     * that width is 0, the screen width is returned.
     */
    public int getColumnWidth(int visibility) {
        int width = 0;
        if (OfficeApplication.getInstanceFromBase().isForeground()) {
            Resources resources = getActivity().getResources();
            if (visibility == Configuration.ORIENTATION_LANDSCAPE) {
                width = resources.getDimensionPixelSize(R.dimen.documents_file_selector_lan_width);
            } else {
                width = resources.getDimensionPixelSize(R.dimen.documents_file_selector_ver_width);
            }
        }
        return 0 == width ? DeviceUtil.getScreenWidth(getActivity()) : width;
    }

    public abstract BaseFileBrowser setForegroundVisible(boolean visible);

    /**
     * The highlight position is read before the path is reset and the directory popped, and is
     * written back afterwards so the same row index stays highlighted.
     */
    public void refreshCurrentList() {
        panelController.ensureResumed();
        onCreate();
        int pos = getFileListView().getFileItemHighlight();
        reloadPath();
        getFileListView().popDirectory();
        setFileItemHighlight(pos);
    }

    protected abstract void initListeners();

    /**
     * getTipsLayout must run first because it sets tipsLineView and tipsTextView. When shown, the
     * tip text is formatted with the adapter's current item count.
     */
    public void setTipsVisibility(int visibility) {
        getTipsLayout().setVisibility(visibility);
        tipsLineView.setVisibility(visibility);
        if (visibility == View.VISIBLE && getFileListView() != null) {
            String searchText = getActivity().getString(R.string.documentmanager_searching);
            tipsTextView.setText(String.format(searchText, getFileListView().getAdapterSize()));
        }
    }

    public BaseFileBrowser setFileItemHighlight(int pos) {
        getFileListView().setFileItemHighlight(pos);
        return this;
    }

    protected abstract void initData();

    public int getSortIndex(int filterType) {
        // Linear search over FileTypeHelper.typeOrder. A type that is not found returns 0, the
        // same as a match at index 0.
        int size = FileTypeHelper.typeOrder.length;
        for (int i = 0; i < size; i++) {
            if (FileTypeHelper.typeOrder[i] == filterType) {
                return i;
            }
        }
        return 0;
    }

    public abstract View getContentView();

    /**
     * Forwards to setDeleteBarVisible.
     */
    @Override
    public FileBrowserView setCheckEnabled(boolean enabled) {
        return setDeleteBarVisible(enabled);
    }

    /**
     * Forwards to setSearchVisible2.
     */
    @Override
    public FileBrowserView setSearchEnabled(boolean enabled) {
        return setSearchVisible2(enabled);
    }

    /**
     * The FileBrowserView setters from here down forward to the abstract or base setters named in
     * their bodies.
     */
    @Override
    public FileBrowserView setFileItemShown(boolean visible) {
        return setDeleteVisible(visible);
    }

    protected abstract void initAdapters();

    @Override
    public void setPageType(int viewMode) {

    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }

    @Override
    public FileBrowserView setPropertyShown(boolean visible) {
        return setBottomPanelVisible(visible);
    }

    protected abstract void initFooter();

    @Override
    public FileBrowserView setThumbtackVisible(boolean visible) {
        return setForegroundVisible(visible);
    }

    @Override
    public FileBrowserView setFileSizeEnabled(boolean enabled) {
        return setNavVisible(enabled);
    }

    @Override
    public abstract int getPageType();


    @Override
    public FileBrowserView setFileDateEnabled(boolean enabled) {
        return setSearchBarVisible(enabled);
    }

    @Override
    public FileBrowserView setCheckBoxVisible(boolean visible) {
        return setPathVisible(visible);
    }

    /**
     * Only notifies the adapter; it does not reload the directory.
     */
    @Override
    public void onRefresh() {
        getFileListView().notifyAdapterChanged();
    }

    public BrowserCallback getListener() {
        return listener;
    }

    @Override
    public FileBrowserView setBottomBarShown(boolean visibility) {
        return setTitleVisible3(visibility);
    }

    /**
     * bottomBar and bottomDivider are only set by initBottomBar(). This needs getRootView() to
     * have run.
     */
    public BaseFileBrowser setBottomBarVisible(boolean visible) {
        int visibility = visibilityOf(visible);
        bottomBar.setVisibility(visibility);
        bottomDivider.setVisibility(visibility);
        return this;
    }

    public HashSet<String> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Subclass hooks run in this order: data, then listeners, then the content view.
     */
    protected void initAll() {
        initData();
        initListeners();
        getContentView();
    }

    /**
     * Uses the fileListView field directly, so a list view must already be set. onResume clears
     * the highlight before the list reloads.
     */
    public void refreshAfterSort(boolean isSearchMode) {
        onResume();
        fileListView.refreshList(isSearchMode);
    }

    public int visibilityOf(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }

    /**
     * Builds only when rootView is null. createView must assign rootView, since every init step
     * after it reads that field; the bottom bar is set up here before initAdapters runs.
     */
    public View getRootView() {
        if (rootView == null) {
            createView();
            initBackground();
            initTitleBar();
            initBottomBar();
            initAdapters();
        }
        return rootView;
    }

    /**
     * The delete bar and the home title bar are always set to opposite visibilities.
     * panelController is told the inverse of the delete bar's new state before the views change.
     */
    public BaseFileBrowser setDeleteBarVisible(boolean visible) {
        panelController.onStateChanged(!visible);
        getDeleteBar().setVisibility(visibilityOf(visible));
        getHomeTitleBar().setVisibility(visibilityOf(!visible));
        return this;
    }

    protected void initBackground() {
        rootView.findViewById(R.id.filebrowser_background)
                .setBackgroundColor(getActivity().getResources().getColor(R.color.phone_public_second_panel_bg_color));

    }

    /**
     * Inflates the shared title-bar layout into the title_bar container. When status-bar
     * compatibility applies, the top shadow is hidden, and the container gets status-bar padding
     * in either case.
     */
    public View initTitleBar() {
        titleBar = (ViewGroup) rootView.findViewById(R.id.title_bar);
        LayoutInflater.from(getActivity()).inflate(R.layout.phone_public_filebrowser_titlebar,
                titleBar);
        initTitleBarContainer();

        if (titleBar != null) {
            View mShadowView = titleBar.findViewById(R.id.phone_public_top_shadow);
            if (mShadowView != null) {
                boolean applyStatusBar = StatusBarHelper.needsStatusBarCompat();
                if (applyStatusBar) {
                    mShadowView.setVisibility(View.GONE);
                }
            }
            View container = titleBar.findViewById(R.id.home_title_container);
            StatusBarHelper.applyStatusBarPadding(container);
        }
        return titleBar;
    }

    public BaseFileBrowser setPathGalleryVisible(boolean visible) {
        getPathGalleryContainer().setVisibility(visibilityOf(visible));
        return this;
    }

    public BaseFileBrowser setDeleteButtonVisible(boolean visible) {
        setBottomBarVisible(visible);
        getDeleteButton().setVisibility(visibilityOf(visible));
        return this;
    }

    protected void initTitleBarContainer() {
        View mTitleBarContainer = titleBar.findViewById(R.id.home_title_container);
        ThemeManager.applyTheme(getActivity(), mTitleBarContainer);
    }

    /**
     * The only place bottomBar and bottomDivider are assigned. The bottom-bar layout is inflated
     * into the bottom_bar container.
     */
    public void initBottomBar() {
        bottomBar = (ViewGroup) rootView
                .findViewById(R.id.bottom_bar);
        LayoutInflater.from(getActivity()).inflate(
                R.layout.phone_public_filebrowser_bottombar, bottomBar);
        bottomDivider = rootView.findViewById(R.id.phone_home_bottom_devide_line);
    }

    public void setPushAnimationEnded(boolean ended) {
        pushAnimationEnded = ended;
    }

    public void setSearchActive(boolean active) {
        searchActive = active;
    }

    /**
     * On first call it also sets searchInput and cleanSearchView, which getSearchText,
     * fillSearchText and getCleanSearchView read. The input's padding is set again to its current
     * values.
     */
    public ViewGroup getSearchBar() {
        if (searchBar == null) {
            searchBar = (ViewGroup) rootView.findViewById(R.id.home_search_bar);
            searchInput = (EditText) searchBar.findViewById(R.id.search_input);
            int paddingLeft = searchInput.getPaddingLeft();
            int paddingTop = searchInput.getPaddingTop();
            int paddingRight = searchInput.getPaddingRight();
            int paddingBottom = searchInput.getPaddingBottom();
            searchInput.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Non-empty trimmed text leaves history mode and shows results. Empty text
                    // brings the history back only if the input has focus. Example: typing two
                    // spaces while focused counts as empty and shows the history.
                    if (!ignoreTextChange) {
                        String keyword = s.toString().trim();
                        if (!TextUtils.isEmpty(keyword)) {
                            setSearchMode(false);
                            hideSearchHistory();
                        } else if (searchFocused) {
                            historyVisible = true;
                            setSearchMode(true);
                            showSearchHistory();
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    searchFocused = hasFocus;
                }
            });
            cleanSearchView = (ImageView) rootView.findViewById(R.id.cleansearch);
            // Runs after searchInput and cleanSearchView are assigned, so the subclass hook can
            // use both. The clear listener is attached only if finderProvider is set at this
            // point.
            initSearchBarViews();
            if (finderProvider != null) {
                SearchController.ClearTextListener clearTextListener = finderProvider.new ClearTextListener();
                cleanSearchView.setOnClickListener(clearTextListener);
            }
        }
        return searchBar;
    }

    /**
     * Same behaviour as CancelClickListener: both hand the click to the presenter's handleBack.
     */
    public class FinishClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            BaseFileBrowser.this.getPathController().handleBack();
        }
    }


    /**
     * Attached to the back/close button by getBackHomeCloseButton through the historyListener
     * field.
     */
    public class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            BaseFileBrowser.this.getPathController().handleBack();
        }
    }

    /**
     * Held in the listener field and exposed through getListener; it is not called anywhere in
     * this class.
     */
    public interface BrowserCallback {
        public void onRefreshChanged(boolean refreshing);

        public void onItemSelected(String path);
    }
}
