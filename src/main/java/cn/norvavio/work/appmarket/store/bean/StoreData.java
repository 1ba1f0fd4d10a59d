/*
 * Describes one app-market entry as a download request: the app, its install state, a force-update
 * flag and a source tag. The key, URL, checksum and save path are all derived from the held
 * AppInfo, and each falls back to an empty value while no app is set. Equality and hashing follow
 * the app alone, so two entries for the same app with different type or flags compare equal and
 * hash alike.
 */
package cn.norvavio.work.appmarket.store.bean;

import cn.norvavio.work.appmarket.common.AppMarketUtil;
import cn.norvavio.work.appmarket.common.model.AppInfo;
import cn.norvavio.work.appmarket.store.download.DownloadRequest;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.util.CompanySettingsUtils;

import java.io.File;

public class StoreData implements DownloadRequest {
    /**
     * States of an app relative to the device; getAppType reports toBeAdded while none has been
     * set.
     */
    public enum AppType {
        toBeAdded, toBeUpdated, alreadyAdded
    }

    private AppInfo app;
    private AppType appType;
    private boolean forceUpdate;
    private String sourceTag;

    private static String getHost() {
        return CompanySettingsUtils.getInstance().getLoginServerUrl();
    }

    @Override
    public String getKey() {
        // The app id is the key DownloadManager2 uses to track tasks and progress records, so with
        // no app every such entry shares the empty key.
        return app == null ? "" : app.getAppId();
    }

    public void setApp(AppInfo app) {
        this.app = app;
    }

    public void setAppType(AppType appType) {
        this.appType = appType;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /**
     * 下载地址
     */
    @Override
    public String getUrl() {
        // Stays empty when there is no app or no session; otherwise it has the form
        // <host>/portal/apk/download?token=<token>&appid=<id>, with token and id appended as they
        // are, without URL encoding.
        String downloadUrl = "";

        if (app != null) {
            Session session = SessionStorage.getSession();

            if (session != null) {
                String HOST = getHost() + "/portal/";
                String url = HOST.concat("apk/download");
                url = url.concat("?token=" + session.token);
                url = url.concat("&appid=" + app.getAppId());
                downloadUrl = url;
            }
        }

        return downloadUrl;
    }

    /**
     * 校验文件的MD5值
     */
    @Override
    public String getMd5() {
        // DownloadManager2 compares this case-insensitively against the MD5 of the saved file,
        // both before and after downloading.
        return app == null ? "" : app.getPackageInfo().getDownloadMd5();
    }

    /**
     * 文件下载目录
     */
    @Override
    public String getSavePath() {
        // The file is named after the package, so package a.b.c is saved as a.b.c.apk in the
        // download directory and the same app always maps to the same path.
        String fileName = app == null ? "" : app.getPackageInfo().getPackageName()
                + ".apk";
        File file = new File(AppMarketUtil.getDownloadDir(), fileName);
        return file.getPath();
    }

    public AppInfo getApp() {
        return app;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StoreData storeData = (StoreData) o;

        // Only the app is compared; appType, forceUpdate and sourceTag are ignored.
        if (app != null ? !app.equals(storeData.app) : storeData.app != null) return false;

        return true;
    }

    public AppType getAppType() {
        return appType == null ? AppType.toBeAdded : appType;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the app alone, with 0 when no app is set.
        return app != null ? app.hashCode() : 0;
    }
}
