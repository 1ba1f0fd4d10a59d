/*
 * Holds the app's state flags, timestamps and counters in fields, filled from a SharedPreferences
 * file by load and written back by save. load first resets each value field to its default, then
 * overwrites it from the matching key, so a missing key keeps the default. load also keeps the
 * preferences object that save later edits, so save needs a prior load. The key strings are the
 * stored format, and renaming one leaves its stored value unread.
 */
package cn.norvavio.moffice.other.persist;

import android.content.SharedPreferences;

import cn.norvavio.moffice.other.VersionManager;

import java.util.Date;

public class AppStateStore {
    /**应用状态持久化*/
    private SharedPreferences preferences;

    /**友盟渠道*/
    private String umengChannel;
    /**微博名*/
    private String weiboName;
    /**帮助文件是否已初始化*/
    private boolean initHelpFile;
    /**删除帮助文件*/
    private boolean checkDeleteHelpFile;
    /**只显示第一次启动的信息*/
    private boolean showStartOnce;
    private boolean canHasStartPage;
    private long updateTime;
    private long checkBannerTime;
    private long checkOfficeToolTime;
    private long postLiveTime;
    private long appBootTime;

    private String postLiveRecompenseData;
    private long registerCheckTime;
    private long infoFetchTime;
    private long showNetWarningUpdateTime;
    private long startAppFirstTime;
    private boolean isAllowCollection;
    private boolean isAllowCollectionActivation;
    private int activationReportInstallCount;
    private boolean historyShouldShowLimitRecordCountDialog;
    private boolean historyShowLimitRecordCountDialog;
    private boolean historyShowLimitStarCountDialog;

    private long jpGooglePlayEvaluationTime;
    private boolean showJpGooglePlayEvaluation;

    private void resetDefaults() {
        umengChannel = null;
        weiboName = "@ExampleOfficeMobile";
        initHelpFile = false;
        checkDeleteHelpFile = false;
        showStartOnce = true;
        canHasStartPage = true;
        // new Date(0).getTime() is 0, so the time fields start at the epoch; startAppFirstTime
        // instead starts at the moment of this call.
        long zero = new Date(0).getTime();
        updateTime = zero;
        checkBannerTime = zero;
        checkOfficeToolTime = zero;
        postLiveTime = zero;
        appBootTime = zero;
        postLiveRecompenseData = "";
        registerCheckTime = zero;
        infoFetchTime = zero;
        showNetWarningUpdateTime = zero;
        startAppFirstTime = new Date().getTime();
        // Collection defaults to allowed unless VersionManager.isNoNetwork() is true; a stored
        // value replaces this default in load.
        isAllowCollection = !VersionManager.isNoNetwork();
        isAllowCollectionActivation = !VersionManager.isNoNetwork();
        activationReportInstallCount = 0;
        historyShouldShowLimitRecordCountDialog = false;
        historyShowLimitRecordCountDialog = false;
        historyShowLimitStarCountDialog = false;
        // 7*24*60*60*1000 = 604,800,000 ms, which fits in an int before it is added to the current
        // time.
        jpGooglePlayEvaluationTime = System.currentTimeMillis()+7*24*60*60*1000;  //默认Google评价1周后出现
        showJpGooglePlayEvaluation=true;
    }

