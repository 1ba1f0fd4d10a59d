/*
 * Handles tree browsing of local files: folder clicks show the folder, file clicks open it,
 * starting an edit switches to tab 2, and resuming outside edit mode hides size and date and
 * enables search. A refresh pauses the browser and calls its back handling rather than reloading
 * the list.
 */
package cn.norvavio.moffice.main.local.filebrowser.listener.handler;

import android.app.Activity;

import cn.norvavio.moffice.main.local.filebrowser.home.FileBrowserView;
import cn.norvavio.moffice.main.local.filebrowser.listener.BaseFileListener;
import cn.norvavio.moffice.main.local.filebrowser.model.LocalFileNode;
import cn.norvavio.moffice.other.customfilelistview.FileItem;

public class FileTreeHandler extends BaseFileListener {
    protected FileBrowserView browser;
    protected Activity        activity;

    public FileTreeHandler(FileBrowserView pBrowser) {
        this.browser = pBrowser;
        this.activity = browser.getActivity();
    }

    @Override
    public void onRefresh() {
        // On page type 11 the loading state is cleared first, even when a refresh is already
        // running.
        if (browser.getPageType() == 11) {
            browser.setLoadingState(false);
        }
        // The pause, view-mode update and back handling are skipped while the browser is
        // refreshing.
        if (!browser.isRefreshing()) {
            browser.onPause();
            browser.getSearchHelper().updateViewMode();
            browser.onBackPressed();
        }
    }

    @Override
    public void onItemClick(FileItem node, int pos) {
        // Non-local items are ignored, and no existence check is made before a folder is shown or
        // a file opened.
        if (!(node instanceof LocalFileNode)) {
            return;
        }
        LocalFileNode lfNode = (LocalFileNode) node;
        if (node.isFolder()) {// File folder
            browser.getSearchHelper().showNode(lfNode);
        } else {
            browser.getSearchHelper().openItem(lfNode, pos);
        }
    }

    @Override
    public void onStartEdit() {
        browser.getSearchHelper().switchTab(2);
    }

    @Override
    public void onResume() {
        if (!browser.isEditing()) {
            browser.setSizeVisible(false).setSearchEnabled(true)
                    .setDateVisible(false);
        }
    }

    @Override
    public int getType() {
        return 6;
    }
}
