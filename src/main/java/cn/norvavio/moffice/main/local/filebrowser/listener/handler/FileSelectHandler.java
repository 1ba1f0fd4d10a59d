/*
 * Reuses the file list behaviour for picking a file, except that closing only stops the search
 * helper's refresh instead of finishing the activity, and resuming marks the page type as 5.
 */
package cn.norvavio.moffice.main.local.filebrowser.listener.handler;

import cn.norvavio.moffice.main.local.filebrowser.home.FileBrowserView;

public class FileSelectHandler extends FileListHandler {

    public FileSelectHandler(FileBrowserView browser) {
        super(browser);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    };

    @Override
    public void onClose() {
        browser.getSearchHelper().setRefreshing(false);
    }

    @Override
    public void onResume() {
        // The parent's onResume reads the page type before it is set to 5 here.
        super.onResume();
        browser.setPageType(getType());
    }

    @Override
    public int getType() {
        return 5;
    }
}
