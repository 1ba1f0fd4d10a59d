/*
 * Works out every storage folder the app uses, records it in the app's PathSettings, then hands a
 * few of them to EnvConfig. initPaths first rescans removable volumes, then picks a cache root on
 * external or removable storage. When one is found, most folders go under a fixed office folder in
 * that root's app cache; otherwise everything goes under an internal base folder that ends with a
 * separator. Afterwards a fixed subset is created on disk, and EnvConfig gets its path provider
 * and path slots. isCacheMissing and getHistoryDir report on state that initPaths leaves, so they
 * mean something only after it has run.
 */
package cn.norvavio.moffice.other;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StoragePaths {
    private OfficeApplication app;
    private PathSettings config;
    /**
     * Root of the chosen external or removable storage, without trailing separator. It is null
     * until initPaths finds one, and whether it is non-null decides which layout initPaths uses.
     */
    private String cachePath = null;

    public StoragePaths(OfficeApplication app) {
        this.app = app;
        this.config = app.getStorage();
    }

    private String buildCachePath(String root) {
        // Maps a storage root to its app cache folder: /sd with package p.q gives
        // /sd/Android/data/p.q/.cache. A null root stays null.
        return root == null ? null : root + File.separator + getCacheDirName();
    }

    private String buildExternalPath(String root) {
        return root == null ? null : root + File.separator + getAppDataDir();
    }

    private boolean ensureDirectory(String dir) {
        // Ensures the fixed office folder inside the app cache of the given root exists. If
        // something that is not a directory sits at that path, it is deleted first so mkdirs can
        // create the folder; a null or empty root gives false.
        if (TextUtils.isEmpty(dir)) return false;

        String base = buildCachePath(dir).concat(File.separator);
        File mainDir = new File(base + "KingsoftOffice/");
        if (!mainDir.isDirectory()) {
            mainDir.delete();
        }
        return mainDir.exists() || mainDir.mkdirs();
    }

    private String getCacheDirName() {
        return getAppDataDir() + File.separator + ".cache";
    }

    private String getAppDataDir() {
        return "Android/data" + File.separator + this.app.getPackageName();
    }

    private boolean hasSdCardAccess() {
        // True when an SD card is reported, a storage root holding this app's data folder can be
        // found, and that folder is readable and writable. The folder is created once if the first
        // check fails.
        if (!OfficeApplication.isSdCardAvailable()) return false;

        String appDir = getAppDataDir();
        String sdcard = StorageUtil.findStorageRoot(this.app, appDir);
        if (TextUtils.isEmpty(sdcard)) return false;

        String sdFullPath = sdcard + File.separator + appDir;
        if (!FileUtil.isFileReadWritable(sdFullPath)) {
            new File(sdFullPath).mkdirs();
            return FileUtil.isFileReadWritable(sdFullPath);
        }
        return true;
    }

    private String getDefaultDir() {
        String path;
        // Prefers the internal files folder, returned with a trailing separator. Only if that is
        // unavailable or throws does it fall back to the app cache folder on cachePath, flagging a
        // storage error on the app when the office folder there can't be made.
        try {
            File filesDir = this.app.getFilesDir();
            if (filesDir != null && filesDir.getAbsolutePath() != null) {
                path = filesDir.getAbsolutePath().concat(File.separator);
                return path;
            }
        } catch (Exception e) {
        }
        if (!ensureDirectory(this.cachePath)) {
            this.app.setStorageError(true);
        }
        path = buildCachePath(this.cachePath).concat(File.separator);
        return path;
    }

    private void scanUsbVolumes() {
        // Rebuilds the shared static storageRoots list from scratch. With /mnt/usb present, it
        // records that as the USB root and adds each visible subfolder. Otherwise, when no SD card
        // is reported, it adds each read-writable prefix from Define.storagePrefixes, or the
        // visible read-writable subfolders of a non-writable prefix. With an SD card and no
        // /mnt/usb, the list stays empty. Every added entry ends with a separator.
        PathSettings.storageRoots.clear();
        File file;
        if (FileUtil.fileExists("/mnt/usb/")) {
            app.getStorage().setUsbRoot("/mnt/usb/");
            file = new File("/mnt/usb/");
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children != null) {
                    for (File c : children) {
                        // USB subfolders are only checked for existence, not for writability.
                        if (c.isDirectory() && !c.isHidden() && FileUtil.fileExists(c.getPath())) {
                            String path = c.getPath();
                            if (!path.endsWith(File.separator)) {
                                path = path + File.separator;
                            }
                            PathSettings.storageRoots.add(path);
                        }
                    }
                }
            }
        } else if (!OfficeApplication.isSdCardAvailable()) {
            for (String root : Define.storagePrefixes) {
                if (FileUtil.isFileReadWritable(root)) {
                    PathSettings.storageRoots.add(root);
                } else {
                    file = new File(root);
                    if (file.isDirectory()) {
                        File[] children = file.listFiles();
                        if (children != null) {
                            for (File c : children) {
                                if (c.isDirectory() && !c.isHidden() && FileUtil.isFileReadWritable(c.getPath())) {
                                    String path = c.getPath();
                                    if (!path.endsWith(File.separator)) {
                                        path = path + File.separator;
                                    }
                                    PathSettings.storageRoots.add(path);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public boolean isCacheMissing() {
        // False when no cache root was chosen, so the internal layout never reports a missing
        // cache. Otherwise true when the office folder is gone or is a plain file.
        if (this.cachePath == null) return false;

        File mainDir = new File(buildCachePath(this.cachePath).concat(File.separator)
                + "KingsoftOffice/");
        return !mainDir.exists() || !mainDir.isDirectory();
    }

    @SuppressLint({"NewApi"})
    public void initPaths() {
        // Runs first so that the fallback below sees the current volumes.
        scanUsbVolumes();

        // Step 1: resolve cache path
        if (hasSdCardAccess()) {
            // cachePath becomes the storage root that holds the office cache folder, or null if
            // none does.
            this.cachePath = StorageUtil.findStorageRoot(this.app, getCacheDirName() + File.separator + "KingsoftOffice/");
            if (this.cachePath != null) {
                String normalUsePath = this.cachePath.concat(File.separator);

                // The normal-use folder is recorded unless the version manager limits it to
                // non-removable storage on API 9 or later. In that case it is recorded only when
                // primary external storage is not removable.
                if (Build.VERSION.SDK_INT < 9 || !VersionManager.getInstance().isNonRemovableStorageOnly()) {
                    this.config.setNormalUseDir(normalUsePath);
                } else if (!Environment.isExternalStorageRemovable()) {
                    this.config.setNormalUseDir(normalUsePath);
                }
            }
        } else if (PathSettings.storageRoots != null && PathSettings.storageRoots.size() > 0) {
            // Falls back to the first scanned volume and drops its trailing separator so that
            // later joins add exactly one: /mnt/usb/sda1/ becomes /mnt/usb/sda1. With neither
            // source, cachePath keeps its current value.
            this.cachePath = PathSettings.storageRoots.get(0);
            if (this.cachePath != null && this.cachePath.endsWith(File.separator)) {
                this.cachePath = this.cachePath.substring(0, this.cachePath.length() - 1);
            }
        }

        // Step 2: base disk path
        String diskPath = this.config.getRootDir();
        // A root dir already in the settings is kept, so repeated calls reuse the first choice.
        // getDefaultDir's value ends in a separator, which the joins below rely on.
        if (diskPath == null) {
            diskPath = getDefaultDir();
            this.config.setRootDir(diskPath);
        }

        // Step 3: scroll memory and pdf bookmark paths
        this.config.setScrollMemoryDir(diskPath + ".scrollMemory/");
        this.config.setPdfBookmarkPath(diskPath + ".pdfbookmark");

        // Step 4: read-later / app-update / assets
        this.config.setReadLaterDir(diskPath + ".readlater/");
        this.config.setAppUpdateDir(diskPath + ".appupdate/");
        this.config.setAssetsDir(diskPath + "assets/");

        // Step 5: cloud path
        this.config.setCloudDir(diskPath + ".cloud/");

        // Step 6: timeBox / userTemplate
        this.config.setTimeBoxDir(diskPath + "file/.timeBox/");
        this.config.setUserTemplateDir(diskPath + ".userTemplate/");

        // Step 7: configure paths based on cachePath presence
        final boolean hasSdCard = (cachePath != null);
        String externalFontsDir;

        if (!hasSdCard) {
            // No SD card mode - all paths relative to diskPath
            this.config.setBaseDir(diskPath);
            this.config.setFileDir(diskPath + "file/");
            this.config.setDownloadDir(diskPath + "file/download/");
            this.config.setApkDownloadDir(diskPath + "apkdownload/");
            this.config.setRecycleDir(diskPath + ".recycle/");

            // Network and cloud drives
            this.config.setLiveSpaceDir(diskPath + "file/liveSpace/");
            this.config.setWebdavDir(diskPath + "file/webdav");
            this.config.setYandexDir(diskPath + "file/yandex");
            this.config.setGdocDir(diskPath + "file/gdoc");
            this.config.setSmartbizDir(diskPath + "file/.smartbiz");
            this.config.setOmsbDir(diskPath + "file/.omsb");
            this.config.setTcomDir(diskPath + "file/My@TCOM");
            this.config.setFtpDir(diskPath + "file/ftp");
            this.config.setDropboxDir(diskPath + "file/dropbox");
            this.config.setSkyDriveDir(diskPath + "file/SkyDrive");
            this.config.setQingDir(diskPath + "file/.Qing/");
            this.config.setBaiduDir(diskPath + "file/baidu");

            this.config.setDocumentsDir(diskPath + "file/documents/");
            this.config.setHistoryCacheDir(diskPath + ".history/");
            this.config.setHistoryDir(diskPath + ".history/");

            this.config.setTempDir(diskPath + ".temp/");
            this.config.setBackupDir(diskPath + ".backup/");

            this.config.setAutoSaveDir(diskPath + ".autoSave/");
            this.config.setDictDir(diskPath + ".dict/");

            this.config.setSaveLogDir(diskPath + "log/save/");
            this.config.setCrashLogDir(diskPath + "log/crash/");
            this.config.setCloudStorageLogDir(diskPath + "log/cloudstorage/");
            this.config.setFileRoamingLogDir(diskPath + "log/fileRoaming/");

            this.config.setTemplateDir(diskPath + "file/template/");
            this.config.setTemplateHtmlDir(diskPath + "file/templatehtml/");
            this.config.setEvernoteDir(diskPath + "file/evernote/");
            this.config.setDatabaseDir(null);
            this.config.setSummaryDir(diskPath + "file/summary/");

            this.config.setFontsDir(diskPath + ".fonts/");
            this.config.setFontsCacheDir(diskPath + ".fonts/.fontsCache");

            this.config.setSharePlayDir(diskPath + ".temp/shareplay/");

            this.config.setMyOfficeDir(diskPath + ".MyOffice/");
            this.config.setMyOfficeImagesDir(diskPath + ".MyOffice/images/");

            this.config.setPushDir(diskPath + ".Push/");
            this.config.setPushSdkIconDir(diskPath + ".Push/SdkIcon/");

            this.config.setTaskDir(diskPath + ".Task/");
            this.config.setRatingDir(diskPath + ".rating/");
            this.config.setPrintDir(diskPath + "print/");
            this.config.setScreenshotDir(diskPath + "screenshot/");

            this.config.setThemeDir(diskPath + ".Theme/");
            this.config.setThemeHtmlDir(diskPath + ".Themehtml/");
            externalFontsDir = null;
        } else {
            // SD card mode - paths relative to cachePath
            if (!ensureDirectory(this.cachePath)) {
                this.app.setStorageError(true);
            }
            // When secondary storage exists, documents prefer its root; otherwise they go on
            // cachePath.
            boolean isHidden = StorageUtil.hasSecondaryStorage(this.app);
            String cachePathWithSep = buildCachePath(this.cachePath).concat(File.separator);
            String externalPath;

            // The base dir is the app data folder on cachePath, while the other folders sit under
            // its .cache office folder.
            this.config.setBaseDir(buildExternalPath(this.cachePath).concat(File.separator));
            this.config.setFileDir(cachePathWithSep + "KingsoftOffice/file/");
            this.config.setDownloadDir(cachePathWithSep + "KingsoftOffice/file/download/");
            this.config.setApkDownloadDir(cachePathWithSep + "KingsoftOffice/apkdownload/");
            this.config.setRecycleDir(cachePathWithSep + "KingsoftOffice/.recycle/");

            // Network and cloud drives
            this.config.setLiveSpaceDir(cachePathWithSep + "KingsoftOffice/file/liveSpace/");
            this.config.setWebdavDir(cachePathWithSep + "KingsoftOffice/file/webdav");
            this.config.setYandexDir(cachePathWithSep + "KingsoftOffice/file/yandex");
            this.config.setGdocDir(cachePathWithSep + "KingsoftOffice/file/gdoc");
            this.config.setSmartbizDir(cachePathWithSep + "KingsoftOffice/file/.smartbiz");
            // This folder sits beside the office folder, not inside it.
            this.config.setOmsbDir(cachePathWithSep + "OMSB/CacheFile");
            this.config.setTcomDir(cachePathWithSep + "KingsoftOffice/file/My@TCOM");
            this.config.setFtpDir(cachePathWithSep + "KingsoftOffice/file/ftp");
            this.config.setDropboxDir(cachePathWithSep + "KingsoftOffice/file/dropbox");
            this.config.setSkyDriveDir(cachePathWithSep + "KingsoftOffice/file/SkyDrive");
            this.config.setQingDir(cachePathWithSep + "KingsoftOffice/file/.Qing/");
            this.config.setBaiduDir(cachePathWithSep + "KingsoftOffice/file/baidu");

            this.config.setThemeDir(cachePathWithSep + "KingsoftOffice/.Theme/");
            this.config.setThemeHtmlDir(cachePathWithSep + "KingsoftOffice/.Themehtml/");

            if (isHidden) {
                externalPath = StorageUtil.getSecondaryStorageRoot(this.app, true);
                externalPath = externalPath != null ? externalPath + File.separator : null;
            } else {
                externalPath = this.cachePath + File.separator;
            }

            // Documents path (adaptive)
            String docsSubDir;
            // Without a secondary root, documents fall back to the internal file/documents/
            // folder. With the folder-layout flag, they go two office folders deep.
            if (externalPath == null) {
                externalPath = diskPath;
                docsSubDir = "file/documents/";
            } else if (VersionManager.getInstance().isKingsoftFolderLayout()) {
                docsSubDir = "documents/";
                externalPath = externalPath + "KingsoftOffice/KingsoftOffice/";
            } else {
                docsSubDir = "documents/";
            }
            this.config.setDocumentsDir(externalPath + docsSubDir);

            // Documents folder on primary external storage
            String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            String docPath;
            if (VersionManager.getInstance().isKingsoftFolderLayout()) {
                docPath = externalDir.concat(File.separator) + "KingsoftOffice/";
            } else {
                docPath = externalDir.concat(File.separator);
            }
            docPath = docPath + "documents/";
            // With secondary storage and a non-writable primary documents folder, the documents
            // dir chosen above stands. The primary folder is then added as an extra dir only if it
            // exists and differs from the external history dir stored so far, which the history
            // step below may set only afterwards. In every other case the primary folder replaces
            // the choice above.
            if (isHidden && !StorageUtil.isWritablePath(docPath)) {
                if (!this.config.getExternalHistoryDir().equals(docPath) && new File(docPath).exists()) {
                    this.config.setExtraDocumentsDir(docPath);
                }
            } else {
                this.config.setDocumentsDir(docPath);
            }

            // History path
            this.config.setHistoryCacheDir(cachePathWithSep + "KingsoftOffice/.history/.nomedia/");
            String historyNomedia = externalDir.concat(File.separator) + "KingsoftOffice/.history/.nomedia/";
            // The external history dir is set only if that folder already exists on primary
            // storage; otherwise it keeps its earlier value.
            if (new File(historyNomedia).exists()) {
                this.config.setExternalHistoryDir(historyNomedia);
            }
            this.config.setHistoryDir(cachePathWithSep + "KingsoftOffice/.history/");

            // Temp, backup, autoSave, dict
            this.config.setTempDir(cachePathWithSep + "KingsoftOffice/.temp/");
            this.config.setBackupDir(cachePathWithSep + "KingsoftOffice/.backup/");
            this.config.setAutoSaveDir(cachePathWithSep + "KingsoftOffice/.autoSave/");
            this.config.setDictDir(cachePathWithSep + "KingsoftOffice/.dict/");

            // Logs - all under KingsoftOffice/log/
            this.config.setSaveLogDir(cachePathWithSep + "KingsoftOffice/log/save/");
            this.config.setCrashLogDir(cachePathWithSep + "KingsoftOffice/log/crash/");
            this.config.setCloudStorageLogDir(cachePathWithSep + "KingsoftOffice/log/cloudstorage/");
            this.config.setFileRoamingLogDir(cachePathWithSep + "KingsoftOffice/log/fileRoaming/");

            // Templates and databases
            this.config.setTemplateDir(cachePathWithSep + "KingsoftOffice/file/template/");
            this.config.setTemplateHtmlDir(cachePathWithSep + "KingsoftOffice/file/templatehtml/");
            this.config.setEvernoteDir(cachePathWithSep + "KingsoftOffice/file/evernote/");
            this.config.setDatabaseDir(cachePathWithSep + "KingsoftOffice/databases/");

            this.config.setSummaryDir(cachePathWithSep + "KingsoftOffice/file/summary/");
            this.config.setTimeBoxDir(cachePathWithSep + "KingsoftOffice/file/.timeBox/");

            // Fonts folder on primary external storage; step 9 passes it to EnvConfig as the data
            // dir.
            externalFontsDir = externalDir.concat(File.separator) + "KingsoftOffice/.fonts/";

            this.config.setFontsDir(cachePathWithSep + "KingsoftOffice/.fonts/");
            this.config.setFontsCacheDir(cachePathWithSep + "KingsoftOffice/.fonts/.fontsCache");

            this.config.setHistoryRecordDownloadDir(cachePathWithSep + "KingsoftOffice/file/historyRecord/Download/");
            this.config.setSharePlayDir(cachePathWithSep + "KingsoftOffice/.temp/shareplay/");

            this.config.setMyOfficeDir(cachePathWithSep + "KingsoftOffice/.MyOffice/");
            this.config.setMyOfficeImagesDir(cachePathWithSep + "KingsoftOffice/.MyOffice/images/");

            this.config.setPushDir(cachePathWithSep + "KingsoftOffice/.Push/");
            // Unlike its neighbours, this folder stays under diskPath.
            this.config.setPushSdkIconDir(diskPath + ".Push/SdkIcon/");
            this.config.setTaskDir(cachePathWithSep + "KingsoftOffice/.Task/");
            this.config.setRatingDir(cachePathWithSep + "KingsoftOffice/.rating/");
            this.config.setPrintDir(cachePathWithSep + "KingsoftOffice/print/");
            this.config.setScreenshotDir(cachePathWithSep + "KingsoftOffice/screenshot/");
        }

        // Step 8: create directories
        List<String> list = new ArrayList<>();
        list.add(this.config.getScrollMemoryDir());
        list.add(this.config.getFileDir());
        list.add(this.config.getDownloadDir());
        list.add(this.config.getExternalHistoryDir());
        list.add(this.config.getRecycleDir());
        list.add(this.config.getHistoryCacheDir());
        list.add(this.config.getHistoryDir());
        list.add(this.config.getSmartbizDir());
        list.add(this.config.getOmsbDir());
        list.add(this.config.getGdocDir());
        list.add(this.config.getFtpDir());
        list.add(this.config.getTcomDir());
        list.add(this.config.getDropboxDir());

        list.add(this.config.getTempDir());
        list.add(this.config.getAssetsDir());
        list.add(this.config.getBackupDir());
        list.add(this.config.getPdfBookmarkPath());

        list.add(this.config.getSkyDriveDir());
        list.add(this.config.getDocumentsDir());
        list.add(this.config.getQingDir());
        list.add(this.config.getExtraDocumentsDir());
        list.add(this.config.getFontsDir());
        list.add(this.config.getSaveLogDir());

        for (String dirPath : list) {
            // Null entries are skipped, since the extra documents dir and the external history dir
            // may be unset.
            if (dirPath != null) {
                File dir = new File(dirPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
        }

        // Step 9: configure EnvConfig
        if (EnvConfig.getPathProvider() == null) {
            EnvConfig.setPathProvider(new CachePathProvider());
        }
        EnvConfig.setBasePath(this.config.getHistoryCacheDir());
        EnvConfig.setRootPath(this.config.getHistoryDir());
        EnvConfig.setTempPath(this.config.getOmsbDir());

        // The external layout passes the primary-storage fonts folder; the internal layout passes
        // the pdf bookmark path instead.
        if (externalFontsDir != null) {
            EnvConfig.setDataDir(externalFontsDir);
        } else {
            EnvConfig.setDataDir(this.config.getPdfBookmarkPath());
        }
        EnvConfig.setOtherDir(this.config.getPdfBookmarkPath());
        EnvConfig.setCustomDir(this.config.getLiveSpaceDir());
        EnvConfig.setSystemFontDir("/system/fonts");
    }

    /** Where secure documents and their templates are kept, with a trailing separator. */
    public String getSecurityDocDir() {
        File dir = new File(this.app.getFilesDir(), "security");
        // mkdirs runs on every call and leaves an existing folder as it is.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public String getHistoryDir() {
        // Returns the history cache dir, not the history dir.
        return this.config.getHistoryCacheDir();
    }

    /**
     * An inner class, so it reads this instance's settings at call time rather than a copy.
     */
    private final class CachePathProvider implements EnvConfig.PathProvider {
        @Override
        public String getPath() {
            return StoragePaths.this.getHistoryDir();
        }
    }

}
