/*
 * Shared contract for the plain and encrypted backends, so callers run updates, deletes, inserts
 * and queries without knowing which SQLite library opened the database.
 */
package cn.norvavio.work.addressbook.database.db.addressbook.access;

import android.content.ContentValues;
import android.database.Cursor;

public interface DbOperations {
    int update(String table, ContentValues values, String whereClause, String[] whereArgs);
    int delete(String table, String whereClause, String[] whereArgs);
    long insert(String table, ContentValues values);
    /**
     * The caller owns returned cursors and must close them.
     */
    Cursor rawQuery(String sql, String[] selectionArgs);
    Cursor query(String table, String[] columns, String selection,
                 String[] selectionArgs, String groupBy, String having,
                 String orderBy, String limit);
}
