/*
 * Sits between the browser host view and BrowserOperator. It holds one current mode handler, built
 * by BrowserHandlerFactory, and passes clicks, checks, edit, refresh, close and back to that
 * handler. Operator events reach the handler through ForwardingListener. A mode must therefore be
 * chosen with selectDefaultMode, switchTab or updateViewMode before the operator reports or any
 * forwarding method runs. Folder moves go through the operator's enter, backTo, goBack and
 * refresh, and each result is handed to the host to display. The page type picks the default mode
 * and decides whether opening an item returns its path to the caller or notifies the host
 * listener.
 */
package cn.norvavio.moffice.main.local.filebrowser;

import android.app.Activity;
import android.content.Intent;

import cn.norvavio.moffice.main.local.filebrowser.listener.BrowserHandlerFactory;
import cn.norvavio.moffice.main.local.filebrowser.listener.FileBrowserListener;
import cn.norvavio.moffice.main.local.filebrowser.model.FileAttribute;
import cn.norvavio.moffice.main.local.filebrowser.model.LocalFileNode;
import cn.norvavio.moffice.main.local.filebrowser.operator.BrowserOperator;
import cn.norvavio.moffice.main.local.filebrowser.operator.LocalFileLoader;
import cn.norvavio.moffice.main.local.filebrowser.operator.OperationListener;
import cn.norvavio.moffice.main.local.filebrowser.operator.seek.IFinder;
import cn.norvavio.moffice.main.local.filebrowser.home.BaseFileBrowser;
import cn.norvavio.moffice.main.local.filebrowser.recent.RecentFolderManager;
import cn.norvavio.moffice.other.ActivityHolder;
import cn.norvavio.moffice.other.ActivityStack;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.PathItem2;
import cn.norvavio.moffice.other.StatBroadcaster;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.other.util.FileListAdapter;
import cn.norvavio.moffice.other.util.PermissionUtil;
import cn.norvavio.work.base.util.KeyboardUtils;

import java.io.File;
import java.util.Map;

/**
 * UI层与逻辑层的转换处理类。<br>
 * 对文件夹进行浏览、打开等操作时，请求{@link BrowserOperator}对象进行处理。<br>
 */
public class FileBrowserPresenter implements BrowserView {

    /**
     * Replaced in the constructor by host.getPageType(). It decides the default mode and how
     * openItem behaves.
     */
    private int browseType = 10;
    public Activity activity;
    public BrowserOperator fileOperator;
    public BaseFileBrowser host;
    /**
     * Null until the first switchTab, and replaced only when a different tab type is requested.
     */
    FileBrowserListener currentMode;
    private String[] fileTypes = null; //筛选支持的类型
    private BrowserHandlerFactory modeFactory;
    /**
     * Passed to the operator as the third argument of every keyword search.
     */
    private boolean selectMode;

    public FileBrowserPresenter(String[] fileTypes, BaseFileBrowser host) {
        this.activity = host.getActivity();
        this.fileTypes = fileTypes;
        // In restricted mode, the given types are replaced by every extension the application
        // registry knows.
        if(PermissionUtil.isRestrictedMode()) {
            this.fileTypes = OfficeApplication.getInstanceFromBase().getFileTypeRegistry().getAllExtensions();
        }
        this.browseType = host.getPageType();
        this.host = host;
        // The operator receives the listener before any mode exists; ForwardingListener reads
        // currentMode only when an event arrives.
        this.fileOperator = new BrowserOperator(activity, browseType,
                new ForwardingListener(), host.getFinderState());
        this.modeFactory = new BrowserHandlerFactory();
    }

    public void selectDefaultMode() {
        // Types 12, 13 and 15 start in mode 5; type 10 and any other type start in mode 1.
        switch (this.browseType) {
        case 10:
            switchTab(1);
            break;
        case 12:
            switchTab(5);
            break;
        case 13:
            switchTab(5);
            break;
        case 15:
            switchTab(5);
            break;
        default:
            switchTab(1);
            break;
        }
    }

