/*
 * Stores and reads theme push data through PersistentsMgr. The bean list lives under a key built
 * from "wps_push_info" plus the given string. The version and last check time live under fixed
 * public keys, with separate version keys for the Chinese and the other variant.
 */
package cn.norvavio.moffice.other.common;

import cn.norvavio.moffice.main.common.PersistentPublicKeys;
import cn.norvavio.moffice.main.framework.datastorage.PersistentsMgr;

import java.util.ArrayList;

public class PushThemePersistence extends PushDownloadFetcher {

    @Override
    public ArrayList<PushBean> parseResponse(String responseStr) {
        // Nothing is parsed here: the string only picks the stored list, under the same key that
        // savePushBeans writes.
        return PersistentsMgr.getDefault().getObject(
                "wps_push_info".concat(responseStr), "theme_key");
    }

    @Override
    public void saveVersion(int version, boolean isChina) {
        PersistentPublicKeys publicKey = isChina ? PersistentPublicKeys.PUSH_THEME_CN
                : PersistentPublicKeys.PUSH_THEME_EN;
        PersistentsMgr.getDefault().putInt(publicKey, version);
    }

    @Override
    public void savePushBeans(ArrayList<PushBean> dataList, String responseStr) {
        PersistentsMgr.getDefault().putObject(
                "wps_push_info".concat(responseStr), "theme_key",
                dataList);

    }

    @Override
    public int getLocalVersion(boolean isChina) {
        PersistentPublicKeys publicKey = isChina ? PersistentPublicKeys.PUSH_THEME_CN
                : PersistentPublicKeys.PUSH_THEME_EN;
        // Returns 0 when no version has been saved for that variant.
        return PersistentsMgr.getDefault().getInt(publicKey, 0);

    }

    @Override
    public String getType2() {
        return "theme";
    }

    @Override
    public void saveLastCheckTime(long time) {
        PersistentPublicKeys publicKey = PersistentPublicKeys.PUSH_THEME_LAST_REQUEST_TIME;
        PersistentsMgr.getDefault().putLong(publicKey, time);

    }
}
