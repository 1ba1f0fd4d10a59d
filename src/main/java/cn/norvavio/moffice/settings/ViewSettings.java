/*
 * Holds four view settings, loaded from and saved to SharedPreferences. load resets to defaults
 * (offline false, search 3, sort 0, template 0), then reads each key with that default as the
 * fallback and keeps the preferences for save. load must run before save, since save edits the
 * preferences load stored.
 */
package cn.norvavio.moffice.settings;

import android.content.SharedPreferences;

/**
 * View settings kept in shared preferences.
 */
public class ViewSettings {
	
    private SharedPreferences preferences;
    
	private boolean forceOffline;	//是否离线模式 默认 false
	private int searchFlag;
	private int sortFlag = 0;	//标示记录排序方式
	private int onlineTemplateSettingFlag; //表示打开在线模板开关，默认关闭
		
	private void reset() {
		forceOffline = false;
		searchFlag = 3;
		sortFlag = 0;
		onlineTemplateSettingFlag = 0;
	}

	public void save() {
		SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isForceOffline", forceOffline);
        editor.putInt("searchFlag", searchFlag);
        editor.putInt("sortFlag", sortFlag);
        editor.putInt("onlineTemplateSettingFlag", onlineTemplateSettingFlag);
        // commit writes synchronously on the calling thread.
        editor.commit();
	}
	
	public void load(SharedPreferences memo) {
		reset();
		this.preferences = memo;
		forceOffline = memo.getBoolean("isForceOffline", forceOffline);
		searchFlag = memo.getInt("searchFlag", searchFlag);
		sortFlag = memo.getInt("sortFlag", sortFlag);
		onlineTemplateSettingFlag = memo.getInt("onlineTemplateSettingFlag", onlineTemplateSettingFlag);
	}

}