    @Override
    public void openItem(FileItem item, int position) {
        // Types 12 and 15 skip the path-opening branch and only report existing items to the host
        // listener.
        if (this.browseType != 12 && this.browseType != 15) {
            File file = new File(item.getPath());
            if (!file.exists()) {

            }

            host.setFileItemHighlight(position);
            // For example, type 10 records the file's parent folder as recent and sends a stat
            // event before returning the path. Types outside 10, 11, 12 and 15 only highlight the
            // item.
            if (this.browseType == 10 || this.browseType == 11)
            {
                if(this.browseType == 10)
                {
                    RecentFolderManager.getInstance().addRecent(file.getParent());
                    //内部发送打点
                    StatBroadcaster.sendEvent("app_openfrom_browsefolder");
                }
                else if(this.browseType == 11) {
                    StatBroadcaster.sendEvent("app_openfrom_alldocument");
                }
                KeyboardUtils.hideKeyboard(activity.getCurrentFocus());
                returnSelectedFile(item);
            }
        } else if (item.exists()) {
            if (host.getListener() != null) {
                // The item path goes to the host listener when one is set, and the action trace is
                // saved after that.
                host.getListener().onItemSelected(item.getPath());
            }
            fileOperator.saveActionTrace();
        }
    }

    public void onItemClicked(FileItem item, int position) {
        // Only items that FileListAdapter treats as deletable react. A file clicked while the
        // application is in the foreground goes to ActivityHolder; folders, or any item while in
        // the background, go to the current mode.
        if (FileListAdapter.isDeletable(item)) {
            if(!item.isFolder()&&OfficeApplication.getInstanceFromBase().isForeground()){
                ActivityHolder.onActivityEvent(activity, item.getPath());
            }else{
                this.currentMode.onItemClick(item, position);
            }
        }
    }

    public void openNode(int where, PathItem2 item) {
        // Opening the folder already shown does nothing.
        if (item.path.equals(fileOperator.getCurrentPath())) {
            return;
        }
        // Builds a node with no child attributes, only the path attribute. The operator is wound
        // back to it, and it is then entered and shown.
        LocalFileNode node = new LocalFileNode(new FileAttribute[0], LocalFileLoader.createPathAttribute(item.path));
        fileOperator.backTo(node);
        showNode(node);
    }

    @Override
    public void showNode(LocalFileNode node) {
        host.setFilterTypes(fileTypes);
        // Filter types are applied before the host opens the item that enter returns.
        host.openFileItem(fileOperator.enter(node.data));
    }

    public void browsePath(String path) {
        this.updateFolder(null, path);
    }

    public void updateFolder(FileAttribute item, String title) {
        // The title becomes the host keyword. With a null item the operator stays where it is and
        // only refreshes.
        host.setKeyword(title);
        host.setFilterTypes(fileTypes);
        if (item != null) {
            this.fileOperator.enter(item);
        }
        host.onItemClick(this.fileOperator.refresh(true));
    }

    public void returnSelectedFile(FileItem item) {
        Intent intent = new Intent();
        // The chosen path is returned under the key "SelectFileActivity" with RESULT_OK, and the
        // activity finishes.
        intent.putExtra("SelectFileActivity", item.getPath());
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }

    private class ForwardingListener implements OperationListener {

        @Override
        public void onOperation(String action, int state, FileAttribute loaderHost, String title) {
            // Events go to whichever mode is current when they arrive, so a mode switch redirects
            // later operator events.
            currentMode.onNavigate(action, state, loaderHost, title);
        }

    }

    /**
     * Starts the current mode's editing: the delete selection, or in the recent folders the
     * record selection.
     */
    public void startEdit() {
        this.currentMode.onStartEdit();
    }

    /**
     * The back key. A folder listing (mode 1, or 5 when picking) goes up one folder and reports
     * false at the root, where the screen closes. Any other mode (search, delete, recent
     * folders) is left through its refresh, which returns to the folder listing.
     */
    public boolean navigateBack() {
        int type = this.currentMode.getType();
        if (type == 1 || type == 5) {
            if (fileOperator.isRoot()) {
                return false;
            }
            refreshList();
            return true;
        }
        leaveMode();
        return true;
    }



    public void cancelLoad() {
        // This only saves the operator's action trace.
        fileOperator.saveActionTrace();
    }

