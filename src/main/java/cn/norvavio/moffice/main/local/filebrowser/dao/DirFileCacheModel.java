/*
 * Persisted data holder that FileBrowserStore saves and loads; both of its maps stay null until
 * filled.
 */
package cn.norvavio.moffice.main.local.filebrowser.dao;

import cn.norvavio.work.base.datastorage.DataModel;

import java.util.HashMap;
import java.util.HashSet;

public class DirFileCacheModel implements DataModel{
    private static final long serialVersionUID = 1L;
    /**
     * 缓存文件夹目录文件
     */
    public HashMap<String, Long> mCacheDirPool = null;
    public HashMap<Integer, HashSet<String>> mScanSetPool = null;
}
