/*
 * Keeps process-wide state for store downloads and installs. On first use it subscribes once to
 * the download manager, to install broadcasts and to the app DAO, and it passes each event to one
 * optional screen listener when one is set. With no listener set, a finished download is queued in
 * a map keyed by package name and its APK is installed. When the install broadcast later arrives
 * for that package, the entry is taken out, checked against the expected version code and
 * signature, recorded, and its APK file removed on a background thread. Screens take over this
 * handling by setting listeners, and must clear them to bring the default path back.
 */
package cn.norvavio.work.appmarket.store;

import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.common.InstallReceiver;
import cn.norvavio.work.appmarket.common.db.AppDao;
import cn.norvavio.work.appmarket.common.db.ServiceRegistry;
import cn.norvavio.work.appmarket.common.listener.DefaultListener;
import cn.norvavio.work.appmarket.common.model.AppInfo;
import cn.norvavio.work.appmarket.store.bean.StoreData;
import cn.norvavio.work.appmarket.store.download.DownloadListener2;
import cn.norvavio.work.appmarket.store.download.DownloadManager2;
import cn.norvavio.work.appmarket.store.download.DownloadRequest;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.PackageUtil;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.data.AppRecordInfo;
import cn.norvavio.work.base.datastorage.common.PublicPersistentKeys;
import cn.norvavio.work.base.datastorage.common.PublicStorage;
import cn.norvavio.work.base.http.RequestErrorDialog;
import cn.norvavio.work.base.message.MessageUtils;

import java.io.File;
import java.util.List;

public class StoreCache {

    /**
     * Created lazily by getInstance, so the listener registrations in the constructor happen only
     * on the first call.
     */
    private static StoreCache instance;

    private DownloadListener2 downloadListener;

    private InstallReceiver.InstallListener installListener;

    private List<AppInfo> appRecords;

    private AppDao appDao;

    /**
     * Downloads waiting for their install broadcast, keyed by package name; saveDownloadedData
     * adds entries and onPackageAdded removes them. A second download of the same package replaces
     * the earlier entry.
     */
    private SimpleArrayMap<String, StoreData> storeDataMap = new SimpleArrayMap<>();

    /**
     * The DAO must come back from the registry as an AppDao before setListener and findAll are
     * called on it; a missing service would fail here, on first getInstance.
     */
    private StoreCache() {
        DownloadManager2.getInstance().addListener(downloadCallback);
        InstallReceiver.addListener(installReceiverListener);
        appDao = (AppDao) ServiceRegistry.getInstance().getService("app_dao");
        appDao.setListener(appDaoListener);
        appRecords = appDao.findAll();
    }

    public static StoreCache getInstance() {
        if (null == instance) {
            instance = new StoreCache();
        }

        return instance;
    }

    public SimpleArrayMap<String, StoreData> getStoreDataMap() {
        return storeDataMap;
    }

    public List<AppInfo> getAppRecords() {
        return appDao.findAll();
    }

    public void reloadAppRecords() {
        appRecords = appDao.findAll();
    }

    public void setInstallListener(InstallReceiver.InstallListener installListener) {
        this.installListener = installListener;
    }

    /**
     * A null app is ignored. Otherwise the record is saved and an install record is added with its
     * third argument set to 0.
     */
    public void saveAppRecord(AppInfo appInfo) {
        if (appInfo != null) {
            appDao.save(appInfo);
            AppRecordInfo info = new AppRecordInfo(appInfo.getAppId(), appInfo.getVersion(), 0, appInfo.getAppType());
            MessageUtils.addInstallRecord(info);
        }
    }

