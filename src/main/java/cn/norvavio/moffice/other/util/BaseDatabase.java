/*
 * Wraps an SQLite database so that every insert, update, delete and query opens it, takes a shared
 * lock, does its work and then closes it and releases the lock. open() and close() always run as a
 * pair around each operation, and query() hands the second half of that pair to the ManagedCursor
 * it returns. Schema work is passed to the subclass through onCreate2, onUpgrade2 and onOpen2,
 * which both helper classes call. Opening is retried on failure, and after repeated failures the
 * file is deleted and rebuilt.
 */
package cn.norvavio.moffice.other.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.StringUtils;
import cn.norvavio.moffice.util.LogUtil;

import java.util.concurrent.locks.ReentrantLock;

public abstract class BaseDatabase {

    private static final String TAG = null;

    private SQLiteDatabase database;
    private OpenHelper openHelper;
    private EncryptedDatabaseHelper encryptedHelper;
    private Context context;
    /**
     * Acquired in open and released in close, so only one operation at a time holds the database.
     * A ReentrantLock must be released by the thread that took it.
     */
    private ReentrantLock lock;
    /**
     * Set only after a handle has been obtained; close() clears it.
     */
    private boolean opened = false;
    private boolean encrypted;
    public BaseDatabase(Context context, String name, int version) {
        initHelpers(context, name, version, false);
    }



    private void open() {
        openWithRetry(0);
    }

    /**
     * Each attempt takes the lock. A failed attempt releases it before calling itself again, so
     * the lock is held once, not once per retry. For example, the first failure makes the count 1
     * and the eleventh makes it 11, which is greater than 10 and leads to the fallback.
     */
    private void openWithRetry(int retriedTimes) {

            try {
                lock();
                if (encrypted) {
                    database = encryptedHelper.openDatabase
                            (
                                    OfficeApplication.isSdCardAvailable(),
                                    OfficeApplication.getInstanceFromBase().getStorage().getDatabasePassword()
                            );
                } else {
                    database = openHelper.getWritableDatabase();
                }
                opened = true;
            } catch (Exception e) {
                // getWritableDatabase() MUST be success or exception.....
                if (!opened || database == null) {
                    retriedTimes++;
                    if (retriedTimes > 10) {
                        retriedTimes = 0;
                        try {
                            // Fallback after more than 10 failed attempts: get a readable handle
                            // and rebuild the schema on it.
                            database = openHelper.getReadableDatabase();
                        } catch (Exception e2) {
                            LogUtil.logErrorWithThrowable(TAG, "doOpen getReadableDatabase error:", e2);
                            return;
                        }
                        if (database != null) {
                            // Deletes the database file and runs onCreate2 again; the lock is
                            // still held for the caller's close().
                            openHelper.recreate(database);
                            opened = true;
                            return;
                        }
                    }

                    // Released here because the recursive call locks again at its start.
                    unlock();
                    openWithRetry(retriedTimes);
                }
            }
    }

    private void initHelpers(Context context, String name, int version, boolean isEncrypted) {
        this.context = context;
        openHelper = new OpenHelper(context, name, null, version);
        encryptedHelper = new LockedDatabase(context, name, null, version, OfficeApplication.getInstanceFromBase().getStorage().getDatabasePassword());
        lock = new ReentrantLock();
        this.encrypted = isEncrypted;
    }


