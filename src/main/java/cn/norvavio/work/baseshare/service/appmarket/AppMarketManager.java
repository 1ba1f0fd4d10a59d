/*
 * Provides an asynchronous lookup of the app configured for a category, plus ordinal conversions
 * for the category and app-type enums. queryAppInfo runs on a new thread, takes the app market
 * binder from ServiceManager, asks it by category for an apk entry and turns the reply into an
 * AppInfo. The callback receives that AppInfo on the worker thread, or null when the service is
 * missing, returns no result or fails remotely.
 */
package cn.norvavio.work.baseshare.service.appmarket;

import android.content.Context;
import android.os.RemoteException;

import cn.norvavio.work.baseshare.service.ServiceManager;

/**
 * 企业应用集成管理API
 */
public class AppMarketManager {

    private static AppMarketManager instance;

    private final Context context;

    private AppMarketManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Linear search by ordinal; any value outside 0..4, such as -1 or 9, falls back to none.
     */
    public static AppContType intToContType(int type) {
        for (AppContType item : AppContType.values()) {
            if (item.ordinal() == type) {
                return item;
            }
        }
        return AppContType.none;
    }

    public synchronized static AppMarketManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppMarketManager(context);
        }
        return instance;
    }

    private static int contTypeToInt(AppContType type) {
        if (type == null) {
            return AppContType.none.ordinal();
        }
        return type.ordinal();
    }

    private static int appTypeToInt(AppType type) {
        if (type == null) {
            return AppType.unknown.ordinal();
        }
        return type.ordinal();
    }

    public static AppType intToAppType(int type) {
        for (AppType item : AppType.values()) {
            if (item.ordinal() == type) {
                return item;
            }
        }
        return AppType.unknown;
    }

    /**
     * 查询应用接口
     */
    public void queryAppInfo(final AppContType contType, final AppInfoCallback callback) {
        // A thread per call keeps the possibly blocking ServiceManager.getInstance, which waits
        // for the binding, and the remote query off the caller's thread.
        new Thread() {
            @Override
            public void run() {
                IAppMarketCenter center = IAppMarketCenter.AppMarketCenterStub.asInterface(ServiceManager
                        .getInstance(context).getService(ServiceManager.ID.APP_MARKET_CENTER_SERVICE));
                if (center != null) {
                    try {
                        AppQueryResult result = center.queryAppByCategory(contTypeToInt(contType),
                                appTypeToInt(AppType.apk));
                        if (result != null) {
                            String appId = null;
                            String pkgName = null;
                            if (result.extras != null) {
                                // Missing extras or keys leave appId and pkgName null while the
                                // status is still reported.
                                appId = result.extras.getString("ENTRANCE_KEY_APP_ID");
                                pkgName = result.extras.getString("ENTRANCE_KEY_APK_PKG");
                            }
                            callback.onResult(new AppInfo(appId, pkgName, result.status));
                            return;
                        }
                    } catch (RemoteException e) {
                    }
                }
                callback.onResult(null);
            }
        }.start();
    }

}
