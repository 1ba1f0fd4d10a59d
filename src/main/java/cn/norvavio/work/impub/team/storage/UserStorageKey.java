/*
 * Builds storage keys scoped to the current session's user.
 */
package cn.norvavio.work.impub.team.storage;

import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.datastorage.StorageKey;

public class UserStorageKey implements StorageKey {

    private String suffix;

    public UserStorageKey(String suffix) {
        this.suffix = suffix;
    }

    /**
     * The user id is read on every call, so user 42 with suffix "have_local" gets "42have_local",
     * and a later user gets a different key.
     */
    @Override
    public String getKeyName() {
        return SessionHolder.getState().getSession().userid + suffix;
    }
}
