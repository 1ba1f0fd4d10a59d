/*
 * Holds the SDK-wide settings in one instance created when the class loads. App identity, login
 * server, locale, cache root, debug flag and log level are kept in fields and are lost with the
 * instance. Cache limit, forced-login version, sync upload and roaming flags are read and written
 * through a new SdkPreference built from QingSdk.getSdkContext() on every call, so those methods
 * need the SDK context to be set first. Enabling or disabling sync upload also posts a
 * SyncConfigChangeEvent, and setLogger passes the logger straight to QingLog.
 */
package cn.norvavio.qing.sdk;

import android.content.Context;

import cn.norvavio.qing.sdk.event.EventBus;
import cn.norvavio.qing.sdk.event.events.SyncConfigChangeEvent;
import cn.norvavio.qing.sdk.internal.SdkPreference;
import cn.norvavio.qing.sdk.log.Logger;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.ext.IApiResponsePreListener;

import java.util.Locale;

public class Config {

    private volatile String mAppName;
    private volatile String mAppVersion;
    private volatile String mAppChannel;
    private volatile String mLoginServer;
    private volatile IApiResponsePreListener mGlobalApiResponsePreListener;
    private volatile Locale mLocale;
    private volatile String mFileCacheRoot;

    /**
     * Defaults are debug mode off and log level Logger.VERBOSE.
     */
    private Config() {
        mIsDebugMode = false;
        mLogLevel = Logger.VERBOSE;
    }

    private volatile boolean mIsDebugMode;
    private int mLogLevel;

    /**
     * Created eagerly, so getInstance never returns null and needs no locking.
     */
    private static Config instance = new Config();

    public static Config getInstance() {
        return instance;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public String getAppChannel() {
        return mAppChannel;
    }

    public void setAppChannel(String appChannel) {
        mAppChannel = appChannel;
    }

    public String getLoginServer() {
        return mLoginServer;
    }

    public void setLoginServer(String loginServer) {
        mLoginServer = loginServer;
    }

    public IApiResponsePreListener getGlobalApiResponsePreListener() {
        return mGlobalApiResponsePreListener;
    }

    public void setGlobalApiResponsePreListener(IApiResponsePreListener globalApiResponsePreListener) {
        mGlobalApiResponsePreListener = globalApiResponsePreListener;
    }

    /**
     * Fixed at 100 and not configurable.
     */
    public int getSupportFileNameLengthLimit() {
        return 100;
    }

    public long getSupportFileSizeLimit() {
        // Evaluates to 100 * 1024 * 1024 = 104,857,600 bytes; the L suffix makes the final
        // multiplication use long.
        return 100 * 1024 * 1024L;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public void setLocale(Locale locale) {
        this.mLocale = locale;
    }

    public boolean isDebugMode() {
        return mIsDebugMode;
    }

    public void setDebugMode(boolean isDebugMode) {
        this.mIsDebugMode = isDebugMode;
    }

    public int getLogLevel() {
        return mLogLevel;
    }

    public void setLogLevel(int debugLevel) {
        this.mLogLevel = debugLevel;
    }

    /**
     * Config keeps no reference; the logger is stored only by QingLog.
     */
    public void setLogger(Logger logger) {
        QingLog.setLogger(logger);
    }

    public String getFileCacheRoot() {
        return mFileCacheRoot;
    }

    public void setFileCacheRoot(String fileCacheRoot) {
        this.mFileCacheRoot = fileCacheRoot;
    }

    /**
     * The limit is stored through SdkPreference rather than in a field, so getCacheLimitPerUser
     * reads it back from there.
     */
    public void setCacheLimitPerUser(long limit) {
        Context context = QingSdk.getSdkContext();
        SdkPreference preference = new SdkPreference(context);
        preference.writeCacheLimitPerUser(limit);
    }

    public long getCacheLimitPerUser() {
        Context context = QingSdk.getSdkContext();
        SdkPreference preference = new SdkPreference(context);
        return preference.readCacheLimitPerUser();
    }

    public void setIsForceLoginVersion(boolean isForceLoginVersion) {
        Context context = QingSdk.getSdkContext();
        SdkPreference preference = new SdkPreference(context);
        preference.writeIsFroceLoginVersion(isForceLoginVersion);
    }

    public boolean isAllowSyncUpload() {
        return new SdkPreference(QingSdk.getSdkContext()).readAllowSyncUpload();
    }

    /**
     * The preference is written before the event is posted, so a listener that calls
     * isAllowSyncUpload sees the new value.
     */
    public void allowSyncUpload(boolean allow) {
        new SdkPreference(QingSdk.getSdkContext()).writeAllowSyncUpload(allow);
        EventBus.getInstance().post(
                new SyncConfigChangeEvent(SyncConfigChangeEvent.OPTION_SYNC_UPLOAD, allow));
    }

    /**
     * Synchronized on this Config, so concurrent writes are serialized; isRoamingEnabled reads
     * without locking.
     */
    public synchronized void setRoamingEnabled(String key, boolean enable) {
        new SdkPreference(QingSdk.getSdkContext()).writeRoamingEnabled(key, enable);
    }

    public boolean isRoamingEnabled(String key) {
        return new SdkPreference(QingSdk.getSdkContext()).readRoamingEnabled(key);
    }
}
