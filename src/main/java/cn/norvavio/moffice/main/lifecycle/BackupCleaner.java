/*
 * Deletes the app's backup, recycle, temp and print-cache folders on a background thread.
 * startClear starts a new thread on every call, and clearAll is synchronized on the class, so
 * overlapping runs happen one after another. The steps run in a fixed order, and an exception in
 * any step silently stops the rest of that run.
 */
package cn.norvavio.moffice.main.lifecycle;

import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.PathSettings;
import cn.norvavio.moffice.other.FileUtil;

import java.io.File;

/** 清理备份文件类. */
public class BackupCleaner {

    public static final void startClear() {
        Runnable r = new Runnable() {
            @Override
            public void run() {

                clearAll();
            }
        };
        // The caller does not wait: startClear returns as soon as the thread has started.
        Thread t = new Thread(r, "ClearBackupThread");
        t.start();
    }

    /** 清理所有. */
    private static synchronized void clearAll() {
        try {
            PathSettings ps = OfficeApplication.getInstanceFromBase().getStorage();
            String backupPath = ps.getBackupPath();
            if (backupPath != null && !"".equals(backupPath)) {
                FileUtil.deleteRecursively(backupPath);
            }

            // The path is getAppRoot followed directly by .recycle/, with no separator added here.
            String recyclePath = ps.getAppRoot() + ".recycle/";
            if (recyclePath != null && !"".equals(recyclePath)) {
                FileUtil.deleteRecursively(recyclePath);
            }

            // 清理临时文件夹
            clearTempDirs();
            // 清理备份文件夹
            clearBackupDirs();
            // 清除打印缓存
            clearPrintCache();
        } catch (Exception e) {
        }
    }

    private static void clearTempDirs() {
        PathSettings ps = OfficeApplication.getInstanceFromBase().getStorage();

        // The temp and backup folders are emptied with deleteContents, while the print caches go
        // through deleteRecursively.
        FileUtil.deleteContents(new File(ps.getTempDirectory())); // Temp.

        FileUtil.deleteContents(new File(ps.getAppRoot() + ".temp/"));
    }

    private static void clearBackupDirs() {
        PathSettings ps = OfficeApplication.getInstanceFromBase().getStorage();
        FileUtil.deleteContents(new File(ps.getBackupDirectory()));

        // 清理应用目录下的.backup/
        FileUtil.deleteContents(new File(ps.getAppRoot() + ".backup/"));
    }

    private static void clearPrintCache() {
        PathSettings ps = OfficeApplication.getInstanceFromBase().getStorage();
        // 打印缓存
        FileUtil.deleteRecursively(new File(ps.getPrintCacheDirectory()));
        // SD卡下KingsoftOffice/print/的打印缓存
        FileUtil.deleteRecursively(new File(ps.getSdcardRoot() + "KingsoftOffice/print/"));
    }
}
