/*
 * Carries out DbOperations on the unencrypted database: each call asks the helper for a writable
 * or readable database and forwards its arguments unchanged. SQLiteOpenHelper keeps the opened
 * database, so repeated calls reuse it rather than reopening the file.
 */
package cn.norvavio.work.addressbook.database.db.addressbook.access;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PlainDbOperations implements DbOperations{
    private PlainDbHelper helper;

    public PlainDbOperations(PlainDbHelper helper) {
        this.helper = helper;
    }

    @Override
    public int update(String table, ContentValues value, String selection, String[] selectionArgs) {
        SQLiteDatabase database = getHelper().getWritableDatabase();
        return database.update(table, value, selection, selectionArgs);
    }

    @Override
    public int delete(String table, String selection, String[] selectionArgs) {
        SQLiteDatabase database = getHelper().getWritableDatabase();
        return database.delete(table, selection, selectionArgs);
    }

    @Override
    public long insert(String table, ContentValues values) {
        SQLiteDatabase database = getHelper().getWritableDatabase();
        // Returns the new row id, or -1 if the insert fails; a null nullColumnHack rules out
        // inserting empty values.
        return database.insert(table, null, values);
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        SQLiteDatabase db = getHelper().getReadableDatabase();
        // The caller owns the returned cursor and must close it.
        return db.rawQuery(sql, selectionArgs);
    }

    @Override
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        SQLiteDatabase db = getHelper().getReadableDatabase();
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public PlainDbHelper getHelper() {
        return helper;
    }
}
