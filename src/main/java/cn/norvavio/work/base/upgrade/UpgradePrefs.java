/*
 * Static accessors that keep upgrade state across launches: last check time, raw upgrade JSON,
 * DownloadManager id, downloaded file path and a dialog-shown flag. UpgradeChecker, AppDownloader,
 * UpgradeReceiver and UpgradeManager share upgrade state through these keys.
 */
package cn.norvavio.work.base.upgrade;

import android.text.TextUtils;

import cn.norvavio.work.base.GsonUtil;
import cn.norvavio.work.base.datastorage.common.PublicPersistentKeys;
import cn.norvavio.work.base.datastorage.common.PublicStorage;
import cn.norvavio.work.base.upgrade.model.UpgradeInfo;

/**
 * Upgrade state kept in PublicStorage. The info and the path are written with putEncryptedString
 * and read back with getEncryptedString.
 */
public class UpgradePrefs {

    /**
     * Returns 0 when no check has been stored, which UpgradeManager.isLastCheckOnEarlierDay treats
     * as a different day.
     */
    public static long getLastUpgradeTime() {
        return PublicStorage.getInstance().getLong(
            PublicPersistentKeys.KEY_LAST_UPGRADE_TIME,
            0
        );
    }

    public static void setLastUpgradeTime(long time) {
        PublicStorage.getInstance().putLong(PublicPersistentKeys.KEY_LAST_UPGRADE_TIME, time);
    }

    public static void setUpgradeInfo(String info) {
        PublicStorage.getInstance().putEncryptedString(
            PublicPersistentKeys.KEY_UPGRADE_INFO, info);
    }

    public static void setDialogShown(boolean isShown) {
        PublicStorage.getInstance().putBoolean(
            PublicPersistentKeys.KEY_UPGRADE_DIALOG_SHOW, isShown);
    }

    /**
     * 0 means no pending download; UpgradeReceiver ignores completions while the id is 0 and
     * resets it to 0 after handling one.
     */
    public static long getDownloadId() {
        return PublicStorage.getInstance().getLong(
            PublicPersistentKeys.KEY_UPGRADE_DOWNLOAD_ID, 0);
    }

    public static void setDownloadId(long id) {
        PublicStorage.getInstance().putLong(PublicPersistentKeys.KEY_UPGRADE_DOWNLOAD_ID, id);
    }

    public static void setDownloadPath(String path) {
        PublicStorage.getInstance().putEncryptedString(
            PublicPersistentKeys.KEY_UPGRADE_DOWNLOAD_PATH, path);
    }

    /**
     * Parses the stored JSON on every call, returning null when nothing has been stored.
     */
    public static UpgradeInfo getUpgradeInfo() {
        UpgradeInfo upgradeInfo = null;
        String upgradeInfoString = PublicStorage.getInstance().getEncryptedString(
            PublicPersistentKeys.KEY_UPGRADE_INFO,
            ""
        );
        if (!TextUtils.isEmpty(upgradeInfoString)) {
            upgradeInfo = GsonUtil.fromJson(upgradeInfoString, UpgradeInfo.class);
        }

        return upgradeInfo;
    }

    public static String getDownloadPath() {
        return PublicStorage.getInstance().getEncryptedString(
            PublicPersistentKeys.KEY_UPGRADE_DOWNLOAD_PATH,
            ""
        );
    }

    /**
     * False until something stores true; UpgradeReceiver does so just before installing.
     */
    public static boolean isDialogShown() {
        return PublicStorage.getInstance().getBoolean(
            PublicPersistentKeys.KEY_UPGRADE_DIALOG_SHOW,
            false
        );
    }
}
