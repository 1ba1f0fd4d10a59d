/*
 * Immutable result handed to AppInfoCallback: app id, package name and status from one market
 * query.
 */
package cn.norvavio.work.baseshare.service.appmarket;

public class AppInfo {

    public final String appId;

    public final String pkgName;

    public final AppStatus status;

    AppInfo(String appId, String pkgName, AppStatus status) {
        this.appId = appId;
        this.pkgName = pkgName;
        this.status = status;
    }

}
