/*
 * Exposes the address-book database through the Android ContentProvider interface. Each Uri is
 * turned into a table name by UriHelper, and insert, update, delete and query are forwarded to the
 * DbOperations that DbManager's singleton returns. bulkInsert works as an upsert: for every
 * ContentValues it asks SelectionBuilder for a where clause, runs this provider's own query to see
 * whether a row already matches, and then updates or inserts. A Uri whose table name is empty does
 * nothing on every path and yields 0 or null.
 */
package cn.norvavio.work.addressbook.database.db.addressbook.provider;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.work.addressbook.database.uri.UriConfig;
import cn.norvavio.work.addressbook.database.uri.UriHelper;
import cn.norvavio.work.addressbook.database.db.addressbook.access.DbManager;
import cn.norvavio.work.addressbook.database.db.addressbook.access.DbOperations;
import cn.norvavio.work.addressbook.database.selection.Selection;
import cn.norvavio.work.addressbook.database.selection.SelectionBuilder;

public class AdressBookContendProviders extends ContentProvider {

    public AdressBookContendProviders() {
    }

    /**
     * Returns the code that UriConfig.uriMatcher assigns to the Uri; only query compares it,
     * against 110.
     */
    private int getUriCode(Uri uri) {
        int code = UriConfig.uriMatcher.match(uri);
        return code;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // The count returned is always 0, whatever upsertAll wrote, so callers cannot learn from
        // it how many rows changed.
        upsertAll(uri, values);
        return 0;
    }

    /**
     * Used only by upsertAll; returns the row count DbOperations reports, or 0 when the Uri maps
     * to no table.
     */
    private int updateInternal(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        if (TextUtils.isEmpty(tableName)) {
            return 0;
        } else {
            return getDatabase().update(tableName, values, selection, selectionArgs);
        }
    }

    @SuppressLint("LongLogTag")
    private Uri insertInternal(Uri uri, ContentValues values) {
        String tableName = getTableName(uri);
        if (TextUtils.isEmpty(tableName)) {
            return null;
        } else {
            // The value returned by the database insert is discarded; on success the incoming Uri
            // is returned unchanged.
            getDatabase().insert(tableName, values);
        }
        return uri;
    }

    /**
     * Rows are handled one at a time; a null Selection from SelectionBuilder skips that row
     * entirely, so it is neither inserted nor updated.
     */
    private void upsertAll(Uri uri, ContentValues[] values) {
        for (ContentValues _value : values) {
            Selection selection = SelectionBuilder.buildSelection(uri, _value);
            if (selection != null) {
                Cursor c = null;
                try {
                    // The existence check goes through the public query, so the same table lookup
                    // applies; if the Uri has no table the cursor is null, the row falls through
                    // to insertInternal, and that also does nothing.
                    c = query(uri, null, selection.getWhereClause(), selection.getSelectionArgs(), null);
                    // A non-empty cursor means a match exists: the values go through
                    // SelectionBuilder.removeScopeColumns and are updated with the same where
                    // clause; otherwise they are inserted as given.
                    if (c != null && c.getCount() != 0) {
                        // update
                        SelectionBuilder.removeScopeColumns(uri, _value);
                        updateInternal(uri, _value, selection.getWhereClause(), selection.getSelectionArgs());
                    } else {
                        // insert
                        insertInternal(uri, _value);
                    }
                } catch (Exception e) {
                    // Exceptions are caught per row, so a failing row is printed and the loop
                    // moves on to the next one.
                    e.printStackTrace();
                } finally {
                    // The cursor is closed here whether the branch succeeded or threw; the
                    // isClosed check avoids a second close.
                    if (c != null && c.isClosed() == false) {
                        c.close();
                    }
                }
            }
        }
    }

    /**
     * Fetched from DbManager on every call; the provider keeps no database reference of its own.
     */
    private DbOperations getDatabase() {
        return DbManager.getInstance().getOperations();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        if (TextUtils.isEmpty(tableName)) {
            return 0;
        } else {
            return getDatabase().delete(tableName, selection, selectionArgs);
        }
    }

    private String getTableName(Uri uri) {
        return UriHelper.getTableName(uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @SuppressLint("LongLogTag")
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = getTableName(uri);
        Log.i("AdressBookContendProviders", "insert:" + tableName + "   uri.code:" + UriConfig.uriMatcher.match(uri));
        if (TextUtils.isEmpty(tableName)) {
            return null;
        } else {
            getDatabase().insert(tableName, values);
        }
        return uri;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // code 110 runs the selection itself as a raw query
        if (getUriCode(uri) == 110) {
            // Projection, sortOrder and the Uri's table name are ignored here; selection must be a
            // complete SQL statement, and selectionArgs bind its placeholders.
            cursor = getDatabase().rawQuery(selection, selectionArgs);
        } else {
            String tableName = getTableName(uri);
            if (!TextUtils.isEmpty(tableName)) {
                // groupBy, having and limit are passed as null.
                cursor = getDatabase().query(tableName, projection, selection, selectionArgs, null, null, sortOrder, null);
            }
        }
        // Null when the Uri maps to no table.
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        if (TextUtils.isEmpty(tableName)) {
            return 0;
        } else {
            return getDatabase().update(tableName, values, selection, selectionArgs);
        }
    }
    
}
