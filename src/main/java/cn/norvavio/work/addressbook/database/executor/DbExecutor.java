/*
 * Declares the insert, delete, update, query, raw SQL and bulk insert calls that both the direct
 * database executor and the ContentResolver executor provide, so callers can switch between them
 * through DbExecutorHolder.
 */
package cn.norvavio.work.addressbook.database.executor;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * 管理ContentProvider对应的操作，对ContentProdiver的操作主是要对应以下的增删改查和批量操作
 *
 */
public interface DbExecutor {

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs);

    public int delete(Uri uri, String selection, String[] selectionArgs);

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    public Cursor rawQuery(String sql, String[] selectionArgs);

    public void insert(Uri uri, ContentValues values);

    public void bulkInsert(Uri uri, ContentValues[] values);
}