    /**
     * do sth depends on mode related with user tab selection
     */
    @Override
    public void switchTab(int tab) {
        // Requesting the current type does nothing. Otherwise the old mode cancels its edit before
        // a new handler is created and resumed; for example, switchTab(5) in mode 1 cancels mode
        // 1, then creates and resumes mode 5.
        if (currentMode == null || tab != currentMode.getType()) {
            if (currentMode != null) {
                currentMode.onEditCancel();
            }
            currentMode = modeFactory.createHandler(this.host, tab);
            currentMode.onResume();
        }
    }

    public void setCheckedItems(Map<FileItem, Boolean> checkMap) {
        currentMode.onItemsChecked(checkMap);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Saves the trace and resumes the host before the host listener, if any, is told the new
        // refreshing state.
        cancelLoad();
        host.onResume();

        if (host.getListener() != null) {
            host.getListener().onRefreshChanged(refreshing);
        }
    }

    public void leaveMode() {
        this.currentMode.onRefresh();
    }

    public void setKeyword(String keyword) {
        // The keyword is passed to the mode's showDeleteMessage.
        this.currentMode.showDeleteMessage(keyword);
    }

    public void setItemChecked(FileItem item, boolean checked) {
        this.currentMode.onItemCheck(item, checked);
    }

    @Override
    public void updateViewMode() {
        int type = host.getPageType();
        // Text changes are ignored while search mode is turned off and the history is hidden. The
        // mode is then chosen with the same page-type mapping as selectDefaultMode.
        host.setIgnoreTextChange(true);
        host.setSearchMode(false);
        host.hideSearchHistory();
        switch(type) {
            case 12:
            case 15:
            case 13:
                switchTab(5);
                break;
            default:
                switchTab(1);
                break;
        }
    }

    public void search(String keyword, boolean partial) {
        fileOperator.search(keyword, partial, isSelectMode());
    }

    public void handleBack() {
        // In restricted mode, back at the root closes every activity on the stack; elsewhere it
        // goes back one level and ignores the result. Otherwise the current mode handles the
        // close.
        if(PermissionUtil.isRestrictedMode()) {
            if(fileOperator.isRoot()) {
                ActivityStack.getInstance().finishAll();
            }
            else {
                navigateBack();
            }
            return;
        }
        this.currentMode.onClose();
    }

    public FileItem getSelectedItem()
    {
        // Returns the operator's refresh(false) result.
        return fileOperator.refresh(false);
    }

    @Override
    public void refreshList() {
        // At the root, the host is resumed and refreshing is set to true, which also saves the
        // trace. Below the root, the operator steps back one node and the host shows it with the
        // filter types applied.
        if (fileOperator.isRoot()) {
            host.onResume();
            setRefreshing(true);
        } else {
            //back to folder
            host.setFilterTypes(fileTypes);
            LocalFileNode newNode = fileOperator.goBack();
            host.backToFileItem(newNode);
        }
    }

    public String getCurrentPath() {
        return fileOperator.getCurrentPath();
    }

    public String getCurrentTitle() {
        // Returns the operator's previous path as the title.
        return fileOperator.getPreviousPath();
    }

    @Override
    public void resetToRoot() {
        // Leads to updateFolder(null, null): the host keyword becomes null and the current folder
        // is refreshed.
        browsePath(null);
    }

    /**
     * Scans every storage root for documents; the finder reports each category as it fills.
     */
    public void startSearch() {
        // Searches with a null keyword, not partial, and with the third flag forced to true
        // instead of selectMode.
        fileOperator.search(null, false, true);
    }

    public void resetSearch() {
        fileOperator.unregisterFinder();
    }

    public void destroyOperator() {
        if (fileOperator != null) {
            fileOperator.registerFinder();
        }
    }


    @Override
    public void onChanged() {
        if(this.host != null) {
            // After 2000 ms, resetToRoot runs through the delete button's post queue, which uses
            // that view's UI thread. This works only while the host is non-null at scheduling
            // time.
            this.host.getDeleteButton().postDelayed(
                    new Runnable() {
                        public void run() {
                            resetToRoot();
                        }
                    }, 2000);
        }
    }

    public FileBrowserListener getCurrentFragment() {
        return currentMode;
    }

    public IFinder.Listener getFinder(){
        return fileOperator.getFinderListener();
    }

    public boolean isSelectMode() {
        return this.selectMode;
    }

    @Override
    public void setSelectMode(final boolean flag) {
        this.selectMode = flag;
    }



}
