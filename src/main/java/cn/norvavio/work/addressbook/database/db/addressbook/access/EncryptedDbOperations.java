/*
 * Carries out DbOperations on the SQLCipher database by opening it through the helper with the
 * stored password on every call: writes go through the writable database and the two query methods
 * through the readable one. The helper and password are fixed at construction, so a schema or key
 * change needs a new instance, which DbManager.init builds.
 */
package cn.norvavio.work.addressbook.database.db.addressbook.access;

import android.content.ContentValues;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

public class EncryptedDbOperations implements DbOperations {
    private EncryptedDbHelper helper;
    /**
     * Key passed to SQLCipher on each open; every call uses the same value.
     */
    private String password;

    public EncryptedDbOperations(EncryptedDbHelper helper,String password) {
        this.helper = helper;
        this.password = password;
    }

    private EncryptedDbHelper getHelper() {
        return helper;
    }

    private String getPassword() {
        return password;
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getHelper().getWritableDatabase(getPassword());
        return db.update(table, values, whereClause, whereArgs);
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getHelper().getWritableDatabase(getPassword());
        return db.delete(table, whereClause, whereArgs);
    }

    @Override
    public long insert(String table, ContentValues values) {
        SQLiteDatabase db = getHelper().getWritableDatabase(getPassword());
        // A null nullColumnHack means an empty values set cannot be inserted as an all-null row.
        return db.insert(table, null, values);
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        SQLiteDatabase db = getHelper().getReadableDatabase(getPassword());
        return db.rawQuery(sql, selectionArgs);
    }

    @Override
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        SQLiteDatabase db = getHelper().getReadableDatabase(getPassword());
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }
}
