/*
 * Maps an integer mode to a browser handler and caches one handler per mode, so repeated requests
 * for a mode return the same object with whatever state it holds. Modes 1, 2, 3, 5, 6, 7 and 8
 * match the getType value of the handler each creates.
 */
package cn.norvavio.moffice.main.local.filebrowser.listener;

import android.util.SparseArray;

import cn.norvavio.moffice.main.local.filebrowser.home.FileBrowserView;
import cn.norvavio.moffice.main.local.filebrowser.listener.handler.DefaultPathHandler;
import cn.norvavio.moffice.main.local.filebrowser.listener.handler.DocumentDeleteHandler;
import cn.norvavio.moffice.main.local.filebrowser.listener.handler.FileListHandler;
import cn.norvavio.moffice.main.local.filebrowser.listener.handler.FileSelectHandler;
import cn.norvavio.moffice.main.local.filebrowser.listener.handler.FileTreeHandler;
import cn.norvavio.moffice.main.local.filebrowser.listener.handler.RecentFileHandler;
import cn.norvavio.moffice.main.local.filebrowser.listener.handler.SelectionHandler;

public class BrowserHandlerFactory {
    
    /**
     * Keyed by mode and never cleared, so it lives as long as this factory; two factories build
     * separate handlers.
     */
    private SparseArray<FileBrowserListener> handlerCache = new SparseArray<FileBrowserListener>();
    
    public FileBrowserListener createHandler(FileBrowserView browser, int mode) {
        // A cached handler comes back still bound to the browser it was first built with, even if
        // this call passes a different browser.
        FileBrowserListener handler = handlerCache.get(mode);
        if (handler == null) {
            switch (mode) {
                case 1 :
                    handler = new FileListHandler(browser);
                    break;
                case 2 :
                    handler = new DocumentDeleteHandler(browser);
                    break;
                case 3 :
                    handler = new SelectionHandler(browser);
                    break;
                case 5 :
                    handler = new FileSelectHandler(browser);
                    break;
                case 6 :
                    handler = new FileTreeHandler(browser);
                    break;
                case 7 :
                    handler = new RecentFileHandler(browser);
                    break;
                case 8 :
                    handler = new DefaultPathHandler(browser);
                    break;
            }
            // Unlisted modes such as 0 or 4 leave handler null; null is stored and returned, and
            // every later call for that mode misses the cache again.
            handlerCache.put(mode, handler);
        }
        return handler;
    }
    
    
}
