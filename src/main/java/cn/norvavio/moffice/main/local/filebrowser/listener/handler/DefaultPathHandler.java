/*
 * Reuses the tree handler's click and edit behaviour, but makes refresh a no-op and, on resume,
 * restores the stored sort order after the tree layout is applied.
 */
package cn.norvavio.moffice.main.local.filebrowser.listener.handler;

import cn.norvavio.moffice.main.local.filebrowser.dao.FileBrowserStore;
import cn.norvavio.moffice.main.local.filebrowser.home.FileBrowserView;

public class DefaultPathHandler extends FileTreeHandler {

    public DefaultPathHandler(FileBrowserView pBrowser) {
        super(pBrowser);
    }

    /**
     * Left empty, so a refresh here never pauses the browser or runs its back handling as the tree
     * handler's refresh does.
     */
    @Override
    public void onRefresh() {
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        browser.setSortFlag(FileBrowserStore.getSortName());
    }
    
    @Override
    public int getType() {
        return 8;
    }
    
}
