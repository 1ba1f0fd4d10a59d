/*
 * Carries the installable-package fields of an app on top of the AppInfo base fields.
 * AppInfo.getPackageInfo builds one, copies the base fields into it and fills these four fields
 * from the mark bean. AppDaoImpl reads them back when it writes table rows.
 */
package cn.norvavio.work.appmarket.common.model;

public class ApkInfo extends AppInfo {
    private int versionCode;
    private String packageName;
    private String upgradeInfo;
    private String downloadMd5;

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setUpgradeInfo(String upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }

    public void setDownloadMd5(String downloadMd5) {
        this.downloadMd5 = downloadMd5;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUpgradeInfo() {
        return upgradeInfo;
    }

    public String getDownloadMd5() {
        return downloadMd5;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
