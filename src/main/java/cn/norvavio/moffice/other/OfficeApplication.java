/*
 * Application object holding process-wide services: it supplies a single instance even when the
 * system has not created one, and in onCreate sets up version, environment, storage paths, the
 * file-type registry and three broadcast receivers. Activities call onActivityResume,
 * onActivityPause, onActivityExit and pauseTasks to restart, re-check or stop the receivers and
 * refresh language settings. It also produces the device id, the channel and the full version
 * string, which DexLoader uses as the key for its persisted load state.
 */
package cn.norvavio.moffice.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;

import cn.norvavio.moffice.main.common.progress.TransitionDialogs;
import cn.norvavio.moffice.other.async.LooperThread;
import cn.norvavio.moffice.other.bean.LabelRecord;
import cn.norvavio.moffice.other.common.ServerParamsLoader;
import cn.norvavio.moffice.other.persist.SettingsHolder;
import cn.norvavio.moffice.other.receiver.ConfigurationReceiver;
import cn.norvavio.moffice.other.receiver.NetworkReceiver;
import cn.norvavio.moffice.other.receiver.StorageStateReceiver;
import cn.norvavio.moffice.other.util.BroadcastHelper;
import cn.norvavio.moffice.other.util.OpenManager;
import cn.norvavio.moffice.other.util.PermissionUtil;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.moffice.res.R;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.Md5Utils;
import cn.norvavio.work.base.stats.EventTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OfficeApplication extends Application {

    /**
     * Set in onCreate, whether the system or one of the getInstance methods created the object.
     */
    private static OfficeApplication sInstance = null;

    private int mForegroundState = 0; //0 ,background,  1,foreground
    private Define define;
    private PathSettings storage;
    private StoragePaths updater;
    /**
     * Started in initComponents and on every resume, stopped in onActivityExit and disabled by
     * pauseTasks.
     */
    private ConfigurationReceiver cacheOne;
    private NetworkReceiver cacheTwo;
    private StorageStateReceiver cacheThree;
    private FileTypeRegistry fileTypes;
    private FileIconResolver appManager;
    private String channel;
    /**
     * Filled as a side effect of getFullVersion and null until that has run.
     */
    private String versionName;
    private boolean storageError;

    /**
     * Builds an instance by hand when none exists: attachBaseContext gives it the passed context
     * and onCreate runs the full setup; with a null context and no instance it returns null.
     */
    public static synchronized OfficeApplication getInstance(Context context) {
        if (sInstance == null && context != null) {
            synchronized (OfficeApplication.class) {
                if (sInstance == null) {
                    sInstance = new OfficeApplication();
                    sInstance.attachBaseContext(context);
                    sInstance.onCreate();
                }
            }
        }
        return sInstance;
    }

    /**
     * Same lazy creation with BaseApplication's instance as the context; returns null when neither
     * instance exists.
     */
    public static OfficeApplication getInstanceFromBase() {
        if (sInstance == null && BaseApplication.getInstance() != null) {
            synchronized (OfficeApplication.class) {
                if (sInstance == null) {
                    sInstance = new OfficeApplication();
                    sInstance.attachBaseContext(BaseApplication.getInstance());
                    sInstance.onCreate();
                }
            }
        }
        return sInstance;
    }

    /**
     * Counts as available only when external storage is mounted and its root directory is readable
     * and writable.
     */
    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())
                && FileUtil.isFileReadWritable(Environment
                .getExternalStorageDirectory().getAbsolutePath());
    }

    private void initComponents() {
        VersionManager.create(getCustomDefine());
        // The office views look their resources up through the environment's resolver.
        AppEnvironment.init(this);
        // Sets versionName, which the plugin loader compares when it is first loaded.
        getFullVersion();
        EnvConfig.setFontDir(Define.langCode);
        EnvConfig.setLanguage(Define.uiLanguage);
        EnvConfig.setAdaptive(VersionManager.isSupported());
        storage = new PathSettings();
        updater = new StoragePaths(this);
        updater.initPaths();
        fileTypes = new FileTypeRegistry(this);
        // Permission setup runs only in the main process, while the reset below runs in every
        // process that gets here.
        if (OfficeProcessManager.isMainProcess()) {
            PermissionUtil.init(this);
        }
        StatusBarHelper.init(OfficeApplication.this);
        PermissionUtil.reset();

        cacheOne = new ConfigurationReceiver(this);
        cacheTwo = new NetworkReceiver(this);
        cacheThree = new StorageStateReceiver(this);
        // Each receiver listens from now on; onActivityResume starts them again later.
        cacheOne.startWatching();
        cacheTwo.startWatching();
        cacheThree.startWatching();
        if (VersionManager.getInstance().isAmazon()) {
            ToastUtil.init(this);
        }
        // Server parameters load on LooperThread, so onCreate returns without waiting for them.
        LooperThread.execute(new Runnable() {
            @Override
            public void run() {
                ServerParamsLoader.load();
            }
        });
    }

    /**
     * With no ANDROID_ID the id is "aaa" followed by StringUtils.randomDigits(29); one specific
     * ANDROID_ID value gets a random id starting with "bbb"; any other value is replaced by its
     * MD5 digest. Saving it in settings lets getDeviceIdentifier return the same id later instead
     * of drawing new random digits.
     */
    private String resolveDeviceId() {
        String deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (deviceId == null || deviceId.length() == 0) {
            deviceId = "aaa" + StringUtils.randomDigits(29);
        } else {
            if (deviceId.equals("9774d56d682e549c")) {
                deviceId = "bbb" + StringUtils.randomDigits(29);
            } else {
                deviceId = Md5Utils.md5OfString(deviceId);
            }
        }
        SettingsHolder.getSettings().setDeviceId(deviceId);
        return deviceId;
    }

    /**
     * The checks run in this order and the first hit wins: "a.csv" gives ET, "notes.txt" gives
     * WRITER through isDocumentFile, and "page.html" or "x.zip" match nothing and keep the WRITER
     * default.
     */
    public LabelRecord.ActivityType getActivityTypeForPath(String filePath) {
        LabelRecord.ActivityType type = LabelRecord.ActivityType.WRITER;
        if (fileTypes.isDocumentFile(filePath)) {
            type = LabelRecord.ActivityType.WRITER;
        } else if (fileTypes.isSpreadsheetFile(filePath)) {
            type = LabelRecord.ActivityType.ET;
        } else if (fileTypes.isPresentationFile(filePath)) {
            type = LabelRecord.ActivityType.PPT;
        } else if (fileTypes.isPdfFile(filePath)) {
            type = LabelRecord.ActivityType.PDF;
        }
        return type;
    }

    /**
     * Called on every resume, so the current public_app_language string reaches EnvConfig each
     * time; the secondary font folder is always "default".
     */
    public void initDefine() {
        define = new Define(getDeviceIdentifier(), getCustomDefine());
        define.setLanguage(getString(R.string.public_app_language));
        EnvConfig.setLanguage(Define.uiLanguage);
        EnvConfig.setFontDir(Define.langCode);
        EnvConfig.setSecondaryFontDir("default");
    }

    public void setForegroundState(int state) {
        mForegroundState = state;
    }

    public void onActivityResume(Activity activity) {
        if (VersionManager.getInstance().isSubscriptionAvailable()) {
        }
        initDefine();
        BroadcastHelper.onResume();
        // The receivers that pauseTasks paused or onActivityExit released listen again.
        cacheOne.startWatching();
        cacheTwo.startWatching();
        cacheThree.startWatching();
    }

    public void updateIfNeeded(boolean isResume) {
        // With isResume true the paths are always set up again; onActivityPause passes false, so
        // then only a missing cache triggers it.
        if (isResume || updater.isCacheMissing()) {
            updater.initPaths();
        }
    }

    public String getDeviceIdentifier() {
        String deviceId = SettingsHolder.getSettings().getDeviceId();
        // resolveDeviceId runs only while settings hold no id.
        if (deviceId == null) {
            deviceId = resolveDeviceId();
        }
        return deviceId;
    }

    /**
     * Stops the three receivers. In a secondary process with roaming logged in and switched on, a
     * pdf, presentation, spreadsheet or writer process also broadcasts the stop-all action; the
     * roaming implementation is cleared on both branches.
     */
    public void onActivityExit(Activity activity) {
        OpenManager.getInstance().handleClose(activity);
        CustomDialog2.dismissAll();
        cacheThree.stopWatching();
        cacheOne.stopWatching();
        cacheTwo.stopWatching();
        if (!OfficeProcessManager.isMainProcess() && RoamingManager.isLoggedIn() && RoamingManager.isRoamingOn()) {
            if (OfficeProcessManager.isPdfReaderProcess()
                    || OfficeProcessManager.isPresentationOrAutoTest()
                    || OfficeProcessManager.isSpreadsheetOrSsService()
                    || OfficeProcessManager.isWriterProcess()) {

                BroadcastHelper.send("cn.norvavio.moffice.stop.all.process");
            }
            RoamingManager.clearRoamingImpl();
        } else {
            RoamingManager.clearRoamingImpl();
        }
    }

    public void exitApp(boolean differentVM) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (differentVM && am != null) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            if (appProcesses != null) {
                for (int i = 0; i < appProcesses.size(); i++) {
                    if (!getPackageName().equals(appProcesses.get(i).processName)
                            && appProcesses.get(i).processName.startsWith(getPackageName())) {
                    }
                }
            }
        }
        // The exit is recorded for this process id before System.exit(0) ends the VM, after which
        // nothing in this method runs.
        EventTracker.onExit(android.os.Process.myPid());
        System.exit(0);
    }

    public void onActivityPause(Activity activity) {
        // From a pause the paths are set up again only when the cache is missing; any open
        // transition dialog is dismissed.
        updateIfNeeded(false);
        TransitionDialogs.dismissCurrent();
    }

    public boolean isForeground() {
        return mForegroundState == 1;
    }

    /**
     * Reads the CHANNEL meta-data once and caches it. A missing key is cached as the string "null"
     * through String.valueOf, while an exception, such as absent meta-data, returns "" and leaves
     * the cache empty so the next call tries again.
     */
    public String getChannel() {
        String str = "";
        try {
            if (this.channel == null || StringUtils.isBlank(this.channel)) {
                ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                        PackageManager.GET_META_DATA);
                this.channel = String.valueOf(appInfo.metaData.get("CHANNEL"));
            }
            str = this.channel;
        } catch (Exception e) {
        }
        return str;
    }

    public String getCustomDefine() {
        // VersionManager.create and Define both receive this null.
        return null;
    }

    public PathSettings getStorage() {
        // Lazily builds the path settings and makes sure StoragePaths exists with its paths set
        // up.
        if (storage == null) {
            storage = new PathSettings();
            getUpdater();
        }
        return storage;
    }

    public boolean isChineseChannel() {
        // True for channels such as "cn01"; the empty string from a failed lookup gives false.
        return getChannel().startsWith("cn");
    }

    public StoragePaths getUpdater() {
        if (updater == null) {
            updater = new StoragePaths(this);
            updater.initPaths();
        }
        return updater;
    }

    /**
     * Keeps mounted volumes other than internal storage, each ending in a separator. A path is
     * dropped when it lies under the internal path, is "/mnt/usb/", cannot be read, or, on API
     * level 18 only, reports no free bytes. Returns null when the volume list is null and an empty
     * list when nothing passes.
     */
    public List<String> getStoragePaths() {
        ArrayList<String> result = null;
        ArrayList<String> mountPaths = StoragePathsUtil.getVolumePaths(this);
        if (mountPaths != null) {
            result = new ArrayList<String>();
            int size = mountPaths.size();
            for (int i = 0; i < size; i++) {
                String mountPath = mountPaths.get(i);
                // Adding the separator first turns "/storage/sdcard1" into "/storage/sdcard1/" and
                // makes "/mnt/usb" compare equal to "/mnt/usb/" below.
                if (!mountPath.endsWith(File.separator)) {
                    mountPath += File.separator;
                }
                if (((storage.getInternalPath() != null
                        && !mountPath.startsWith(storage.getInternalPath()))
                        || storage.getInternalPath() == null)
                        && !mountPath.equals("/mnt/usb/")
                        && FileUtil.isFileReadable(mountPath)
                        && (Build.VERSION.SDK_INT != 18
                        || StorageSizeUtil.getAvailableBytes(mountPath) > 0L)) {
                    result.add(mountPath);
                }
            }
        }
        return result;
    }

    public String getUsbPath() {
        // The USB mount path is returned only when it is exactly "/mnt/usb/"; any other value
        // gives null.
        if ("/mnt/usb/".equals(storage.getUsbMountPath())) {
            return storage.getUsbMountPath();
        }
        return null;
    }

    /**
     * Raised when the office folder on external storage could not be made.
     */
    public void setStorageError(boolean storageError) {
        this.storageError = storageError;
    }

    public FileTypeRegistry getFileTypeRegistry() {
        // Null in the crash process, where onCreate skips initComponents and the registry is never
        // built.
        if (fileTypes != null) {
            return fileTypes;
        }
        return null;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public String getFullVersion() {
        // Also stores versionName. Version "10.2", svn "345" and channel "cn01" give
        // "10.2.345-cn01"; DexLoader compares this string, so a new version or channel makes every
        // dex count as not loaded.
        this.versionName = getString(R.string.app_version);
        String version = getString(R.string.app_svn);
        String channel = getChannel();
        return String.format("%s.%s-%s", new Object[]{this.versionName, version, channel});
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate so code reached during setup finds this object through
        // getInstanceFromBase instead of creating a second one.
        sInstance = this;
        super.onCreate();

        // The crash process skips all component setup.
        if (!OfficeProcessManager.isCrashProcess()) {
            initComponents();
        }
    }

    @SuppressLint("NewApi")
    public void enableStrictMode() {
        // The policy covers the calling thread and detects network access only.
        if (Build.VERSION.SDK_INT >= 9) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectNetwork()   // or .detectAll() for all detectable problems
                    .build());
        }
    }

    public void pauseTasks() {
        // The receivers stay disabled until onActivityResume starts them again.
        cacheThree.disable();
        cacheOne.disable();
        cacheTwo.disable();
    }

    public FileIconResolver getAppManager() {
        // Built and initialized on first use.
        if (appManager == null) {
            appManager = new FileIconResolver();
            appManager.init(this);
        }
        return appManager;
    }
}
