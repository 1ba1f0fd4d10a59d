/*
 * Lazily created singleton storage whose preferences file is per user: its name joins a fixed
 * prefix with the logged-in user id, or with the cached user id when logged out.
 */
package cn.norvavio.work.impub.common.persistent;

import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.datastorage.PersistentStorage;

public class PersistentStore extends PersistentStorage {

    private static PersistentStore instance;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized PersistentStore getInstance() {
        if (instance == null) {
            instance = new PersistentStore();
        }
        return instance;
    }

    @Override
    public synchronized String getPrefsName() {
        // The name is computed on each call, so the file in use follows the session state.
        return "im_pub" + (SessionHolder.isLoggedIn() ? SessionHolder.getUserId()
                        : SessionHolder.getCachedUserId());
    }

    @Override
    public synchronized String getEncryptKey() {
        return "STORAGE_KEY_HERE";
    }
}
