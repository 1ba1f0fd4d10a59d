/*
 * Holds one process-wide DbOperations backend, chosen when init is called: the encrypted path
 * pairs an EncryptedDbHelper with a password from KeyProvider, and the plain path wraps a
 * PlainDbHelper. init must run before getOperations, and each later init replaces the stored
 * backend, so callers that kept an older DbOperations go on using the previous database.
 */
package cn.norvavio.work.addressbook.database.db.addressbook.access;

import android.content.Context;

import cn.norvavio.work.addressbook.database.selection.KeyProvider;

public class DbManager {
    private static DbManager instance;

    private DbOperations operations;

    private DbManager() {
    }

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads from each building one.
     */
    public static DbManager getInstance() {
        if (instance == null) {
            synchronized (DbManager.class) {
                if (instance == null) {
                    instance = new DbManager();
                }
            }
        }

        return instance;
    }

    private DbOperations createEncryptedOperations(Context context, String schemaName) {
        EncryptedDbHelper helper = EncryptedDbHelper.getInstance(context, schemaName);
        String password = KeyProvider.getPassword(context);
        return new EncryptedDbOperations(helper, password);
    }

    private DbOperations createPlainOperations(Context context, String schemaName) {
        PlainDbHelper helper = PlainDbHelper.getInstance(context, schemaName);
        return new PlainDbOperations(helper);
    }

    private DbOperations createOperations(Context context, String schemaName, boolean  encrypt) {
        return encrypt ? createEncryptedOperations(context, schemaName): createPlainOperations(context, schemaName);
    }

    public void init(Context context, String schemaName, boolean encrypt) {
        operations = createOperations(context, schemaName, encrypt);
    }

    public DbOperations getOperations() {
        if (operations == null) {
            throw new IllegalStateException("db is not init");
        }
        return operations;
    }
}