    /**
     * Runs in every operation's finally block, or from ManagedCursor.release(), and always
     * releases the lock taken in open().
     */
    private void close() {
        opened = false;
        if (database != null) {
            database.close();
            database = null;
        }

        unlock();
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or Long.MIN_VALUE when an exception is
     * thrown before a result is assigned. The insert runs inside a transaction, which commits only
     * if setTransactionSuccessful is reached.
     */
    protected long insert(String table, ContentValues args) {
        long result = Long.MIN_VALUE;
            try {
                open();
                database.beginTransaction();

                result = database.insert(table, getTableName(), args);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtil.logWarnWithThrowable(TAG, "delete error:", e);
            } finally {
                // Checked because open() or beginTransaction may have failed, leaving no
                // transaction to end.
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
                close();
            }
            return result;
    }

    /**
     * Returns true only if at least one row changed. Zero matched rows and an error both give
     * false. The where clause is used as written, with no bound arguments.
     */
    protected boolean update(String table, ContentValues args, String where) {
        boolean result = false;
        try {
            open();
            int count = database.update(table, args, where, null);
            if (count > 0) {
                result = true;
            }

        } catch (Exception e) {
            result = false;
            LogUtil.logWarnWithThrowable(TAG, "update error:", e);
        } finally {
            close();
        }
        return result;
    }

    /**
     * Same result rule as update: true only when one or more rows were removed.
     */
    protected boolean delete(String table, String where) {
        boolean result = false;
        try {
            open();
            int count = database.delete(table, where, null);
            if (count > 0) {
                result = true;
            }

        } catch (Exception e) {
            result = false;
            LogUtil.logWarnWithThrowable(TAG, "delete error:", e);
        } finally {
            close();
        }
        return result;
    }

    /**
     * A cursor wrapper that closes database when released.
     */
    public static class ManagedCursor {
        private final BaseDatabase owner;
        public final Cursor cursor;

        public ManagedCursor(Cursor cursor, BaseDatabase database) {
            this.cursor = cursor;
            this.owner = database;
        }

        /**
         * Must be called exactly once, on the thread that called query(), because it closes the
         * database and releases the lock that query() left held.
         */
        public void release() {
            this.cursor.deactivate();
            this.cursor.close();
            this.owner.close();
        }
    }


    /**
     * Leaves the database open and locked until the caller releases the returned ManagedCursor.
     */
    protected ManagedCursor query(String table,
                                  String[] columns,
                                  String selection,
                                  String orderBy,
                                  String limit) {
        open();
        try {
            Cursor cursor = database.query(table, columns, selection, null, null, null, orderBy, limit);
            return new ManagedCursor(cursor, this);
        } catch (RuntimeException e) {
            // Closes on failure so the lock is not left held when no cursor is handed back.
            close();
            throw e;
        }
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the column is absent. getInt and
     * getLong below behave the same way.
     */
    public String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }


    public int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    public long getLong(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    protected String getTableName() {
        return "";
    }

    private class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Takes the bare file name from the handle's path, deletes that database through the
         * Context, and rebuilds the schema only if the deletion succeeded.
         */
        public void recreate(SQLiteDatabase db) {
            String fileName = StringUtils.getFileName(db.getPath());
            if (context != null && context.deleteDatabase(fileName)) {
                onCreate(db);
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            BaseDatabase.this.onCreate2(db);
        }


        /**
         * A downgrade first stamps the new version, then wipes and rebuilds the database instead
         * of migrating it.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.setVersion(newVersion);
            recreate(db);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            BaseDatabase.this.onOpen2(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            BaseDatabase.this.onUpgrade2(db, oldVersion, newVersion);
        }
    }


    /**
     * Calls the same subclass hooks as OpenHelper, but inside lock/unlock. This works even when
     * open() already holds the lock, because the lock is reentrant.
     */
    private class LockedDatabase extends EncryptedDatabaseHelper {

        public LockedDatabase(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version, String password) {
            super(context, name, cursorFactory, version, password);
        }

        @Override
        public void onCreate3(SQLiteDatabase db) {
            lock();
            onCreate2(db);

            unlock();
        }

        @Override
        public void onUpgrade3(SQLiteDatabase db, int oldVersion, int newVersion) {
            lock();

            onUpgrade2(db, oldVersion, newVersion);

            unlock();
        }

        @Override
        public void onOpen3(SQLiteDatabase db) {
            lock();

            onOpen2(db);

            unlock();
        }
    }

    protected abstract void onCreate2(SQLiteDatabase db);

    protected abstract void onUpgrade2(SQLiteDatabase db, int oldVersion, int newVersion);

    protected abstract void onOpen2(SQLiteDatabase db);

    protected void lock() {
        lock.lock();
    }

    protected void unlock() {
        lock.unlock();
    }
}
