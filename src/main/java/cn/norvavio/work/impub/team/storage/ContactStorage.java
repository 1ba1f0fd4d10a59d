/*
 * Per-user persistent storage for contact data, shared as one lazily created instance.
 */
package cn.norvavio.work.impub.team.storage;

import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.datastorage.PersistentStorage;

public class ContactStorage extends PersistentStorage {
    private static final String DPISPATCH_PREFIX = "contact";

    private static ContactStorage instance;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized ContactStorage getInstance() {
        if (instance == null)
            instance = new ContactStorage();
        return instance;
    }

    /**
     * The prefs name is "contact" plus a user id: the live id when logged in, otherwise the cached
     * one, so user id 42 gives "contact42".
     */
    @Override
    public synchronized String getPrefsName() {
        String identifier;
        if (SessionHolder.isLoggedIn())
            identifier = SessionHolder.getUserId();
        else
            identifier = SessionHolder.getCachedUserId();
        return DPISPATCH_PREFIX + identifier;
    }

    @Override
    public synchronized String getEncryptKey() {
        return "ENCRYPT_KEY_PLACEHOLDER";
    }
}
