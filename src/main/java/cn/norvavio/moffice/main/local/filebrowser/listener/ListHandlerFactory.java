/*
 * Caches one FileBrowserListener per mode number, built on first request from six list mode
 * classes for modes 1 to 6, and returns the cached instance on later calls for the same mode.
 */
package cn.norvavio.moffice.main.local.filebrowser.listener;

import android.util.SparseArray;

import cn.norvavio.moffice.main.local.filebrowser.home.FileBrowserView;
import cn.norvavio.moffice.main.local.filebrowser.mode.BrowseMode;
import cn.norvavio.moffice.main.local.filebrowser.mode.FavoriteMode;
import cn.norvavio.moffice.main.local.filebrowser.mode.FolderMode;
import cn.norvavio.moffice.main.local.filebrowser.mode.HomeMode;
import cn.norvavio.moffice.main.local.filebrowser.mode.SelectMode;
import cn.norvavio.moffice.main.local.filebrowser.mode.TrashMode;

public class ListHandlerFactory {
    
    /**
     * Holds one entry per mode for the life of this factory; entries are never removed.
     */
    private SparseArray<FileBrowserListener> handlerCache = new SparseArray<FileBrowserListener>();
    
    public FileBrowserListener createHandler(FileBrowserView browser, int mode) {
        // A hit returns the instance built with the first browser passed for this mode, whatever
        // browser the current call passes.
        FileBrowserListener handler = handlerCache.get(mode);
        if (handler == null) {
            switch (mode) {
                case 1 :
                    handler = new FolderMode(browser);
                    break;
                case 2 :
                    handler = new HomeMode(browser);
                    break;
                case 3 :
                    handler = new BrowseMode(browser);
                    break;
                case 4 :
                    handler = new TrashMode(browser);
                    break;
                case 5 :
                    handler = new SelectMode(browser);
                    break;
                case 6 :
                    handler = new FavoriteMode(browser);
                    break;
            }
            // Modes outside 1 to 6 give null, which is cached and returned; each later call for
            // such a mode falls through the switch again and still yields null.
            handlerCache.put(mode, handler);
        }
        return handler;
    }
    
    
}
