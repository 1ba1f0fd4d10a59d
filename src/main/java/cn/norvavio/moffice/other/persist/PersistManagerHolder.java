/*
 * Lazily creates one AppPersistManager for the application context and loads it on the first
 * getManager call; later callers receive that same loaded manager.
 */
package cn.norvavio.moffice.other.persist;

import cn.norvavio.moffice.other.OfficeApplication;

/**设置持久管理器*/
public class PersistManagerHolder {
    private static AppPersistManager instance = null;

    public static AppPersistManager getManager() {
        if (instance == null) {
            instance = new AppPersistManager(OfficeApplication.getInstanceFromBase());
            instance.load();
        }
        return instance;
    }
}
