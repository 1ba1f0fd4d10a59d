package cn.norvavio.work.addressbook.database.db.addressbook.access;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Common surface for the plain and encrypted stores. Arguments follow SQLiteDatabase's meanings,
 * and callers must close the cursors they receive.
 */
public interface DbOperations {
    int update2(String table, ContentValues values, String whereClause, String[] whereArgs);
    int delete2(String table, String whereClause, String[] whereArgs);
    long insert2(String table, ContentValues values);
    Cursor rawQuery2(String sql, String[] selectionArgs);
    Cursor query2(String table, String[] columns, String selection,
                 String[] selectionArgs, String groupBy, String having,
                 String orderBy, String limit);
}
