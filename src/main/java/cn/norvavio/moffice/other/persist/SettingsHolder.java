/*
 * Lazily creates one shared PersistSettings for the application context on the first getSettings
 * call and returns it thereafter.
 */
package cn.norvavio.moffice.other.persist;

import cn.norvavio.moffice.other.OfficeApplication;

/**设置持久器*/
public class SettingsHolder {
    private static PersistSettings instance;
    public static PersistSettings getSettings() {
        if (instance == null) {
            instance = new PersistSettings(OfficeApplication.getInstanceFromBase());
        }
        return instance;
    }
}
