/*
 * Coordinates one browser page. It takes the page type and activity from its host and drives a
 * BrowserOperator for path navigation. List events such as clicks, checks, search and refresh go
 * to the current tab handler built by ListHandlerFactory. Navigation methods enter a path or go
 * back through the operator, then tell the host which node or item to show. The operator reports
 * navigation through OperatorListener to whichever tab is current, so initTab or switchTab must
 * run before any operator callback or tab-delegating call, because currentTab starts null.
 */
package cn.norvavio.moffice.main.local.filebrowser;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import cn.norvavio.moffice.main.framework.pad.facade.FragmentFacade;
import cn.norvavio.moffice.main.local.filebrowser.model.FileAttribute;
import cn.norvavio.moffice.main.local.filebrowser.model.LocalFileNode;
import cn.norvavio.moffice.main.local.filebrowser.operator.BrowserOperator;
import cn.norvavio.moffice.main.local.filebrowser.operator.LocalFileLoader;
import cn.norvavio.moffice.main.local.filebrowser.operator.OperationListener;
import cn.norvavio.moffice.main.local.filebrowser.operator.seek.IFinder;
import cn.norvavio.moffice.main.local.filebrowser.recent.RecentFolderManager;
import cn.norvavio.moffice.main.local.filebrowser.listener.FileBrowserListener;
import cn.norvavio.moffice.main.local.filebrowser.listener.ListHandlerFactory;
import cn.norvavio.moffice.main.local.filebrowser.alldocs.BaseFileBrowser;
import cn.norvavio.moffice.other.ActivityHolder;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.PathItem2;
import cn.norvavio.moffice.other.StatBroadcaster;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.moffice.res.R;
import cn.norvavio.moffice.util.LogUtil;

import java.io.File;
import java.util.Map;

public class FileBrowserPresenter2 implements BrowserView {

    private FileBrowserListener currentTab;

    private ListHandlerFactory tabFactory;

    /**
     * Starts at 10, but the constructor always replaces it with the host's page type, which
     * decides the first tab and how openItem behaves.
     */
    private int browseType = 10;

    /**
     * The Handler is bound to the looper of the thread that builds the presenter, so delayed
     * runnables posted through it run on that thread. The presenter must be created on a thread
     * that has a looper.
     */
    private Handler uiHandler = new Handler();
    private boolean selectMode;

    public BaseFileBrowser host;
    public BrowserOperator operator;
    public Activity activity;
    private String[] pageKeys;

    public FileBrowserPresenter2(BaseFileBrowser host) {
        this.activity = host.getActivity();
        this.browseType = host.getPageType();
        this.host = host;
        this.operator = new BrowserOperator(activity, browseType, new OperatorListener(), this.host.getFinderConfig());
        this.tabFactory = new ListHandlerFactory();
    }
    
    private class OperatorListener implements OperationListener {
        @Override
        public void onOperation(String path, int type, FileAttribute att, String desc) {
            currentTab.onNavigate(path, type, att, desc);
        }
    }

