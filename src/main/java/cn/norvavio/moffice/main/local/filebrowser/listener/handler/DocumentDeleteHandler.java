/*
 * Drives the browser's delete mode: resuming shows checkboxes and enables checking, a plain click
 * is routed to the browser's long-click handling, and the delete caption is built from a localized
 * prefix plus a count text.
 */
package cn.norvavio.moffice.main.local.filebrowser.listener.handler;

import android.content.Context;

import cn.norvavio.moffice.main.local.filebrowser.home.FileBrowserView;
import cn.norvavio.moffice.main.local.filebrowser.listener.BaseFileListener;
import cn.norvavio.moffice.other.customfilelistview.FileItem;
import cn.norvavio.moffice.resource.R;

import java.util.Map;

public class DocumentDeleteHandler extends BaseFileListener {
    protected FileBrowserView browser;
    protected Context    context;

    public DocumentDeleteHandler(FileBrowserView pBrowser) {
        this.browser = pBrowser;
        this.context = browser.getActivity();
    }

    /**
     * While editing, the checkbox layout gives way to a property view and the helper switches to
     * tab 6, which matches FileTreeHandler's type; otherwise only the view mode is updated. onStop
     * runs in both cases.
     */
    @Override
    public void onRefresh() {
        if (browser.isEditing()) {
            browser.isLoading();
            browser.setSortEnabled(false).setCheckBoxVisible(false).setPropertyShown(true).setFileItemShown(true).onItemClick(null);
            browser.getSearchHelper().switchTab(6);
        } else {
            browser.getSearchHelper().updateViewMode();
        }
        browser.onStop();
    }

    @Override
    public void onItemClick(FileItem pFileItem, int pos) {
        browser.onItemLongClick(pFileItem);
    }

    @Override
    public void showDeleteMessage(String desMsg) {
        // For a count text of "( 0 )", the caption is the prefix followed directly by "( 0 )",
        // with no separator added.
        String pre = context.getString(R.string.documentmanager_deleteDocument);
        browser.setKeyword(pre + desMsg);
    }

    @Override
    public void onItemsChecked(Map<FileItem, Boolean> checkMap) {
    }

    @Override
    public void onResume() {
        browser.onResume();
        browser.setBottomBarShown(false).setSortEnabled(true).setCheckBoxVisible(true)
                .setFileDateEnabled(true).setFileSizeEnabled(true).setThumbtackVisible(false)
                .setPropertyShown(false).setFileItemShown(true).setCheckEnabled(true).onRefresh();
    }

    @Override
    public int getType() {
        return 2;
    }

}
