/*
 * Singleton persistent store for user-specific data, backed by the "user" preference set, with its
 * own encryption key.
 */
package cn.norvavio.work.base.datastorage.common;

import cn.norvavio.work.base.datastorage.PersistentStorage;

/**
 * data access that specified with user data
 */
public class UserStorage extends PersistentStorage {
    private static UserStorage instance;

    /**
     * Synchronized, so concurrent first calls create a single shared instance.
     */
    public static synchronized UserStorage getInstance() {
        if(UserStorage.instance == null) {
            UserStorage.instance = new UserStorage();
        }
        return UserStorage.instance;
    }

    @Override
    public synchronized String getPrefsName() {
        // Must stay distinct from PublicStorage's "public_default" so the two stores do not
        // overwrite each other's values.
        return "user";
    }

    @Override
    public synchronized String getEncryptKey() {
        return "PLACEHOLDER_KEY2";
    }
}