    public void initTab() {
        // Type 10 and any type not listed start on tab 1; types 12, 13 and 15 start on tab 5.
        switch (browseType) {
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
    public void switchTab(int sortType) {

        // A new handler is built only when no tab exists yet or the requested type differs. Asking
        // for the current type again keeps the existing handler and does not resume it. The old
        // handler gets onEditCancel before it is replaced.
        if (currentTab == null || (sortType != currentTab.getType())) {
            if (currentTab != null) {
                FileBrowserListener previousTab = currentTab;
                previousTab.onEditCancel();
            }

            currentTab = tabFactory.createHandler(host, sortType);
            currentTab.onResume();
        }

    }

    /**
     * 根据调用方传递的地址来加载
     */
    public void openNode(int nodeType, PathItem2 pathItem) {
        String newPath = pathItem.path;
        // Nothing happens when the path is already current. The marker PAD_OPEN_ROOT clears the
        // fragment stack instead of loading anything. Any other path becomes a fresh node with no
        // children; the operator backs to it, and showNode then enters it and displays it.
        if (!newPath.equals(operator.getCurrentPath())) {
            if (newPath.equals("PAD_OPEN_ROOT")) {
                FragmentFacade.clearFragments();
            } else {
                LocalFileNode node = new LocalFileNode(new FileAttribute[0], LocalFileLoader.createPathAttribute(newPath));
                operator.backTo(node);
                showNode(node);
            }
        }
    }

    public void refreshPath(FileAttribute fileAtt, String path) {
        // The host hears about the new path first. A null attribute only refreshes where the
        // operator already is, which is how openPath and resetToRoot work.
        host.onPathChanged(path);

        host.setFilterTypes(this.pageKeys);
        if (fileAtt != null) {
            operator.enter(fileAtt);
        }
        FileItem node = operator.refresh(true);
        host.onItemClick(node);
    }

    @Override
    public void showNode(LocalFileNode node) {
        host.setFilterTypes(this.pageKeys);
        LocalFileNode newNode = operator.enter(node.data);
        host.openFileItem(newNode);
    }

    public void setItemChecked(FileItem fileItem, boolean flag) {
        currentTab.onItemCheck(fileItem, flag);
    }

    public void onItemClick(FileItem fileItem, int position) {
        // Folders go to the tab handler, and so does every item while the application is not in
        // the foreground. A file tapped while in the foreground is handed to ActivityHolder with
        // its path.
        if (fileItem.isFolder() || !OfficeApplication.getInstanceFromBase().isForeground()) {
            currentTab.onItemClick(fileItem, position);
        } else {
            ActivityHolder.onActivityEvent(activity, fileItem.getPath());
        }
    }

    public void applySearch(String s) {
        currentTab.showDeleteMessage(s);
    }

    public void setCheckedItems(Map<FileItem, Boolean> checkedItems) {
        currentTab.onItemsChecked(checkedItems);
    }

    @Override
    public void setRefreshing(boolean persistent) {
        // Saves the operator's action trace before the host resumes and its model, if present, is
        // told about the change.
        clearState();

        host.onResume();
        if (host.getModel() != null) {
            host.getModel().onRefreshChanged(persistent);
        }
    }

    /**
     * 刷新当前标签中的内容
     */
    public void refreshTab() {
        currentTab.onRefresh();
    }

    @Override
    public void openItem(FileItem fileItem, int position) {
        String filePath = fileItem.getPath();
        // A missing file shows a short toast and sends the browser back to the root path.
        if (!fileItem.exists()) {
            ToastUtil.showToastText(activity, activity.getText(R.string.public_fileNotExist), Toast.LENGTH_SHORT);
            resetToRoot();
            return;
        }

        // For types 12 and 15, the path goes to the host model and the action trace is saved.
        // Every other type records the highlight position. Type 10 also adds the file's parent
        // folder to the recent folders, and types 10 and 11 each send their own stat event.
        if (browseType != 12 && browseType != 15) {
            final File f = new File(filePath);

            host.setHighlightPosition(position);

            if (browseType == 10 || browseType == 11) {
                if (browseType == 10) {
                    RecentFolderManager.getInstance().addRecent(f.getParent());
                    StatBroadcaster.sendEvent("app_openfrom_browsefolder");
                } else if (browseType == 11) {
                    StatBroadcaster.sendEvent("app_openfrom_alldocument");
                }
            }
        } else {

            if (host.getModel() != null) {
                host.getModel().onItemSelected(fileItem.getPath());
            }
            operator.saveActionTrace();
        }
    }

    public void openPath(String path) {
        refreshPath(null, path);
    }

    @Override
    public void setSelectMode(boolean flag) {
        selectMode = flag;
    }

    public FileItem getSelectedItem() {
        return operator.refresh(false);
    }

    public void pauseTab() {
        currentTab.onStartEdit();
    }

    public String getCurrentPath() {
        String path = operator.getCurrentPath();
        return path;
    }

    public String getCurrentName() {
        String name = operator.getPreviousPath();
        return name;
    }

    public void reload() {
        operator.unregisterFinder();
    }

    public void restoreHighlight() {
        // After 500 ms this reads the current highlight, resumes the tab, refreshes the adapter
        // and then puts the saved position back, so the highlight survives the adapter reload.
        uiHandler.postDelayed(new Runnable() {
            public void run() {
                int position = host.getFileListView().getFileItemHighlight();
                currentTab.onResume();
                host.getFileListView().notifyAdapterChanged();
                host.setHighlightPosition(position);
            }

        }, 500);
    }

    @Override
    public void refreshList() {
        // Works as a back step. At the root it resumes the host and refreshes; otherwise the
        // operator goes up one level and the host is shown that parent node.
        if (operator.isRoot()) {
            host.onResume();
            setRefreshing(true);
        } else {
            host.setFilterTypes(this.pageKeys);
            LocalFileNode node = operator.goBack();
            host.backToFileItem(node);
        }
    }

    @Override
    public void resetToRoot() {
        openPath(null);
    }

    public void clearState() {
        operator.saveActionTrace();
    }

    public void refreshOperator() {
        // Any exception while registering the finder is logged and swallowed, so callers never see
        // it.
        try {
            if (operator != null) {
                operator.registerFinder();
            }
        } catch (Exception e) {
            LogUtil.logDebug(getClass().getName(), e.getMessage());
        }
    }

    @Override
    public void updateViewMode() {
        // The same mapping as initTab: 12, 13 and 15 give tab 5 and every other type gives tab 1.
        // Because switchTab skips an unchanged type, repeated calls leave the current handler
        // alone.
        int type = host.getPageType();
        if (12 == type || 15 == type
                || 13 == type) {
            switchTab(5);
        } else {
            switchTab(1);
        }
    }

    @Override
    public void onChanged() {
        // Each change notification schedules its own reset to the root path 2000 ms later, so
        // several notifications in that window give several resets.
        if (host != null) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetToRoot();
                }
            }, 2000);
        }
    }
    
    public FileBrowserListener getCurrentTab() {
        return currentTab;
    }

    public IFinder.Listener getFinder() {
        return operator.getFinderListener();
    }
}
