/*
 * Single shared front end over RecentFolderDb for the recent-folders list. addRecent adds a
 * trailing separator to a folder path, skips TV builds, storage roots and shortcut folders, then
 * inserts the row or refreshes its time. getRecentPaths returns at most five paths, pinned ones
 * first and then recent ones, each passed through an optional filter. Pinning and unpinning change
 * only the type of an existing row.
 */
package cn.norvavio.moffice.main.local.filebrowser.recent;

import android.text.TextUtils;

import cn.norvavio.moffice.main.local.scfolder.SCFolderPaths;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.VersionManager;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RecentFolderManager {

    private RecentFolderDb db;
    private static RecentFolderManager instance;

    private RecentFolderManager() {
        db = new RecentFolderDb(OfficeApplication.getInstanceFromBase());
    }

    /**
     * Creates the manager, and with it the database helper, on first use.
     */
    public static RecentFolderManager getInstance() {
        if (instance == null)
            instance = new RecentFolderManager();
        return instance;
    }

    // Returns true when the folder may be recorded: it is neither a storage root nor a shortcut folder.
    private boolean isExcluded(String folderPath)
    {
        if (TextUtils.isEmpty(folderPath))
        {
            return false;
        }

        if (folderPath.equalsIgnoreCase(OfficeApplication.getInstanceFromBase().getStorage().getPrimaryStoragePath()))
            return false;
        if (folderPath.equalsIgnoreCase(OfficeApplication.getInstanceFromBase().getStorage().getSecondaryStoragePath()))
            return false;
        if (folderPath.equalsIgnoreCase(OfficeApplication.getInstanceFromBase().getUsbPath()))
            return false;

        // The list from getStoragePaths is cleared in finally once checked, whichever return is
        // taken.
        List<String> excludes = OfficeApplication.getInstanceFromBase().getStoragePaths();
        try
        {
            if (excludes != null)
            {
                for (String p : excludes)
                {
                    if (folderPath.equalsIgnoreCase(p))
                    {
                        return false;
                    }
                }
            }

            SCFolderPaths sfp = new SCFolderPaths();
            if (sfp.allPaths != null)
            {
                for (String p : sfp.allPaths)
                {
                    if (folderPath.equalsIgnoreCase(p))
                    {
                        return false;
                    }
                }
            }

            return true;
        }
        finally
        {
            if (excludes != null)
            {
                excludes.clear();
            }
        }
    }

    /**
     * One counter spans both loops: with three pinned paths accepted, at most two recent paths
     * follow. Recent rows are already capped at eight by listRecent.
     */
    public List<String> getRecentPaths(FileFilter filter) {
        List<String> list = new ArrayList<String>();
        RecentFolderDb.Entry pinnedEntries[] = db.listPinned();
        int count = 0;
        for (RecentFolderDb.Entry en : pinnedEntries) {
            if (null == filter || (filter.accept(new File(en.path)))) {
                count++;
                list.add(en.path);
                if (count >= 5)
                    return list;
            }
        }

        RecentFolderDb.Entry recentEntries[] = db.listRecent();
        for (RecentFolderDb.Entry en : recentEntries) {
            if (null == filter || (filter.accept(new File(en.path)))) {
                count++;
                list.add(en.path);
                if (count >= 5)
                    break;
            }
        }
        return list;
    }

    public boolean addRecent(String dirPath) {
        boolean ret = false;
        try {
            if (TextUtils.isEmpty(dirPath) || VersionManager.isTv()) {
                return ret;
            }
            // Example: "/sdcard/Docs" becomes "/sdcard/Docs/", so both forms hash to the same row.
            if (!dirPath.endsWith(File.separator)) {
                dirPath = dirPath + File.separator;
            }

            // A true result here means the path may be stored.
            if (isExcluded(dirPath))
            {
                RecentFolderDb.Entry entry = findEntry(dirPath);
                Date now = new Date();
                if (entry == null) {
                    ret = db.savePath(dirPath, now);
                } else {
                    ret = db.updatePath(dirPath, now);
                }
            }
            return ret;
        } catch (Throwable t) {
            return ret;
        }
    }

    public boolean isRecentEmpty() {
        return db.isEmpty();
    }

    /**
     * Rows are found by the hash of the exact string, and addRecent stores paths with a trailing
     * separator, so callers must pass that same form.
     */
    public boolean removeRecent(String dirPath) {
        return db.deletePath(dirPath);
    }

    public List<String> getAllRecentPaths() {
        return getRecentPaths(null);
    }


    public RecentFolderDb.Entry findEntry(String dirPath) {
        return db.findByPath(dirPath);
    }

    /**
     * Marks an existing row pinned; a path never added through addRecent has no row to change.
     */
    public boolean addPinned(String folderPath) {
        return db.updatePathType(folderPath, 1);
    }

    /**
     * Returns a pinned row to the recent list by resetting its type to 0.
     */
    public boolean addRecentFolder(String folderPath) {
        return db.updatePathType(folderPath, 0);
    }
}
