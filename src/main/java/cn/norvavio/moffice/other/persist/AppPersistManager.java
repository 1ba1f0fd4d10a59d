/*
 * Owns two stores backed by SharedPreferences, view settings and app state, loading each from its
 * own preference file and saving both together. load must run before save, because
 * AppStateStore.save writes through the preferences object that load gives it.
 */
package cn.norvavio.moffice.other.persist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import cn.norvavio.moffice.settings.ViewSettings;

/**持久设置管理器*/
public class AppPersistManager {
    private Context context;
    /**持久对象*/
    public ViewSettings persist;
    /**应用状态*/
    public AppStateStore appState;

    /**构造*/
    public AppPersistManager(Context context) {
        this.context = context;
        persist = new ViewSettings();
        appState = new AppStateStore();
    }

    /**加载文件*/
    public void load() {
        // Above API level 8, the files open with MODE_MULTI_PROCESS so that each
        // getSharedPreferences call rereads values written by other processes; otherwise they open
        // with MODE_PRIVATE.
        int permission  = Build.VERSION.SDK_INT > 8 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
        SharedPreferences preferences = context.getSharedPreferences(
                "application_persist", permission);
        persist.load(preferences);
        SharedPreferences appStatePreferences = context.getSharedPreferences(
                "application_appstate", permission);
        appState.load(appStatePreferences);
    }

    /**设置文档是否初始化*/
    public void setInitHelpFile(boolean init){
        appState.setInitHelpFile(init);
    }

    /**是否初始化文档*/
    public boolean isInitHelpFile(){
        return appState.isInitHelpFile();
    }

    /**保存状态*/
    public void save() {
        persist.save();
        appState.save();
    }
}
