/*
 * Walks storage directories and files each non-hidden file into a ScanCache category by its
 * lowercased suffix, using the extension map from FileTypeHelper. refresh runs a full scan when
 * the stored cache can't be loaded; otherwise it re-lists only cached directories whose
 * modification time changed, then scans roots that were never recorded, and in both cases it saves
 * the cache at the end. scan prunes vanished files and then scans one directory or all roots.
 * Walks record each visited directory's timestamp in ScanCache and skip directories whose
 * DownloadPaths status is 1.
 */
package cn.norvavio.moffice.main.local.filebrowser.operator.scan;

import android.media.MediaScannerConnection;
import android.util.SparseArray;

import cn.norvavio.moffice.main.local.filebrowser.FileTypeHelper;
import cn.norvavio.moffice.main.local.filebrowser.model.FileAttribute;
import cn.norvavio.moffice.main.local.filebrowser.operator.LocalFileLoader;
import cn.norvavio.moffice.main.local.filebrowser.operator.seek.DownloadPaths;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.StringUtils;
import cn.norvavio.moffice.other.VersionManager;
import cn.norvavio.moffice.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Default scan impl.
 */
public abstract class FileScanner implements ScanService {

    /** Logger */
    private static final String TAG = FileScanner.class.getSimpleName();

    protected static ScanService sharedInstance = null;

    /* extension set */
    private SparseArray<Set<String>> categorySets = null;

    /**
     * Suffixes for which classifyFile notifies the media scanner; init creates this set empty.
     */
    private Set<String> mediaExtensions = null;

    protected FileScanner() {
        init();
    }

    @Override
    public void refresh() {

        long start = System.currentTimeMillis();
        // A failed load, including a stored cache with no directories or no categories, falls back
        // to a full scan.
        if (!ScanCache.getInstance().loadFromCache()) {
            fullScan();
        } else {
            // A copy, so refreshCachedDirs can change the cached timestamps while it iterates over
            // this map.
            HashMap<String, Long> scanedDirs = ScanCache.getInstance()
                    .getDirTimestamps();
            LogUtil.logWarn(TAG, "Dir size = " + scanedDirs.size());
            refreshCachedDirs(scanedDirs);

            Stack<File> roots = getScanRoots();
            // A root that is absent from the timestamp map has never been walked, so it gets a
            // recursive scan without media notification.
            for (File root : roots) {
                if (scanedDirs.get(root.getAbsolutePath()) == null) {
                    scanDirectory(root, true, false);
                }

            }

        }
        ScanCache.getInstance().saveToCache();
        long end = System.currentTimeMillis();
        LogUtil.logWarn(TAG, "onFresh time:" + (end - start));
    }

    /**
     * Puts the file in the first category whose extension set holds its lowercased suffix, or in
     * category 6 when none does; category 6 is skipped inside the loop, so it serves only as the
     * fallback. An upper-case suffix matches the same set as its lower-case form. Because
     * categories are hash sets, classifying a known file again adds nothing.
     */
    public void classifyFile(File file, String filename, boolean meidaScan) {
        // classify
        /* is other */
        boolean recognized = false;

        /* get suffix */
        final String suffix = StringUtils.getSuffix(filename).toLowerCase();

        for (int i = 0; i < categorySets.size(); i++) {
            int type = categorySets.keyAt(i);
            Set<String> set = categorySets.valueAt(i);

            if (type != 6) {
                if (set.contains(suffix)) {
                    recognized = true;
                    ScanCache.getInstance().addToCategory(file, type);
                    break;
                }
            }
        }

        // other type
        if (!recognized) {
            ScanCache.getInstance().addToCategory(file,
                    6);
        }

        // notify
        if (meidaScan && mediaExtensions.contains(suffix)) {
            notifyMediaScanner(file.getAbsolutePath());
        }
    }

    @Override
    public void scan(String path, boolean notify, boolean allRoots) {
        ScanCache.getInstance().pruneMissingFiles();
        if (allRoots) {
            scanRoots(true, notify);
        } else {
            scanDirectory(new File(path), true, notify);
        }
    }

