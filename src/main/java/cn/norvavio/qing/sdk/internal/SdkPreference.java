/*
 * Typed getters and setters over the private SharedPreferences file "qingsdk". Each instance opens
 * one editor in its constructor and reuses it, and every write commits before returning.
 * readRoamingEnabled can also write, seeding a per-base key from the global key on its first read.
 */
package cn.norvavio.qing.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

public class SdkPreference {

    private static final String PREFERENCE_NAME = "qingsdk";

    private SharedPreferences mPreferences;
    /**
     * Shared by all write methods of this instance; each put is committed at once, so no pending
     * edits carry over to the next write.
     */
    private SharedPreferences.Editor mEditor;

    public SdkPreference(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }

    public boolean readAllowRoamingListCache() {
        return mPreferences.getBoolean("allow_roaminglist_cache", true);
    }

    public boolean readAllowSyncUpload() {
        return mPreferences.getBoolean("allow_sync_upload", true);
    }

    public long readCacheLimitPerUser() {
        // -1 is returned when no limit was ever written.
        return mPreferences.getLong("cache_size_per_user", -1L);
    }

    public String readDeviceId() {
        return mPreferences.getString("device_id", null);
    }
    
    public boolean readIsForceLoginVersion(){
    	return mPreferences.getBoolean("is_force_login_version", false);
    }

    public boolean readRoamingEnabled(String baseId) {
        // Default when nothing is stored: roaming is on unless the force-login flag is set.
        boolean enable = !readIsForceLoginVersion();
        final String key = "enable_roaming_" + baseId;
        if (mPreferences.contains(key)) {
            return mPreferences.getBoolean(key, enable);
        } else {
            // On the first read for this baseId, the global enable_roaming value (or the default)
            // is copied into the per-base key, so later changes to the global key no longer affect
            // this baseId. Example: with force-login true and no keys stored, this returns false
            // and stores enable_roaming_<baseId>=false.
            boolean enableRoaming = mPreferences.getBoolean("enable_roaming", enable);
            writeRoamingEnabled(baseId, enableRoaming);
            return enableRoaming;
        }
    }

    public void writeAllowRoamingListCache(boolean enabled) {
        mEditor.putBoolean("allow_roaminglist_cache", enabled).commit();
    }

    public void writeAllowSyncUpload(boolean enabled) {
        mEditor.putBoolean("allow_sync_upload", enabled).commit();
    }

    public void writeCacheLimitPerUser(long size) {
        mEditor.putLong("cache_size_per_user", size).commit();
    }

    public void writeDeviceId(String deviceId) {
        mEditor.putString("device_id", deviceId).commit();
    }
    
    public void writeIsFroceLoginVersion(boolean isForceLoginVersion){
    	mEditor.putBoolean("is_force_login_version", isForceLoginVersion).commit();
    }

    public void writeRoamingEnabled(String baseId, boolean enable) {
        mEditor.putBoolean("enable_roaming_" + baseId, enable).commit();
    }
}
