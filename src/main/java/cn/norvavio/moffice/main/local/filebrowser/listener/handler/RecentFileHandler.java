/*
 * Manages the recent-folders list in two states held in selecting. In the normal state, clicks
 * open existing folders and drop missing ones from recents, and checking pins or unpins a folder.
 * onStartEdit enters the selecting state, where clicks go to the browser's long-click handling and
 * onItemsChecked removes every checked record. onEditCancel or a refresh leaves that state, and
 * onResume reapplies whichever layout the state calls for.
 */
package cn.norvavio.moffice.main.local.filebrowser.listener.handler;

import android.content.Context;
import android.widget.Toast;

import cn.norvavio.moffice.main.local.filebrowser.home.FileBrowserView;
import cn.norvavio.moffice.main.local.filebrowser.listener.BaseFileListener;
import cn.norvavio.moffice.main.local.filebrowser.model.LocalFileNode;
import cn.norvavio.moffice.main.local.filebrowser.recent.RecentFolderManager;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.resource.R;

import java.util.Iterator;
import java.util.Map;

public class RecentFileHandler extends BaseFileListener {
    /**
     * Set by onStartEdit and cleared by onEditCancel and by onRefresh.
     */
    protected boolean             selecting = false;
    protected FileBrowserView browser;
    protected Context     context;
    /**
     * RecentFolderManager singleton taken at construction; every pin, unpin and removal goes
     * through it.
     */
    protected RecentFolderManager lastSaveManager;

    public RecentFileHandler(FileBrowserView pBrowser) {
        this.browser = pBrowser;
        this.context = browser.getActivity();
        this.lastSaveManager = RecentFolderManager.getInstance();
    }

    private void addSelection(String path) {
        lastSaveManager.addPinned(path);
    }

    /**
     * Unpinning re-adds the path as a plain recent folder rather than removing it.
     */
    private void removeSelection(String path) {
        lastSaveManager.addRecentFolder(path);
    }

    private void deleteSelected(String path) {
        lastSaveManager.removeRecent(path);
    }

    @Override
    public void onRefresh() {
        // During selection, a refresh ends it by reapplying the normal layout before the flag
        // clears; otherwise the list returns to root.
        if (selecting) {
            applyNormalLayout();
            selecting = false;
        } else {
            browser.getSearchHelper().updateViewMode();
            browser.getSearchHelper().resetToRoot();
        }
    }

    /**
     * Outside selection, only hidden2 (existing) folders open. Everything else gets the not-exist
     * toast and is dropped from recents.
     */
    @Override
    public void onItemClick(FileItem pFileItem, int pos) {
        if (selecting) {
            browser.onItemLongClick(pFileItem);
        } else {
            // An existing folder must be a LocalFileNode, because the cast below is unchecked.
            if (pFileItem.exists() && pFileItem.isFolder()) {
                browser.getSearchHelper().updateViewMode();
                browser.getSearchHelper().showNode((LocalFileNode) pFileItem);
            } else {
                Toast.makeText(context, context.getText(R.string.public_fileNotExist),
                        Toast.LENGTH_SHORT).show();
                // A file or a missing folder is removed from recents, and the refresh runs after
                // the removal.
                deleteSelected(pFileItem.getPath());
                browser.getSearchHelper().refreshList();
            }
        }
    }

    @Override
    public void onItemCheck(FileItem pFileItem, boolean check) {
        if (check) {
            addSelection(pFileItem.getPath());
        } else {
            removeSelection(pFileItem.getPath());
        }
        // The pin change applies to any item, but only a LocalFileNode gets its thumbtack flag
        // updated.
        if (pFileItem instanceof LocalFileNode) {
            ((LocalFileNode) pFileItem).data.setThumbtack(check);
        }
    }

    @Override
    public void showDeleteMessage(String desMsg) {
        // Uses the delete-record prefix, not the delete-document prefix used by the file handlers.
        String pre = context.getString(R.string.documentmanager_deleteRecord);
        browser.setKeyword(pre + desMsg);
    }

    @Override
    public void onItemsChecked(Map<FileItem, Boolean> checkMap) {
        // A map of 3 entries with all 3 true removes 3 records and resets to root; with 2 true it
        // removes 2 and only refreshes the list. An empty map counts 0 of 0 and also resets to
        // root.
        int checkedCnt = 0;
        Iterator<Map.Entry<FileItem, Boolean>> it = checkMap.entrySet().iterator();
        Map.Entry<FileItem, Boolean> entry;
        while (it.hasNext()) {
            entry = it.next();
            if (entry.getValue()) {
                deleteSelected(entry.getKey().getPath());
                checkedCnt++;
            }
        }
        browser.getFileListView().clearItemHighlight();
        if (checkedCnt == checkMap.size()) {
            browser.getSearchHelper().updateViewMode();
            browser.getSearchHelper().resetToRoot();
        } else {
            browser.getSearchHelper().refreshList();
        }
    }

    @Override
    public void onClose() {
        browser.getActivity().finish();
    }

    @Override
    public void onStartEdit() {
        // The flag is set before the layout, so a resume during selection reapplies the select
        // layout.
        selecting = true;
        applySelectLayout();
        showDeleteMessage("( 0 )");
        browser.getDeleteButton().setEnabled(false);
    }

    @Override
    public void onEditCancel() {
        // Only the flag changes; the normal layout returns on the next refresh or resume.
        selecting = false;
    };

    @Override
    public void onResume() {
        if (selecting) {
            applySelectLayout();
        } else {
            applyNormalLayout();
        }
    }

    @Override
    public int getType() {
        return 7;
    }

    protected void applyNormalLayout() {
        browser.setSortFlag(-1);
        browser.setBottomBarShown(true).setSortEnabled(false)
                .setCheckBoxVisible(false).setFilterShown(false)
                .setNavigationShown(true).setFileDateEnabled(false)
                .setFileSizeEnabled(false).setThumbtackVisible(true)
                .setPropertyShown(false).setFileItemShown(true)
                .setDateVisible(false).setCheckEnabled(false).onRefresh();

        // Runs after onRefresh, so while the application is in the foreground, date and navigation
        // are hidden again, overriding the setNavigationShown(true) in the chain above.
        if (OfficeApplication.getInstanceFromBase().isForeground()) {
            browser.setDateVisible(false);
            browser.setNavigationShown(false);
        }
    }

    protected void applySelectLayout() {
        browser.setSortFlag(-1);
        browser.setBottomBarShown(false).setSortEnabled(true)
                .setCheckBoxVisible(true).setFilterShown(false)
                .setNavigationShown(false)
                .setFileDateEnabled(false).setFileSizeEnabled(false)
                .setThumbtackVisible(false).setPropertyShown(false)
                .setFileItemShown(true).setCheckEnabled(true).onRefresh();
    }

}