    /**
     * Sleeps 10 ms whenever counter is a multiple of 1000, so counts 0, 1000, 2000 and so on
     * pause; an interrupt only ends the pause early.
     */
    private void throttle(int counter) {
        if (counter % 1000 == 0) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Just wake up, no need to take care.
            }
        }
    }

    /**
     * Scans a specified directory.
     * 
     * @param root File
     * @param recurse
     * @param notify
     */
    private void scanDirectory(File root, boolean recurse, boolean notify) {

        // Depth-first walk with an explicit stack instead of recursion, so deep trees don't grow
        // the call stack; the throttle counter counts directories, not files. Each popped
        // directory has its path and lastModified stored in ScanCache, even if it can't be listed.
        int childCount = 0;

        Stack<File> dirsToScan = new Stack<File>();

        dirsToScan.add(root);

        while (dirsToScan.size() > 0) {

            throttle(childCount++);

            final File dir = dirsToScan.pop();
            // add current layer
            ScanCache.getInstance().putDirTimestamp(dir.getPath(),
                    dir.lastModified());
            final String[] files = dir.list();
            // list returns null for an unreadable entry or one that is not a directory; such an
            // entry is recorded but not expanded.
            if (files == null) {
                continue;
            }

            for (final String file : files) {
                // skip hidden entries
                if (!file.startsWith(".")) {
                    final File child = new File(dir, file);

                    // directory
                    if (child.isDirectory()) {
                        Integer status = DownloadPaths.getDownloadPaths().get(
                                child.getAbsolutePath());
                        // special path not scan
                        if (status != null
                                && status == 1) {
                            continue;
                        }

                        // Status 1 has already excluded a directory and its whole subtree. With
                        // recurse, every other subdirectory is walked; without it, only
                        // subdirectories with no status are walked, and fullScan covers status 0
                        // and 2 separately through rescanSeekDirs.
                        if (recurse) {
                            dirsToScan.push(child);
                        } else {
                            if (status == null) { // only scan paths without a status
                                dirsToScan.push(child);
                            }
                        }
                    } else {
                        // is file
                        classifyFile(child, file, notify);
                    }
                }
            }
        }

    }

    /**
     * notify media scanner
     * 
     * @param filepath
     */
    private void notifyMediaScanner(String filepath) {
        // notify media scanner
        try {
            // Asks Android's media scanner to index this one path, with no MIME type and no
            // callback; any exception is swallowed so the scan goes on.
            MediaScannerConnection.scanFile(
                    OfficeApplication.getInstanceFromBase(),
                    new String[] { filepath }, null, null);
        } catch (Exception e) {
            // Ignore any exception.
        }

    }

    /**
     * Scans the storage path and every scan root outside of it.
     */
    private void scanRoots(boolean recurse, boolean notify) {

        Stack<File> roots = getScanRoots();

        String storagePath = OfficeApplication.getInstanceFromBase()
                .getStorage().getStoragePath();

        if (storagePath != null) {
            scanDirectory(new File(storagePath), recurse, notify);
        }

        // A root is skipped when either path string contains the other. With storage "/a/b", the
        // roots "/a" and "/a/b/c" are skipped and "/d" is scanned.
        for (File root : roots) {
            if (storagePath == null
                    || (!root.getAbsolutePath().contains(storagePath) &&!storagePath
                            .contains(root.getAbsolutePath())    )) {
                scanDirectory(root, recurse, notify);
            }
        }
    }

    /**
     * Collects candidate roots in a set so duplicates collapse: the storage path if it exists, the
     * LocalFileLoader storage paths when external volumes are not enabled, and always the storage
     * root path. Only directories that exist go on the returned stack, in hash-set order.
     */
    public static Stack<File> getScanRoots() {
        Set<String> set = new HashSet<String>();
        if (OfficeApplication.getInstanceFromBase().getStorage().getStoragePath() != null
                && new File(OfficeApplication.getInstanceFromBase().getStorage().getStoragePath()).exists())
            set.add(OfficeApplication.getInstanceFromBase().getStorage().getStoragePath());


        /* add external storage directories */
        if (!VersionManager.getInstance().isExternalVolumesEnabled()) {
            ArrayList<FileAttribute> list = LocalFileLoader
                    .createStorageAttributes(OfficeApplication
                            .getInstanceFromBase());
            if (list != null) {
                for (FileAttribute attr : list) {
                    String path = attr.getPath();
                    if (!set.contains(path)
                            && new File(path).exists()) {
                        set.add(path);
                    }
                }
            }
        }

        set.add(OfficeApplication.getInstanceFromBase().getStorage().getRootPath());
        // stack initialization
        Stack<File> roots = new Stack<File>();
        // get scan root
        for (String path : set) {
            File dir = new File(path);
            if (dir.exists()) {
                roots.add(dir);
            }

        }

        return roots;
    }

    /**
     * rescan special dirs by status
     * 
     * @param checkStatus
     */
    private void rescanSeekDirs(int checkStatus) {
        // Recursively scans each existing DownloadPaths entry whose status equals checkStatus,
        // without media notification.
        for (String path : DownloadPaths.getDownloadPaths().keySet()) {
            File dir = new File(path);
            if (dir.exists()
                    && DownloadPaths.getDownloadPaths().get(path) == checkStatus) {
                scanDirectory(dir, true, false);
            }
        }
    }

    /**
     * Prepares the extension sets.
     */
    private void init() {
        getCategorySets();
        getMediaExtensions();
    }

    private Set<String> getMediaExtensions() {
        if (mediaExtensions == null) {
            mediaExtensions = new HashSet<String>();
        }
        return mediaExtensions;
    }

    private SparseArray<Set<String>> getCategorySets() {
        if (categorySets == null) {
            categorySets = FileTypeHelper.buildTypeExtensionMap();
        }

        return categorySets;

    }

    /*
     * First time scan
     */
    private void fullScan() {
        // Order: status 0 paths, then all roots without forced recursion, then status 2 paths;
        // status 1 paths are never walked.
        rescanSeekDirs(0);
        scanRoots(false, false);
        rescanSeekDirs(2);
    }

    /**
     * Examine cache'd folders for deletion or new folders
     * 
     * @param scanedDirs
     *            the folders' timestamp info
     */
    public void refreshCachedDirs(HashMap<String, Long> scanedDirs) {

        ScanCache.getInstance().pruneMissingFiles();

        Iterator<Map.Entry<String, Long>> it = scanedDirs.entrySet()
                .iterator();

        int count = 0;
        while (it.hasNext()) {
            throttle(count++);

            Map.Entry<String, Long> entry = it.next();
            String key = entry.getKey();

            long cachedModified = entry.getValue().longValue();
            File dir = new File(key);

            // File.lastModified gives 0 for a missing path, but that value goes unused because
            // existence is checked first.
            long actualModified = dir.lastModified();

            if (!dir.exists()) {
                ScanCache.getInstance().removeDirTimestamp(key);
            } else {
                // An unchanged timestamp means the directory is not listed again; a changed one is
                // re-examined one level deep.
                if (actualModified != cachedModified) {
                    String[] files = dir.list();
                    if (files == null) {
                        continue;
                    }
                    int childCount = 0;
                    for (String file : files) {
                        throttle(childCount++);
                        if (!file.startsWith(".")) {
                            File newFile = new File(dir, file);
                            if (newFile.isDirectory()) {
                                // Check if a new dir!
                                if (scanedDirs.get(newFile.getPath()) == null) {
                                    Integer status = DownloadPaths
                                            .getDownloadPaths().get(
                                                    newFile.getAbsolutePath());
                                    if (status != null
                                            && status == 1) {
                                        continue;
                                    }
                                    scanDirectory(newFile, true, false);
                                }
                            } else {
                                // Adding a known file again is harmless because categories are
                                // sets; only new paths raise flags.
                                classifyFile(newFile, file, false);
                            }
                        }
                    }
                    // Stored only after a successful listing, so a directory that can't be listed
                    // keeps its old timestamp and is retried on the next refresh.
                    ScanCache.getInstance().putDirTimestamp(key, actualModified);
                }
            }
        }
    }
}
