/*
 * A single shared instance that reads and writes typed values in one SharedPreferences file, keyed
 * by StorageKey names. Named helpers for feature flags, company config, database-encryption flags,
 * the chat user limit and an app key are built on the generic putX/getX methods. Each generic
 * accessor calls initPrefs first, so prefs is set before any read or write. The getters recover
 * from a value stored under another type by deleting that key and returning the default.
 */
package cn.norvavio.work.base.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.datastorage.StorageKey;
import cn.norvavio.work.base.datastorage.common.PublicPersistentKeys;

/**
 * 基于SharedPreferences的统一管理，
 * 数据管理的键值为StorageKey，并使用PublicPersistentKeys作为纯公共键值定义
 */
public class PubPreferences {
    /**
     * Created lazily by getInstance on its first call and reused after that.
     */
    private static PubPreferences instance;
    /**
     * Reassigned by initPrefs at the start of each accessor, so it is not read before one of them
     * has run.
     */
    private SharedPreferences prefs;
    private int modeValue = Context.MODE_MULTI_PROCESS;
    /**
     * MODE_MULTI_PROCESS is requested only above SDK 10; older versions open the file with MODE_PRIVATE.
     */
    private int prefsMode = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ? modeValue : Context.MODE_PRIVATE;
    //默认保存的通讯录用户数量
    private static int DEFAULT_USER_MAX_COUNT = 3000;

    /**
     * Every named helper below goes through this instance, so all of them share one prefs file.
     */
    public static PubPreferences getInstance() {
        if (instance == null) {
            instance = new PubPreferences();
        }
        return instance;
    }

    /**
     * Stores the argument unchanged; isOrganiseVisible returns that stored value. The Yiqixie and
     * screenshot pairs follow the same pattern.
     */
    public void setOrganiseVisibility(boolean isGone) {
        getInstance().putBoolean(PublicPersistentKeys.ORGANISE_VISIBILITY, isGone);
    }

    public void setYiqixieVisibility(boolean isGone) {
        getInstance().putBoolean(PublicPersistentKeys.YIQIXIE_VISIBILITY, isGone);
    }

    public void setAllowScreenshot(boolean isGone) {
        getInstance().putBoolean(PublicPersistentKeys.ALLOW_SCREENSHOT, isGone);
    }

    /**
     * Returns true while the key has never been written or after removeKey has deleted it.
     */
    public boolean isOrganiseVisible() {
        return getInstance().getBoolean(PublicPersistentKeys.ORGANISE_VISIBILITY, true);
    }

    public boolean isYiqixieVisible() {
        return getInstance().getBoolean(PublicPersistentKeys.YIQIXIE_VISIBILITY, true);
    }

    public boolean isAllowScreenshot() {
        return getInstance().getBoolean(PublicPersistentKeys.ALLOW_SCREENSHOT, true);
    }

    /**
     * Protected, so a subclass can return another file name; initPrefs looks it up on every call.
     */
    protected String getPrefsName() {
        return "PubPersistent_base";
    }

    /**
     * 删除数据
     */
    public boolean removeKey(StorageKey key) {
        // commit writes synchronously and returns false if the write fails; that result is passed
        // back to the caller.
        initPrefs();
        Editor editor = prefs.edit();
        editor.remove(key.getKeyName());
        return editor.commit();
    }

    /**
     * 保存单个数据，包括int,boolean,String
     */
    public boolean putInt(StorageKey key, int value) {
        initPrefs();
        Editor editor = prefs.edit();
        editor.putInt(key.getKeyName(), value);
        return editor.commit();
    }

    public boolean putString(StorageKey key, String value) {
        initPrefs();
        Editor editor = prefs.edit();
        editor.putString(key.getKeyName(), value);
        return editor.commit();
    }

    public boolean putBoolean(StorageKey key, boolean value) {
        initPrefs();
        Editor editor = prefs.edit();
        editor.putBoolean(key.getKeyName(), value);
        return editor.commit();
    }

