package cn.norvavio.moffice.other;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The office side's storage layout: every directory that StoragePaths resolves, plus the
 * storage volume roots. Directory values end with a separator unless StoragePaths sets them
 * without one.
 */
public class PathSettings {

    /**
     * Writable storage roots found by the last scan (USB volumes or the storage prefixes).
     */
    public static final List<String> storageRoots = new ArrayList<String>();

    private String apkDownloadDir;
    private String appUpdateDir;
    private String assetsDir;
    private String autoSaveDir;
    private String backupDir;
    private String baiduDir;
    private String baseDir;
    private String cloudDir;
    private String cloudStorageLogDir;
    private String crashLogDir;
    private String databaseDir;
    private String dictDir;
    private String documentsDir;
    private String downloadDir;
    private String dropboxDir;
    private String evernoteDir;
    private String externalHistoryDir;
    private String extraDocumentsDir;
    private String fileDir;
    private String fileRoamingLogDir;
    private String fontsCacheDir;
    private String fontsDir;
    private String ftpDir;
    private String gdocDir;
    private String historyCacheDir;
    private String historyDir;
    private String historyRecordDownloadDir;
    private String liveSpaceDir;
    private String myOfficeDir;
    private String myOfficeImagesDir;
    private String normalUseDir;
    private String omsbDir;
    private String pdfBookmarkPath;
    private String printDir;
    private String pushDir;
    private String pushSdkIconDir;
    private String qingDir;
    private String ratingDir;
    private String readLaterDir;
    private String recycleDir;
    private String rootDir;
    private String saveLogDir;
    private String screenshotDir;
    private String scrollMemoryDir;
    private String sharePlayDir;
    private String skyDriveDir;
    private String smartbizDir;
    private String summaryDir;
    private String taskDir;
    private String tcomDir;
    private String tempDir;
    private String templateDir;
    private String templateHtmlDir;
    private String themeDir;
    private String themeHtmlDir;
    private String timeBoxDir;
    private String userTemplateDir;
    private String webdavDir;
    private String yandexDir;
    private String usbRoot;
    private String sdcardRoot;
    private String secondaryRoot;

    public PathSettings() {
        reload();
    }

    /**
     * Reads the storage volume roots again, after a mount or an unmount.
     */
    public void reload() {
        File external = Environment.getExternalStorageDirectory();
        sdcardRoot = external == null ? null : external.getAbsolutePath() + File.separator;
        OfficeApplication app = OfficeApplication.getInstanceFromBase();
        secondaryRoot = app == null ? null : StorageUtil.getSecondaryStorageRoot(app, false);
    }

    public String getApkDownloadDir() {
        return apkDownloadDir;
    }

    public void setApkDownloadDir(String apkDownloadDir) {
        this.apkDownloadDir = apkDownloadDir;
    }

    public String getAppUpdateDir() {
        return appUpdateDir;
    }

    public void setAppUpdateDir(String appUpdateDir) {
        this.appUpdateDir = appUpdateDir;
    }

    public String getAssetsDir() {
        return assetsDir;
    }

    public void setAssetsDir(String assetsDir) {
        this.assetsDir = assetsDir;
    }

    public String getAutoSaveDir() {
        return autoSaveDir;
    }

    public void setAutoSaveDir(String autoSaveDir) {
        this.autoSaveDir = autoSaveDir;
    }

    public String getBackupDir() {
        return backupDir;
    }

    public void setBackupDir(String backupDir) {
        this.backupDir = backupDir;
    }

    public String getBaiduDir() {
        return baiduDir;
    }

    public void setBaiduDir(String baiduDir) {
        this.baiduDir = baiduDir;
    }

    public String getBaseDir() {
        return baseDir;
    }

    public void setBaseDir(String baseDir) {
        this.baseDir = baseDir;
    }

    public String getCloudDir() {
        return cloudDir;
    }

    public void setCloudDir(String cloudDir) {
        this.cloudDir = cloudDir;
    }

    public String getCloudStorageLogDir() {
        return cloudStorageLogDir;
    }

    public void setCloudStorageLogDir(String cloudStorageLogDir) {
        this.cloudStorageLogDir = cloudStorageLogDir;
    }

    public String getCrashLogDir() {
        return crashLogDir;
    }

    public void setCrashLogDir(String crashLogDir) {
        this.crashLogDir = crashLogDir;
    }

    public String getDatabaseDir() {
        return databaseDir;
    }

    public void setDatabaseDir(String databaseDir) {
        this.databaseDir = databaseDir;
    }

    public String getDictDir() {
        return dictDir;
    }

    public void setDictDir(String dictDir) {
        this.dictDir = dictDir;
    }

    public String getDocumentsDir() {
        return documentsDir;
    }

