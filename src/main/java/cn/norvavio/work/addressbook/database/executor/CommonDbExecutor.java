/*
 * Runs DbExecutor calls directly on the local database: UriHelper turns each Uri into a table
 * name, and the work is handed to the DbOperations from DbManager. A Uri with no table is logged
 * and answered with -1, null or nothing. bulkInsert builds a per-row upsert out of query, update
 * and insert, with SelectionBuilder supplying the key filter.
 */
package cn.norvavio.work.addressbook.database.executor;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.work.addressbook.database.db.addressbook.access.DbManager;
import cn.norvavio.work.addressbook.database.db.addressbook.access.DbOperations;
import cn.norvavio.work.addressbook.database.uri.UriHelper;
import cn.norvavio.work.addressbook.database.selection.Selection;
import cn.norvavio.work.addressbook.database.selection.SelectionBuilder;

/**
 * 通用的执行器，直接操作数据库
 *
 */
public class CommonDbExecutor implements DbExecutor {

    private String getTableName(Uri uri) {
        return UriHelper.getTableName(uri);
    }

    private DbOperations getDatabase() {
        return DbManager.getInstance().getOperations();
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);

        // isEmpty covers the null that getTableName gives for unmatched and rawquery Uris; -1 sets
        // this apart from an update that matched 0 rows.
        if(TextUtils.isEmpty(tableName)) {
            Log.e("CommonDbExecutor", "table name is null");
            return -1;
        } else {
            return getDatabase().update(tableName, values, selection, selectionArgs);
        }
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        if(TextUtils.isEmpty(tableName)) {
            Log.e("CommonDbExecutor", "table name is null");
            return -1;
        } else {
            return getDatabase().delete(tableName, selection, selectionArgs);
        }
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String tableName = getTableName(uri);
        if(TextUtils.isEmpty(tableName)) {
            Log.e("CommonDbExecutor", "table name is null");
            return null;
        } else {
            return getDatabase().query(tableName, projection, selection, selectionArgs, sortOrder, null, null, null);
        }
    }

    /**
     * The SQL runs as given, with no Uri or table check.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return getDatabase().rawQuery(sql, selectionArgs);
    }

    public void insert(Uri uri, ContentValues values) {
        String tableName = getTableName(uri);
        if(TextUtils.isEmpty(tableName)) {
            Log.e("CommonDbExecutor", "table name is null");
            return;
        } else {
            getDatabase().insert(tableName, values);
        }
    }

    public void bulkInsert(Uri uri, ContentValues[] allvalues) {

        for (ContentValues values : allvalues) {
            // buildSelection also strips the selection pseudo-keys from values; a row that gives
            // null is skipped, neither inserted nor updated.
            Selection s = SelectionBuilder.buildSelection(uri, values);
            if (s != null) {
                Cursor c = null;
                try {
                    c = query(uri, null, s.getWhereClause(), s.getSelectionArgs(), null);
                    // Example: a user row with user_selection 42 that already exists becomes an
                    // update where user_id = 42, with the user_id column itself removed; a row not
                    // found is inserted with its key columns kept.
                    if (c != null && c.getCount() != 0) {
                        SelectionBuilder.removeScopeColumns(uri, values);
                        update(uri, values, s.getWhereClause(), s.getSelectionArgs());
                    } else {
                        insert(uri, values);
                    }

                } catch (Exception e) {
                    // A failing row is only printed, so later rows still run and the caller sees
                    // no error.
                    e.printStackTrace();
                } finally {
                    if (c != null && !c.isClosed())
                        c.close();
                }
            }
        }
    }
}