    /**
     * Needs an app, a save path and a package name; if any is missing, nothing is queued or
     * installed. The app whose id equals getEmmAppId is never queued, so no install-broadcast
     * check runs for it. Only its new version code is stored, and both branches then start the APK
     * install.
     */
    public void saveDownloadedData(StoreData data) {
        if (data == null) {
            return;
        }
        AppInfo appInfo = data.getApp();
        if (appInfo != null && !TextUtils.isEmpty(data.getSavePath())) {
            String packageName = appInfo.getPackageInfo().getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                if (appInfo.getAppId().equals(BaseApplication.getInstance().getEmmAppId())) {
                    // 专有APP版本
                    PublicStorage.getInstance().putInt(PublicPersistentKeys.UPDATE_EMM_VERSION_CODE, appInfo.getPackageInfo().getVersionCode());
                } else {
                    storeDataMap.put(packageName, data);
                }
                PackageUtil.installApk(BaseApplication.getInstance(), data.getSavePath());
            }
        }
    }

    public void setDownloadListener(DownloadListener2 downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * An empty path or a missing file does nothing; the delete itself runs on a new thread, and
     * its result is not checked.
     */
    public void deleteApkFile(String savePath) {
        if (!TextUtils.isEmpty(savePath)) {
            final File file = new File(savePath);
            if (file.exists()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        file.delete();
                    }
                }).start();
            }
        }
    }

    public void clearDownloadListener() {
        downloadListener = null;
    }

    public void clearInstallListener() {
        installListener = null;
    }

    private InstallReceiver.InstallListener installReceiverListener = new InstallReceiver.InstallListener() {
        @Override
        public void onPackageAdded(String packageName) {
            // While a screen listener is set, it gets the event and the map entry is left in
            // place, so a later broadcast with no listener can still process it.
            if (installListener == null) {
                StoreData data = storeDataMap.remove(packageName);
                if (data != null) {
                    AppInfo appInfo = data.getApp();
                    if (appInfo != null) {
                        int currentVersion = PackageUtil.getVersionCode(BaseApplication.getInstance(), packageName);
                        String currentSignatureMd5 = PackageUtil.getSignatureMd5(BaseApplication.getInstance(), packageName);
                        // 版本相等且签名一致才算下载成功
                        if (currentVersion == appInfo.getPackageInfo().getVersionCode() && currentSignatureMd5.equals(appInfo.getAppKey())) {
                            saveAppRecord(appInfo);
                            StoreDataManager.getInstance().checkAppUpdates();
                        }
                        // The APK is deleted whether or not the check passed, and since the entry
                        // is already removed, a repeated broadcast for this package does nothing.
                        deleteApkFile(data.getSavePath());
                    }
                }
            } else {
                installListener.onPackageAdded(packageName);
            }
        }

        @Override
        public void onPackageRemoved(String packageName) {

        }
    };

    private DownloadListener2 downloadCallback = new DownloadListener2() {
        @Override
        public void onProgress(int type, int progress, DownloadRequest request) {
            if (downloadListener != null) {
                downloadListener.onProgress(type, progress, request);
            }
        }

        @Override
        public void onFail(int error, DownloadRequest request) {
            // With no screen listener, error 257 shows the network error dialog, 258 the
            // permission dialog, and any other code a generic failure toast.
            if (downloadListener == null) {
                switch (error) {
                    case 257:
                        RequestErrorDialog.showNetworkError(null);
                        break;
                    case 258:
                        RequestErrorDialog.showPermissionError();
                        break;
                    default:
                        ToastUtil.showToastRes(BaseApplication.getInstance(),
                                R.string.market_store_download_fail);
                }
            } else {
                downloadListener.onFail(error, request);
            }
        }

        @Override
        public void onStart(DownloadRequest request) {
            if (downloadListener != null) {
                downloadListener.onStart(request);
            }
        }

        @Override
        public void onSuccess(DownloadRequest request) {
            // Default handling covers only requests that are StoreData; other request types finish
            // silently when no listener is set.
            if (downloadListener == null) {
                if (request != null && (request instanceof StoreData)) {
                    saveDownloadedData((StoreData) request);
                }
            } else {
                downloadListener.onSuccess(request);
            }
        }

        @Override
        public void onCancel(DownloadRequest request) {
            if (downloadListener != null) {
                downloadListener.onCancel(request);
            }
        }
    };

    /**
     * Reloads the appRecords field each time the DAO reports completion.
     */
    private DefaultListener appDaoListener = new DefaultListener() {

        @Override
        public void onComplete() {
            appRecords = appDao.findAll();
        }
    };

}