    public void setDocumentsDir(String documentsDir) {
        this.documentsDir = documentsDir;
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    public String getDropboxDir() {
        return dropboxDir;
    }

    public void setDropboxDir(String dropboxDir) {
        this.dropboxDir = dropboxDir;
    }

    public String getEvernoteDir() {
        return evernoteDir;
    }

    public void setEvernoteDir(String evernoteDir) {
        this.evernoteDir = evernoteDir;
    }

    public String getExternalHistoryDir() {
        return externalHistoryDir;
    }

    public void setExternalHistoryDir(String externalHistoryDir) {
        this.externalHistoryDir = externalHistoryDir;
    }

    public String getExtraDocumentsDir() {
        return extraDocumentsDir;
    }

    public void setExtraDocumentsDir(String extraDocumentsDir) {
        this.extraDocumentsDir = extraDocumentsDir;
    }

    public String getFileDir() {
        return fileDir;
    }

    public void setFileDir(String fileDir) {
        this.fileDir = fileDir;
    }

    public String getFileRoamingLogDir() {
        return fileRoamingLogDir;
    }

    public void setFileRoamingLogDir(String fileRoamingLogDir) {
        this.fileRoamingLogDir = fileRoamingLogDir;
    }

    public String getFontsCacheDir() {
        return fontsCacheDir;
    }

    public void setFontsCacheDir(String fontsCacheDir) {
        this.fontsCacheDir = fontsCacheDir;
    }

    public String getFontsDir() {
        return fontsDir;
    }

    public void setFontsDir(String fontsDir) {
        this.fontsDir = fontsDir;
    }

    public String getFtpDir() {
        return ftpDir;
    }

    public void setFtpDir(String ftpDir) {
        this.ftpDir = ftpDir;
    }

    public String getGdocDir() {
        return gdocDir;
    }

    public void setGdocDir(String gdocDir) {
        this.gdocDir = gdocDir;
    }

    public String getHistoryCacheDir() {
        return historyCacheDir;
    }

    public void setHistoryCacheDir(String historyCacheDir) {
        this.historyCacheDir = historyCacheDir;
    }

    public String getHistoryDir() {
        return historyDir;
    }

    public void setHistoryDir(String historyDir) {
        this.historyDir = historyDir;
    }

    public String getHistoryRecordDownloadDir() {
        return historyRecordDownloadDir;
    }

    public void setHistoryRecordDownloadDir(String historyRecordDownloadDir) {
        this.historyRecordDownloadDir = historyRecordDownloadDir;
    }

    public String getLiveSpaceDir() {
        return liveSpaceDir;
    }

    public void setLiveSpaceDir(String liveSpaceDir) {
        this.liveSpaceDir = liveSpaceDir;
    }

    public String getMyOfficeDir() {
        return myOfficeDir;
    }

    public void setMyOfficeDir(String myOfficeDir) {
        this.myOfficeDir = myOfficeDir;
    }

    public String getMyOfficeImagesDir() {
        return myOfficeImagesDir;
    }

    public void setMyOfficeImagesDir(String myOfficeImagesDir) {
        this.myOfficeImagesDir = myOfficeImagesDir;
    }

    public String getNormalUseDir() {
        return normalUseDir;
    }

    public void setNormalUseDir(String normalUseDir) {
        this.normalUseDir = normalUseDir;
    }

    public String getOmsbDir() {
        return omsbDir;
    }

    public void setOmsbDir(String omsbDir) {
        this.omsbDir = omsbDir;
    }

    public String getPdfBookmarkPath() {
        return pdfBookmarkPath;
    }

    public void setPdfBookmarkPath(String pdfBookmarkPath) {
        this.pdfBookmarkPath = pdfBookmarkPath;
    }

    public String getPrintDir() {
        return printDir;
    }

    public void setPrintDir(String printDir) {
        this.printDir = printDir;
    }

    public String getPushDir() {
        return pushDir;
    }

    public void setPushDir(String pushDir) {
        this.pushDir = pushDir;
    }

    public String getPushSdkIconDir() {
        return pushSdkIconDir;
    }

    public void setPushSdkIconDir(String pushSdkIconDir) {
        this.pushSdkIconDir = pushSdkIconDir;
    }

    public String getQingDir() {
        return qingDir;
    }

    public void setQingDir(String qingDir) {
        this.qingDir = qingDir;
    }

    public String getRatingDir() {
        return ratingDir;
    }

    public void setRatingDir(String ratingDir) {
        this.ratingDir = ratingDir;
    }

    public String getReadLaterDir() {
        return readLaterDir;
    }

    public void setReadLaterDir(String readLaterDir) {
        this.readLaterDir = readLaterDir;
    }

    public String getRecycleDir() {
        return recycleDir;
    }

    public void setRecycleDir(String recycleDir) {
        this.recycleDir = recycleDir;
    }

    public String getRootDir() {
        return rootDir;
    }

    public void setRootDir(String rootDir) {
        this.rootDir = rootDir;
    }

    public String getSaveLogDir() {
        return saveLogDir;
    }

    public void setSaveLogDir(String saveLogDir) {
        this.saveLogDir = saveLogDir;
    }

    public String getScreenshotDir() {
        return screenshotDir;
    }

    public void setScreenshotDir(String screenshotDir) {
        this.screenshotDir = screenshotDir;
    }

    public String getScrollMemoryDir() {
        return scrollMemoryDir;
    }

    public void setScrollMemoryDir(String scrollMemoryDir) {
        this.scrollMemoryDir = scrollMemoryDir;
    }

    public String getSharePlayDir() {
        return sharePlayDir;
    }

    public void setSharePlayDir(String sharePlayDir) {
        this.sharePlayDir = sharePlayDir;
    }

    public String getSkyDriveDir() {
        return skyDriveDir;
    }

    public void setSkyDriveDir(String skyDriveDir) {
        this.skyDriveDir = skyDriveDir;
    }

    public String getSmartbizDir() {
        return smartbizDir;
    }

    public void setSmartbizDir(String smartbizDir) {
        this.smartbizDir = smartbizDir;
    }

    public String getSummaryDir() {
        return summaryDir;
    }

    public void setSummaryDir(String summaryDir) {
        this.summaryDir = summaryDir;
    }

    public String getTaskDir() {
        return taskDir;
    }

    public void setTaskDir(String taskDir) {
        this.taskDir = taskDir;
    }

    public String getTcomDir() {
        return tcomDir;
    }

    public void setTcomDir(String tcomDir) {
        this.tcomDir = tcomDir;
    }

    public String getTempDir() {
        return tempDir;
    }

    public void setTempDir(String tempDir) {
        this.tempDir = tempDir;
    }

    public String getTemplateDir() {
        return templateDir;
    }

    public void setTemplateDir(String templateDir) {
        this.templateDir = templateDir;
    }

    public String getTemplateHtmlDir() {
        return templateHtmlDir;
    }

    public void setTemplateHtmlDir(String templateHtmlDir) {
        this.templateHtmlDir = templateHtmlDir;
    }

    public String getThemeDir() {
        return themeDir;
    }

    public void setThemeDir(String themeDir) {
        this.themeDir = themeDir;
    }

    public String getThemeHtmlDir() {
        return themeHtmlDir;
    }

    public void setThemeHtmlDir(String themeHtmlDir) {
        this.themeHtmlDir = themeHtmlDir;
    }

    public String getTimeBoxDir() {
        return timeBoxDir;
    }

    public void setTimeBoxDir(String timeBoxDir) {
        this.timeBoxDir = timeBoxDir;
    }

    public String getUserTemplateDir() {
        return userTemplateDir;
    }

    public void setUserTemplateDir(String userTemplateDir) {
        this.userTemplateDir = userTemplateDir;
    }

    public String getWebdavDir() {
        return webdavDir;
    }

    public void setWebdavDir(String webdavDir) {
        this.webdavDir = webdavDir;
    }

    public String getYandexDir() {
        return yandexDir;
    }

    public void setYandexDir(String yandexDir) {
        this.yandexDir = yandexDir;
    }

    /**
     * The app's own root (the internal files dir unless a root was stored): incoming and
     * downloaded files live in it.
     */
    public String getRootPath() {
        return rootDir;
    }

    public String getAppRoot() {
        return rootDir;
    }

    public String getInternalPath() {
        return rootDir;
    }

    public String getIncomingDirectory() {
        return rootDir;
    }

    public String getTempPath() {
        return tempDir;
    }

    public String getTempDirectory() {
        return tempDir;
    }

    /**
     * Editors keep their working copies in the temp folder.
     */
    public String getWorkDir() {
        return tempDir;
    }

    public String getPresentationDir() {
        return tempDir;
    }

    /**
     * New documents made from a template are written to the documents folder.
     */
    public String getWriterDir() {
        return documentsDir;
    }

    public String getMyDocumentsPath() {
        return documentsDir;
    }

    public String getSecondaryDocumentsPath() {
        return extraDocumentsDir;
    }

    public String getCacheDir() {
        return historyCacheDir;
    }

    public String getCachePath() {
        return historyCacheDir;
    }

    public String getBackupPath() {
        return backupDir;
    }

    public String getBackupDirectory() {
        return backupDir;
    }

    public String getPrintCacheDirectory() {
        return printDir;
    }

    public String getThemeDirPath() {
        return themeDir;
    }

    public void setUsbRoot(String usbRoot) {
        this.usbRoot = usbRoot;
    }

    public String getUsbMountPath() {
        return usbRoot;
    }

    /**
     * The primary storage volume, with a trailing separator.
     */
    public String getSdcardRoot() {
        return sdcardRoot;
    }

    public String getSdcardPath() {
        return sdcardRoot;
    }

    public String getInnerStorageRoot() {
        return sdcardRoot;
    }

    public String getPrimaryStoragePath() {
        return getStorageRoot();
    }

    /**
     * The primary storage volume, without a trailing separator.
     */
    public String getStorageRoot() {
        return sdcardRoot == null ? null : sdcardRoot.substring(0, sdcardRoot.length() - 1);
    }

    public String getStoragePath() {
        return getStorageRoot();
    }

    /**
     * The removable volume, or null when there is none.
     */
    public String getSecondaryStoragePath() {
        return secondaryRoot;
    }

    public String getExternalStorageRoot() {
        return secondaryRoot;
    }

    /**
     * Encrypted office databases are keyed to this device.
     */
    public String getDatabasePassword() {
        return OfficeApplication.getInstanceFromBase().getDeviceIdentifier();
    }
}
