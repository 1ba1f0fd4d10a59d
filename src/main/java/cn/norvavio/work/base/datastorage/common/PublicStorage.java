/*
 * Singleton persistent store backed by the "public_default" preference set, with its own
 * encryption key.
 */
package cn.norvavio.work.base.datastorage.common;

import cn.norvavio.work.base.datastorage.PersistentStorage;

/**
 * data access when user not logged in
 */
public class PublicStorage extends PersistentStorage {
    private static PersistentStorage instance;

    /**
     * Created on the first call and reused on later calls. Unlike UserStorage, this method is not
     * synchronized.
     */
    public static PersistentStorage getInstance() {
        if(instance == null) {
            instance = new PublicStorage();
        }
        return instance;
    }

    @Override
    public String getPrefsName() {
        // Keeps this store's values separate from UserStorage, which uses "user".
        return "public_default";
    }

    @Override
    public String getEncryptKey() {
        return "PLACEHOLDER_KEY1";
    }
}
