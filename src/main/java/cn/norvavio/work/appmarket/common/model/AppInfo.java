/*
 * Describes one market app as decoded by Gson. Its version, package and web fields sit in a
 * private mark bean under the JSON key markBean. Two views derive from it: getPackageInfo and
 * getH5Info each build a subclass copy of the base fields plus the matching mark fields on their
 * first call, then cache it. Mark data must therefore be set before either view is first
 * requested. isValid decides whether an entry is usable, and equality and hashing depend only on
 * appId.
 */
package cn.norvavio.work.appmarket.common.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppInfo {
    @SerializedName("appid")
    @Expose()
    private String appId;

    @SerializedName("name")
    @Expose()
    private String name;

    @SerializedName("appType")
    @Expose()
    private int appType;

    @SerializedName("appKey")
    @Expose()
    private String appKey;

    @SerializedName("description")
    @Expose()
    private String description;

    @SerializedName("icon")
    @Expose()
    private String icon;


    @SerializedName("markBean")
    @Expose()
    private MarkBean markBean;

    @SerializedName("contType")
    @Expose()
    private String contType;

    /**
     * The JSON key is preshow. The field is read and written through getPreShowType and
     * setPreShowType, and it is stored in the preShowType column.
     */
    @SerializedName("preshow")
    @Expose()
    private int preshow;

    public void setAppType(int appType) {
        this.appType = appType;
    }


    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * An existing bean is reused and its six fields are overwritten, while flag is left as it was.
     * Views that are already cached are not refreshed.
     */
    public void setMarkBean(String version, int versionCode, String packageName, String upgradeInfo, String appmd5, String h5Url) {
        if (markBean == null) {
            markBean = new MarkBean();
        }
        markBean.version = version;
        markBean.versionCode = versionCode;
        markBean.packageName = packageName;
        markBean.upgradeInfo = upgradeInfo;
        markBean.appmd5 = appmd5;
        markBean.h5Url = h5Url;
    }

    // 仅支持类型 1 和 3：类型 3 需要 h5Url，类型 1 需要 appKey 与安装包信息
    public boolean isValid() {
        // For example, type 3 with all the common fields and a non-empty h5Url is valid even
        // without an appKey. Type 1 also needs appKey, packageName, upgradeInfo and appmd5. Type 2
        // is always rejected.
        return (appType == 1 || appType == 3)
                && !TextUtils.isEmpty(appId)
                && !TextUtils.isEmpty(name)
                && !TextUtils.isEmpty(description)
                && !TextUtils.isEmpty(icon)
                && markBean != null
                && !TextUtils.isEmpty(markBean.version)
                && !(appType == 3 && TextUtils.isEmpty(markBean.h5Url))
                && !(appType == 1 && (
                TextUtils.isEmpty(appKey)
                        || TextUtils.isEmpty(markBean.packageName)
                        || TextUtils.isEmpty(markBean.upgradeInfo)
                        || TextUtils.isEmpty(markBean.appmd5)
        ));
    }

    /**
     * A non-static inner class holding the nested JSON object. Its flag field is read only by
     * getH5Info.
     */
    private class MarkBean {
        @SerializedName("version")
        @Expose()
        public String version;

        @SerializedName("versionCode")
        @Expose()
        public int versionCode;

        @SerializedName("packageName")
        @Expose()
        public String packageName;

        @SerializedName("upgradeInfo")
        @Expose()
        public String upgradeInfo;

        @SerializedName("appmd5")
        @Expose()
        public String appmd5;

        @SerializedName("h5Url")
        @Expose()
        public String h5Url;
        @SerializedName("flag")
        @Expose()
        public int flag;
    }

    // 其他字段
    private int sortId = -1;
    /**
     * Both view fields stay null until the first call to getH5Info or getPackageInfo.
     */
    private H5Info h5Info;
    private ApkInfo packageInfo;

    public void setSortId(int sortId) {
        this.sortId = sortId;
        // Values below -1 are clamped; for example, setSortId(-5) stores -1.
        if (this.sortId < -1) {
            this.sortId = -1;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Type 3 is the type for which isValid requires an h5Url.
     */
    public boolean isCompanyApp() {
        return appType == 3;
    }

    /**
     * Copies only the base fields, with preshow passed through setPreShowType. The subclass getter
     * then fills the mark fields.
     */
    private void copyTo(AppInfo appInfo) {
        appInfo.setAppId(appId);
        appInfo.setAppType(appType);
        appInfo.setName(name);
        appInfo.setDescription(description);
        appInfo.setIcon(icon);
        appInfo.setAppKey(appKey);
        appInfo.setSortId(sortId);
        appInfo.setContType(contType);
        appInfo.setPreShowType(preshow);
    }

    public ApkInfo getPackageInfo() {
        // The view is built once from the mark bean as it stands. With no bean, versionCode stays
        // 0 and the strings stay null.
        if (packageInfo == null) {
            packageInfo = new ApkInfo();
            copyTo(packageInfo);
            if (markBean != null) {
                packageInfo.setVersionCode(markBean.versionCode);
                packageInfo.setPackageName(markBean.packageName);
                packageInfo.setUpgradeInfo(markBean.upgradeInfo);
                packageInfo.setDownloadMd5(markBean.appmd5);
            }
        }
        return packageInfo;
    }

    public void setPreShowType(int preShowType) {
        this.preshow = preShowType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public H5Info getH5Info() {
        // The view is built once from the mark bean as it stands. With no bean, h5Url stays null
        // and flag stays 0.
        if (h5Info == null) {
            h5Info = new H5Info();
            copyTo(h5Info);
            if (markBean != null) {
                h5Info.setH5Url(markBean.h5Url);
                h5Info.setFlag(markBean.flag);
            }
        }
        return h5Info;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getVersion() {
        // Returns an empty string only when there is no bean; a bean whose version is null still
        // returns null.
        return markBean == null ? "" : markBean.version;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setContType(String contType) {
        this.contType = contType;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getAppType() {
        return appType;
    }

    public String getContType() {
        return contType;
    }

    public int getSortId() {
        // Clamps again on read, so a value below -1 that was set without going through the setter
        // still comes back as -1.
        if (this.sortId < -1) {
            this.sortId = -1;
        }
        return sortId;
    }

    public int getPreShowType() {
        return preshow;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so an ApkInfo never equals an AppInfo with the same appId.
        if (o == null || getClass() != o.getClass()) return false;

        AppInfo appInfo = (AppInfo) o;

        // Two null ids are equal; otherwise String.equals decides, which keeps this consistent
        // with hashCode below.
        return !(appId != null ? !appId.equals(appInfo.appId) : appInfo.appId != null);

    }

    @Override
    public int hashCode() {
        return appId != null ? appId.hashCode() : 0;
    }
}
