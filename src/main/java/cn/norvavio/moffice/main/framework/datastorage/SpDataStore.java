package cn.norvavio.moffice.main.framework.datastorage;

/**
 * The shared-preferences side of the one office store, under its older name.
 */
public final class SpDataStore {

    private SpDataStore() {
    }

    public static PersistentsMgr getInstance() {
        return PersistentsMgr.getDefault();
    }
}
