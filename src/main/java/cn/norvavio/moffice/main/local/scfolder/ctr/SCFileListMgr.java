/*
 * Connects AbsSCFolderController to the KCustomFileListView inside its browser layout. It finds
 * the list view lazily, wires it to listeners from SCFileListLogic, and loads folder items into it
 * according to a DirectoryAction. It also remembers the key of the loaded folder and switches
 * between property-button and checkbox modes. Calls from the list logic (entering a folder,
 * selection counts, select-all state) pass through here to the controller, and the current key it
 * keeps is what refresh and deletion reuse.
 */
package cn.norvavio.moffice.main.local.scfolder.ctr;

import android.app.Activity;
import android.view.View;

import cn.norvavio.moffice.main.local.scfolder.SCFolderPaths;
import cn.norvavio.moffice.main.local.scfolder.SCFolderUtils;
import cn.norvavio.moffice.main.local.scfolder.b.SCFileListLogic;
import cn.norvavio.moffice.other.CharSequenceUtils;
import cn.norvavio.moffice.other.KCustomFileListView;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.other.util.FileSelectionHelper;
import cn.norvavio.moffice.res.R;
import cn.norvavio.moffice.util.LogUtil;

import java.io.File;

public class SCFileListMgr {

    private final AbsSCFolderController controller;
    private SCFileListLogic listeners;
    private KCustomFileListView fileListView;
    /**
     * Empty until the first folder loads; refresh does nothing while it stays empty.
     */
    private String currentKey = "";
    private View emptyView;


    public SCFileListMgr(AbsSCFolderController controller) {
        this.controller = controller;
        init();
    }


    /**
     * listeners must exist before bindListeners. setMode is the first call to getFileListView,
     * which reaches the controller's layout.
     */
    private void init() {
        listeners = new SCFileListLogic(this);
        setMode(AbsSCFolderController.MODE_NORMAL);
        bindListeners();
    }


    private void bindListeners() {
        getFileListView().setCustomFileListViewListener(listeners.createItemListener());
        getFileListView().setSelectStateChangeListener(listeners.createCheckListener());
        getFileListView().setRefreshDataCallback(listeners.createEmptyListener());
    }


    /**
     * The footer is always removed first so it is never added twice, then re-added only for the
     * mail catalogs.
     */
    private void updateEmptyView() {
        if (emptyView == null) {
            emptyView = SCFolderUtils.createDownloadFolderView(getActivity());
        }
        getFileListView().removeFooter(emptyView);
        if (isMailCatalog()) {
            getFileListView().addFooter(emptyView);
        }
    }


    /**
     * True only for the four mail catalog keys, and only when SCFolderPaths.downloadDir exists on
     * disk.
     */
    private boolean isMailCatalog() {
        boolean mailCatalog = "KEY_GMAIL".equals(currentKey) || //
                "KEY_MAILMASTER".equals(currentKey) || //
                "KEY_QQMAIL".equals(currentKey) || //
                "KEY_YAHOO".equals(currentKey);

        return mailCatalog && new File(SCFolderPaths.downloadDir).exists();
    }


    private void enterNormalMode() {
        getFileListView().setFileItemPropertyButtonEnabled(true);
        getFileListView().setFileItemCheckBoxEnabled(false);
        getFileListView().notifyAdapterChanged();
    }


    /**
     * Unlike normal mode, this also forces items to be clickable so that taps can toggle their
     * checkboxes.
     */
    private void enterSelectMode() {
        getFileListView().setFileItemPropertyButtonEnabled(false);
        getFileListView().setFileItemCheckBoxEnabled(true);
        getFileListView().setFileItemClickable(true);
        getFileListView().notifyAdapterChanged();
    }


    public void refresh() {
        if (!CharSequenceUtils.isNullOrEmpty(currentKey)) {
            loadDirectory(SCFolderUtils.getFolderItem(getActivity(), controller.getCatalogs(), currentKey), DirectoryAction.Refresh);
        }
    }


    /**
     * Unknown modes only log a warning with a throwable and change nothing.
     */
    public void setMode(int mode) {
        if (AbsSCFolderController.MODE_NORMAL == mode) {
            enterNormalMode();
        } else if (AbsSCFolderController.MODE_SELECT == mode) {
            enterSelectMode();
        } else {
            LogUtil.logWarnWithThrowable("AbsSCFMode", "#apple#", new IllegalAccessException());
        }
    }


    /**
     * A null item empties the list. It sets the special catalog key only if no folder was loaded
     * yet, so an earlier key stays current.
     */
    public void loadDirectory(FileItem item, DirectoryAction directory) {
        if (item == null) {
            getFileListView().clearList();
            if (CharSequenceUtils.isNullOrEmpty(currentKey)) {
                currentKey = "SPECIAL_FILE_CATALOG";
            }
        } else {
            // The item's path becomes the current key, and refresh later reloads it.
            currentKey = item.getPath();
            int sortFlag = getFileListView().getSortFlag();
            // For the special catalog, the sort flag is set to -1 during the load and the previous
            // flag is restored afterwards, so the stored sort choice is kept for other folders.
            if ("SPECIAL_FILE_CATALOG".equals(currentKey)) {
                getFileListView().setSortFlag(-1);
            }
            // Enter and Back use the list view's directory transitions; Refresh, and any other
            // action, reloads the item in place.
            switch (directory) {
                case Enter:
                    getFileListView().enterDirectory(item);
                    break;
                case Back:
                    getFileListView().backDirectory(item);
                    break;
                default:
                    getFileListView().refreshItem(item);
            }
            if ("SPECIAL_FILE_CATALOG".equals(currentKey)) {
                getFileListView().setSortFlag(sortFlag);
            } else {
                // Other folders are re-listed with the current sort flag after loading.
                getFileListView().refreshList(false);
            }
        }
        updateEmptyView();
    }


    public void enterDirectory(String key) {
        controller.enter(key);
    }


    public void setSelectAllEnabled(boolean enabled) {
        controller.setSelectAllEnabled(enabled);
    }


    public void setDeleteEnabled(boolean enabled) {
        controller.setDeleteEnabled(enabled);
    }


    public void setDeleteCount(int selected) {
        controller.setDeleteCount(selected);
    }


    public void onDataChanged() {
        listeners.dismissDialog();
    }


    /**
     * Found inside the controller's browser layout on first use, with sort flag 1 as the starting
     * order.
     */
    public KCustomFileListView getFileListView() {
        if (fileListView == null) {
            View root = controller.getBrowserLayout();
            fileListView = (KCustomFileListView) root.findViewById(R.id.scf_filelist);
            fileListView.setSortFlag(1);
        }
        return fileListView;
    }


    public String getCurrentKey() {
        return currentKey;
    }


    public Activity getActivity() {
        return controller.getActivity();
    }


    public int getMode() {
        return controller.getMode();
    }


    public static enum DirectoryAction {
        Enter,

        Back,

        Refresh,
    }


    public void deleteCheckedItems() {
        FileSelectionHelper.validateSelection(getFileListView().getCheckedItems(), controller.getActivity(),
                new FileSelectionHelper.Callback() {
                    @Override
                    public void onDeleted(java.util.List<String> deletedPaths) {
                        // Back to the plain list, reloaded without the deleted files.
                        controller.enterNormalMode();
                        refresh();
                    }
                }, controller.getCurrentKey());


    }


    public void showSelectAll() {
        controller.showSelectAll();
    }


    public void showDeselectAll() {
        controller.showDeselectAll();
    }
}