    public void save() {
        // Edits take effect only on commit, which writes synchronously and blocks the calling
        // thread until the file is written.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("umengChannel", umengChannel);
        editor.putString("weiboName", weiboName);
        editor.putBoolean("initHelpFile", initHelpFile);
        editor.putBoolean("checkDeleteHelpFile", checkDeleteHelpFile);
        editor.putBoolean("showStartOnce", showStartOnce);
        editor.putBoolean("canHasStartPage", canHasStartPage);
        editor.putLong("updateTime", updateTime);
        editor.putLong("checkBannerTime", checkBannerTime);
        editor.putLong("checkOfficeToolTime", checkOfficeToolTime);
        editor.putLong("postLiveTime", postLiveTime);
        editor.putLong("appBootTime", appBootTime);
        editor.putString("postLiveRecompenseData", postLiveRecompenseData);
        editor.putLong("registerCheckTime", registerCheckTime);
        editor.putLong("infoFetchTime", infoFetchTime);
        editor.putLong("showNetWarningUpdateTime", showNetWarningUpdateTime);
        // Several keys differ from their field names (startAPPFirstTime,
        // isAllowCollection_activation, activation_reportInstall_count and the historyRecord
        // keys); load uses the same strings, so both sides must change together.
        editor.putLong("startAPPFirstTime", startAppFirstTime);
        editor.putBoolean("isAllowCollection", isAllowCollection);
        editor.putBoolean("isAllowCollection_activation", isAllowCollectionActivation);
        editor.putInt("activation_reportInstall_count", activationReportInstallCount);
        editor.putBoolean("historyRecordShouldShowLimitRecordCountDialog", historyShouldShowLimitRecordCountDialog);
        editor.putBoolean("historyRecordShowLimitRecordCountDialog", historyShowLimitRecordCountDialog);
        editor.putBoolean("historyRecordShowLimitStarCountDialog", historyShowLimitStarCountDialog);
        editor.commit();
    }

    public void load(SharedPreferences preferences) {
        // Resetting first makes a reload start from defaults rather than from the previous file's
        // values, and each get call below falls back to the field's default.
        resetDefaults();
        this.preferences = preferences;
        // getString returns the stored value or the given default, so an absent first key leaves
        // the field null.
        umengChannel = preferences.getString("umengChannel", umengChannel);
        weiboName = preferences.getString("weiboName", weiboName);
        initHelpFile = preferences.getBoolean("initHelpFile", initHelpFile);
        checkDeleteHelpFile = preferences.getBoolean("checkDeleteHelpFile",
                checkDeleteHelpFile);
        showStartOnce = preferences.getBoolean("showStartOnce", showStartOnce);
        canHasStartPage = preferences
                .getBoolean("canHasStartPage", canHasStartPage);
        updateTime = preferences.getLong("updateTime", updateTime);
        checkBannerTime = preferences.getLong("checkBannerTime",
                checkBannerTime);
        checkOfficeToolTime = preferences.getLong("checkOfficeToolTime",
                checkOfficeToolTime);
        postLiveTime = preferences.getLong("postLiveTime", postLiveTime);
        appBootTime = preferences.getLong("appBootTime", appBootTime);
        postLiveRecompenseData = preferences.getString("postLiveRecompenseData", postLiveRecompenseData);
        registerCheckTime = preferences.getLong("registerCheckTime", registerCheckTime);
        infoFetchTime = preferences.getLong("infoFetchTime", infoFetchTime);
        showNetWarningUpdateTime = preferences.getLong("showNetWarningUpdateTime", showNetWarningUpdateTime);

        isAllowCollection = preferences.getBoolean("isAllowCollection", isAllowCollection);
        isAllowCollectionActivation = preferences.getBoolean("isAllowCollection_activation", isAllowCollectionActivation);
        activationReportInstallCount = preferences.getInt("activation_reportInstall_count", activationReportInstallCount);
        // This key is read after the reset set the field to now, so a first-ever load keeps the
        // time of that load, and save then stores it.
        startAppFirstTime = preferences.getLong("startAPPFirstTime", startAppFirstTime);
        historyShouldShowLimitRecordCountDialog = preferences.getBoolean("historyRecordShouldShowLimitRecordCountDialog", historyShouldShowLimitRecordCountDialog);
        historyShowLimitRecordCountDialog = preferences.getBoolean("historyRecordShowLimitRecordCountDialog", historyShowLimitRecordCountDialog);
        historyShowLimitStarCountDialog = preferences.getBoolean("historyRecordShowLimitStarCountDialog", historyShowLimitStarCountDialog);
        jpGooglePlayEvaluationTime=preferences.getLong("jpGooglePlayUserEvaluation",jpGooglePlayEvaluationTime);
        showJpGooglePlayEvaluation=preferences.getBoolean("showJPGooglePlayUserEvaluation",showJpGooglePlayEvaluation);
    }

    public void setInitHelpFile(boolean isInitHelpFile) {
        this.initHelpFile = isInitHelpFile;
    }

    public boolean isInitHelpFile() {
        return initHelpFile;
    }
}
