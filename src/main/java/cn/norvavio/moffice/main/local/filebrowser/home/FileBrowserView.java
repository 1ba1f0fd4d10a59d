/*
 * Declares the contract for a file browser view: accessors for its activity, list view and loading
 * state, lifecycle callbacks, display setters and item event callbacks. Setters that return
 * FileBrowserView can be chained, while the void ones cannot.
 */
package cn.norvavio.moffice.main.local.filebrowser.home;

import android.app.Activity;
import android.view.View;

import cn.norvavio.moffice.main.local.filebrowser.BrowserView;
import cn.norvavio.moffice.other.KCustomFileListView;
import cn.norvavio.moffice.other.customfilelistview.FileItem;

public interface FileBrowserView {
    Activity getActivity();
    KCustomFileListView getFileListView();
    boolean isEditing();
    void hideLoading();
    void showLoading();
    BrowserView getSearchHelper();
    int getPageType();
    boolean isLoading();
    void setLoadingState(boolean isLoading);
    boolean isRefreshing();
    View getDeleteButton();

    /**
     * Lifecycle callbacks, named after the host's stages.
     */
    void onCreate();
    void onStart();
    void onResume();
    void onBackPressed();
    void onStop();
    void onPause();
    void onDestroyView();

    /**
     * Display toggles. In FileBrowserPage several of these forward to other setters rather than to
     * a same-named view.
     */
    FileBrowserView setSearchVisible(boolean visiable);
    FileBrowserView setSearchEnabled(boolean enabled);
    FileBrowserView setFilterShown(boolean visiable);
    void setFilterEnabled(boolean enabled);
    FileBrowserView setSearchShown(boolean visiable);
    FileBrowserView setNavigationShown(boolean visiable);
    void setTitleVisible(boolean visiable);
    void setNavigationEnabled(boolean enabled);
    FileBrowserView setSizeVisible(boolean enabled);
    FileBrowserView setDateVisible(boolean enabled);
    FileBrowserView setCheckEnabled(boolean enabled);
    FileBrowserView setSortFlag(int sortFlag);
    FileBrowserView setSortEnabled(boolean enabled);
    FileBrowserView setBottomBarShown(boolean visiable);
    FileBrowserView setCheckBoxVisible(boolean enabled);
    FileBrowserView setFileItemShown(boolean visiable);
    FileBrowserView setPropertyShown(boolean enabled);
    FileBrowserView setKeyword(String keyword);
    FileBrowserView setThumbtackVisible(boolean visible);

    FileBrowserView setFileSizeEnabled(boolean visible);
    FileBrowserView setFileDateEnabled(boolean enabled);
    void setPageType(int pageType);
    /**
     * Called on list refresh and on item click, long click and selection.
     */
    void onRefresh();
    void onItemClick(FileItem item);
    void onItemLongClick(FileItem fileItem);
    void onItemSelected(FileItem fileItem);

}
