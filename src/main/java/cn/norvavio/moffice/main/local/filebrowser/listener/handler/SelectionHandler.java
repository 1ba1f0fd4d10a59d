/*
 * Leaves refresh, item clicks and resume as no-ops. Closing shows the loading indicator and stops
 * the search helper's refresh, and starting an edit switches to tab 2, which matches
 * DocumentDeleteHandler's type.
 */
package cn.norvavio.moffice.main.local.filebrowser.listener.handler;

import cn.norvavio.moffice.main.local.filebrowser.home.FileBrowserView;
import cn.norvavio.moffice.main.local.filebrowser.listener.BaseFileListener;
import cn.norvavio.moffice.other.customfilelistview.FileItem;

public class SelectionHandler extends BaseFileListener {
    protected FileBrowserView browser;

    public SelectionHandler(FileBrowserView pBrowser) {
        this.browser = pBrowser;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onItemClick(FileItem pFileItem, int pos) {
    }

    @Override
    public void onClose() {
        browser.showLoading();
        browser.getSearchHelper().setRefreshing(false);
    }

    @Override
    public void onStartEdit() {
        browser.getSearchHelper().switchTab(2);
    }

    @Override
    public void onResume() {
    }

    @Override
    public int getType() {
        return 3;
    }

}