    /**
     * For example, if putBoolean(K, true) ran earlier, getInt(K, 5) throws ClassCastException
     * inside, deletes K and returns 5. Later calls then return 5 without any exception.
     */
    public int getInt(StorageKey key, int defaultValue) {
        initPrefs();
        int retval = defaultValue;
        try {
            retval = prefs.getInt(key.getKeyName(), defaultValue);
        } catch (ClassCastException cce) {
            removeKey(key);
            Log.w("SPPersistent", cce.getMessage(), cce);
        }
        return retval;
    }

    public String getString(StorageKey key, String defaultValue) {
        initPrefs();
        String retval = defaultValue;
        try {
            retval = prefs.getString(key.getKeyName(), defaultValue);
        } catch (ClassCastException cce) {
            removeKey(key);
            Log.w("SPPersistent", cce.getMessage(), cce);
        }
        return retval;
    }

    public boolean getBoolean(StorageKey key, boolean defaultValue) {
        initPrefs();
        boolean retval = defaultValue;
        try {
            retval = prefs.getBoolean(key.getKeyName(), defaultValue);
        } catch (ClassCastException cce) {
            removeKey(key);
            Log.w("SPPersistent", cce.getMessage(), cce);
        }
        return retval;
    }

    /**
     * Stored as given; getCompanyConfig returns "" when nothing is stored.
     */
    public void setCompanyConfig(String companyConfig) {
        getInstance().putString(PublicPersistentKeys.KEY_COMPANY_CONFIG, companyConfig);
    }

    public String getCompanyConfig() {
        return getInstance().getString(PublicPersistentKeys.KEY_COMPANY_CONFIG, "");
    }

    /**
     * Depends on BaseApplication.getInstance() to supply the Context that opens the file.
     */
    private void initPrefs() {
        prefs = BaseApplication.getInstance().getSharedPreferences(getPrefsName(), prefsMode);
    }
    /**
     * Stays false until setContactDbEncrypted writes true; no helper here writes false again.
     */
    public boolean isContactDbEncrypted() {
        return getInstance().getBoolean(PublicPersistentKeys.CONTACT_DB_IS_ENCRYPTED, false);
    }

    public void setContactDbEncrypted() {
        getInstance().putBoolean(PublicPersistentKeys.CONTACT_DB_IS_ENCRYPTED, true);
    }

    public boolean isSearchDbEncrypted() {
        return getInstance().getBoolean(PublicPersistentKeys.SEARCH_DB_IS_ENCRYPTED, false);
    }

    public void setSearchDbEncrypted() {
        getInstance().putBoolean(PublicPersistentKeys.SEARCH_DB_IS_ENCRYPTED, true);
    }

    /**
     * Zero is replaced by DEFAULT_USER_MAX_COUNT, so setChatUserMaxCount(0) stores 3000 and
     * setChatUserMaxCount(500) stores 500. Negative values are stored unchanged.
     */
    public static void setChatUserMaxCount(int mCount) {
        if (mCount == 0) {
            getInstance().putInt(PublicPersistentKeys.CHAT_USER_MAX_COUNT, DEFAULT_USER_MAX_COUNT);
        } else {
            getInstance().putInt(PublicPersistentKeys.CHAT_USER_MAX_COUNT, mCount);
        }
    }

    /**
     * A null or empty key is ignored, so the value stored earlier stays in place.
     */
    public static void setRongCloudAppKey(String appKey) {
        if (!TextUtils.isEmpty(appKey)) {
            getInstance().putString(PublicPersistentKeys.RONG_CLOUND_APP_KEY, appKey);
        }
    }

    /**
     * Returns 3000 when no count has been stored.
     */
    public static int getChatUserMaxCount() {
        return getInstance().getInt(PublicPersistentKeys.CHAT_USER_MAX_COUNT, DEFAULT_USER_MAX_COUNT);
    }

    public static String getRongCloudAppKey() {
        return getInstance().getString(PublicPersistentKeys.RONG_CLOUND_APP_KEY, "");
    }
}
