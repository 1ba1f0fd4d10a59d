/*
 * Builds the grid's item list. All stored AppInfo rows come first, in DAO order, followed by the
 * built-in apps in the registry's sorted order. A few built-in ids are wrapped in anonymous
 * AppListItem subclasses: one hides itself until a stored flag is set, and three return a
 * service-page URL made from the company host and their appId. isAppInstalled answers from the
 * same DAO, checking the package signature for apk-type apps.
 */
package cn.norvavio.work.appmarket.applist;

import android.text.TextUtils;

import cn.norvavio.work.appmarket.common.model.AppInfo;
import cn.norvavio.work.appmarket.common.model.ApkInfo;
import cn.norvavio.work.appmarket.common.db.AppDao;
import cn.norvavio.work.appmarket.common.db.ServiceRegistry;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.PackageUtil;
import cn.norvavio.work.base.datastorage.common.PublicPersistentKeys;
import cn.norvavio.work.base.datastorage.common.PublicStorage;

import java.util.ArrayList;
import java.util.List;

public class AppListLoader {

    /**
     * Looked up once when the class loads and shared by both static methods.
     */
    private static final AppDao appDao = (AppDao) ServiceRegistry.getInstance().getService("app_dao");

    public static List<AppListItem> loadAppList() {
        return buildAppList(appDao.findAll());
    }

    static List<AppListItem> buildAppList(List<AppInfo> from) {
        List<AppListItem> appListItems = new ArrayList<>();
        // A null source list yields a list that holds only the built-in apps.
        if (from != null) {
            for (AppInfo info : from) {
                appListItems.add(new AppListItem(info));
            }
        }
        List<InnerAppInfo> innerAppList = InnerAppRegistry.getSortedApps();
        if (innerAppList != null) {
            for (InnerAppInfo item : innerAppList) {
                AppListItem innerAppItem = null;
                String appId = item.appId;
                if ("MqgQiM7np7lcPFeXTVqEtw".equals(appId)) {
                    innerAppItem = new AppListItem(item) {
                        @Override
                        public boolean isHidden() {
                            // Reads storage on each call, so the item appears as soon as the flag
                            // becomes true, with no rebuild of the list.
                            return !PublicStorage.getInstance().getBoolean(PublicPersistentKeys.ENTER_APP_CENTER_BEFORE, false);
                        }
                    };
                } else {
                    String url = null;
                    // The service pages are on the company's kmo host.
                    String servicing = CompanySettingsUtils.getInstance().getSettings().getKmoHost() + "/kmo/other/servicing?appid=";
                    if ("Wt1Fi8Ac2Y6fcIVPJHUCRw".equals(appId)) {
                        url = servicing + appId;
                    } else if ("Ijdo1Ug55FuZHgPC2FJ0Tg".equals(appId)) {
                        url = servicing + appId;
                    } else if ("o6rlZB3LFuFIXo3Kyp4FYw".equals(appId)) {
                        url = servicing + appId;
                    }
                    if (!TextUtils.isEmpty(url)) {
                        final String overrideUrl = url;
                        innerAppItem = new AppListItem(item) {
                            @Override
                            public String getUrl() {
                                return overrideUrl;
                            }
                        };
                    }
                }
                // Built-in items that need no override are added as plain AppListItem objects.
                if(null == innerAppItem){
                    appListItems.add(new AppListItem(item));
                }else{
                    appListItems.add(innerAppItem);
                }
            }
        }
        return appListItems;
    }

    /**
     * Returns true for type 1 only when the package is installed and its signature MD5 equals the
     * package's app key. Type 3 returns true without any check. Other types and unknown ids return
     * false.
     */
    public static boolean isAppInstalled(String appId) {
        boolean rel = false;
        AppInfo appInfo = appDao.findById(appId);
        if (appInfo != null) {
            if (1 == appInfo.getAppType()) {
                ApkInfo pkg = appInfo.getPackageInfo();
                if (pkg != null && PackageUtil.isPackageInstalled(BaseApplication.getInstance(), pkg.getPackageName())) {
                    String digest = PackageUtil.getSignatureMd5(BaseApplication.getInstance(), pkg.getPackageName());
                    if (!TextUtils.isEmpty(digest) && digest.equals(pkg.getAppKey())) {
                        rel = true;
                    }
                }
            } else if (3 == appInfo.getAppType()) {
                rel = true;
            }
        }
        return rel;
    }

}
