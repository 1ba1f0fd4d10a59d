/*
 * Answers cross-process queries for an app, by content type or by id, in one of two forms: web or
 * apk. The local database is searched first, and a usable entry returns app_usable. Failing that,
 * the server is queried with the session token, and a matching entry returns app_not_added_yet. If
 * neither finds one, the result is no_such_app_in_market. An invalid type, a missing session or a
 * failed fetch gives unable_to_get_app_info. Found apps carry an extras Bundle with the app id and
 * either the web URL or the package name.
 */
package cn.norvavio.work.appmarket.service;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.norvavio.work.appmarket.common.model.AppInfo;
import cn.norvavio.work.appmarket.common.model.H5Info;
import cn.norvavio.work.appmarket.common.model.ApkInfo;
import cn.norvavio.work.appmarket.common.appbean.AppBeanApi;
import cn.norvavio.work.appmarket.common.db.AppDao;
import cn.norvavio.work.appmarket.common.db.ServiceRegistry;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.PackageUtil;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.baseshare.service.appmarket.AppContType;
import cn.norvavio.work.baseshare.service.appmarket.AppMarketManager;
import cn.norvavio.work.baseshare.service.appmarket.AppQueryResult;
import cn.norvavio.work.baseshare.service.appmarket.AppStatus;
import cn.norvavio.work.baseshare.service.appmarket.AppType;
import cn.norvavio.work.baseshare.service.appmarket.IAppMarketCenter;

import java.util.List;

public class AppMarketBinder extends IAppMarketCenter.AppMarketCenterStub {

    private static final AppDao appDao = (AppDao) ServiceRegistry.getInstance().getService("app_dao");

    @Override
    public AppQueryResult queryAppByCategory(int contType, int appType) throws RemoteException {
        AppType appTp = AppMarketManager.intToAppType(appType);
        if (AppType.unknown == appTp) {
            return new AppQueryResult(null, AppType.unknown, AppStatus.unable_to_get_app_info);
        }

        // query from db
        AppContType cntTp = AppMarketManager.intToContType(contType);
        // Local rows are matched on the name of the content type enum.
        List<AppInfo> apps = appDao.query("contType=?", new String[]{cntTp.name()}, null, null);
        AppQueryResult result = findUsableApp(apps, appTp);
        if (result != null) {
            return result;
        }

        // query from server
        Session session = SessionStorage.getSession();
        if (session == null) {
            return new AppQueryResult(null, appTp, AppStatus.unable_to_get_app_info);
        }
        AppBeanApi api = new AppBeanApi();
        apps = api.fetchAppBeans(session.token, cntTp, null);
        if (apps == null) {
            return new AppQueryResult(null, appTp, AppStatus.unable_to_get_app_info);
        }

        // The server list is filtered again by content type against the H5Info or ApkInfo of each
        // entry.
        result = findMatchingApp(apps, cntTp, appTp);
        if (result == null) {
            result = new AppQueryResult(null, appTp, AppStatus.no_such_app_in_market);
        }
        return result;
    }

    /**
     * The first match wins. A web match needs a company app with H5Info; an apk match needs type 1
     * with ApkInfo. Either one also needs a null content type or the same content type name. Null
     * means no match.
     */
    private AppQueryResult findMatchingApp(List<AppInfo> apps, AppContType appCntTP, AppType appTP) {
        if (null == apps || apps.isEmpty()) {
            return null;
        }
        Bundle extras;
        for (AppInfo info : apps) {
            if (AppType.web == appTP && info.isCompanyApp()) {
                H5Info h5Info = info.getH5Info();
                if (h5Info != null && (appCntTP == null || appCntTP.name().equals(h5Info.getContType()))) {
                    extras = buildWebExtras(h5Info);
                    return new AppQueryResult(extras, AppType.web, AppStatus.app_not_added_yet);
                }
            } else if (AppType.apk == appTP && 1 == info.getAppType()) {
                ApkInfo packageInfo = info.getPackageInfo();
                if (packageInfo != null && (appCntTP == null || appCntTP.name().equals(packageInfo.getContType()))) {
                    extras = buildApkExtras(packageInfo);
                    return new AppQueryResult(extras, AppType.apk, AppStatus.app_not_added_yet);
                }
            }
        }

        return null;
    }

    @Override
    public AppQueryResult queryAppById(String appId, int appType) throws RemoteException {
        AppType appTP = AppMarketManager.intToAppType(appType);
        // An empty id is rejected the same way as an unknown type.
        if (TextUtils.isEmpty(appId) || AppType.unknown == appTP) {
            return new AppQueryResult(null, AppType.unknown, AppStatus.unable_to_get_app_info);
        }

        // query from db
        List<AppInfo> apps = appDao.query("id=?", new String[]{appId}, null, null);
        AppQueryResult result = findUsableApp(apps, appTP);
        if (result != null) {
            return result;
        }

        // query from server
        Session session = SessionStorage.getSession();
        if (session == null) {
            return new AppQueryResult(null, appTP, AppStatus.unable_to_get_app_info);
        }
        AppBeanApi api = new AppBeanApi();
        apps = api.fetchAppBeansByAppId(session.token, appId, null);
        if (apps == null) {
            return new AppQueryResult(null, appTP, AppStatus.unable_to_get_app_info);
        }

        // Passing a null content type skips that filter, since the server list was already fetched
        // by id.
        result = findMatchingApp(apps, null, appTP);
        if (result == null) {
            result = new AppQueryResult(null, appTP, AppStatus.no_such_app_in_market);
        }
        return result;
    }

    /**
     * The first usable entry wins. Web apps count once they have H5Info, with no install check.
     * Apk apps must be installed, and their signature MD5 must equal the AppInfo's app key; an
     * empty digest never matches. Null means the caller falls back to the server.
     */
    private AppQueryResult findUsableApp(List<AppInfo> apps, AppType appType) {
        if (apps == null || apps.isEmpty()) {
            return null;
        }

        Bundle extras = null;
        for (AppInfo info : apps) {
            if (AppType.web == appType && info.isCompanyApp()) {
                H5Info h5Info = info.getH5Info();
                if (h5Info != null) {
                    extras = buildWebExtras(h5Info);
                    return new AppQueryResult(extras, AppType.web, AppStatus.app_usable);
                }
            } else if (AppType.apk == appType && 1 == info.getAppType()) {
                ApkInfo packageInfo = info.getPackageInfo();
                if (packageInfo != null) {
                    String apkPkg = packageInfo.getPackageName();
                    if (PackageUtil.isPackageInstalled(BaseApplication.getInstance(), apkPkg)) {
                        String digest = PackageUtil.getSignatureMd5(BaseApplication.getInstance(), apkPkg);
                        if (!TextUtils.isEmpty(digest) && digest.equals(info.getAppKey())) {
                            extras = buildApkExtras(packageInfo);
                            return new AppQueryResult(extras, AppType.apk, AppStatus.app_usable);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * The ENTRANCE_KEY_* strings are the bundle keys the caller reads from the query result.
     */
    private Bundle buildWebExtras(H5Info h5Info) {
        Bundle extras = new Bundle();
        extras.putString("ENTRANCE_KEY_APP_ID", h5Info.getAppId());
        extras.putString("ENTRANCE_KEY_WEB_URL", h5Info.getH5Url());
        return extras;
    }

    private Bundle buildApkExtras(ApkInfo packageInfo) {
        Bundle extras = new Bundle();
        extras.putString("ENTRANCE_KEY_APP_ID", packageInfo.getAppId());
        extras.putString("ENTRANCE_KEY_APK_PKG", packageInfo.getPackageName());
        return extras;
    }

}
