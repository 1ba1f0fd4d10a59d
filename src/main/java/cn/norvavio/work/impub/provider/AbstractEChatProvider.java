/*
 * Wraps the insert, bulk-insert and delete entry points in a SQLite transaction and leaves the SQL
 * to subclasses through insertInternal, deleteInternal and getDatabaseHelper. Each wrapper begins
 * a transaction on the writable database with this object as listener, calls the subclass hook,
 * marks success and ends it, so an exception thrown out of a hook rolls its work back. The
 * listener callbacks do nothing.
 */
package cn.norvavio.work.impub.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.Uri;
import android.util.Log;

public abstract class AbstractEChatProvider implements SQLiteTransactionListener, ChatProviderContract {
    protected Context context = null;

    public AbstractEChatProvider(Context context){
        this.context = context;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        db.beginTransactionWithListener(this);
        try {
            count = deleteInternal(uri, selection, selectionArgs);
            db.setTransactionSuccessful();
        } finally {
            // The database is fetched again here, so getDatabaseHelper() has to return the same
            // helper for the whole call for begin and end to pair up.
            getDatabaseHelper().getWritableDatabase().endTransaction();
        }
        return count;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        db.beginTransactionWithListener(this);
        try {
            int status = 0;
            try {
                for (int i = 0; i < values.length; i++) {
                    insertInternal(uri, values[i]);
                    status++;
                    // After every 100 inserts the transaction yields if another thread is waiting,
                    // sleeping 3000 ms after yielding; e.g. 250 values give yield points after
                    // rows 100 and 200.
                    if (status >= 100) {
                        status = 0;
                        try {
                            db.yieldIfContendedSafely(3000L);
                        } catch (RuntimeException e) {
                            Log.d("EAbstractEChatProvider", "Yield is failure!");
                            throw e;
                        }
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            // Counts the values given, not rows written: the results of insertInternal, including
            // -1 ids, are not checked.
            return values.length;
        } finally {
            getDatabaseHelper().getWritableDatabase().endTransaction();
        }
    }

    protected abstract int deleteInternal(Uri uri, String selection,
                                          String[] selectionArgs);

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        db.beginTransactionWithListener(this);
        try {
            Uri resUri = insertInternal(uri, values);
            db.setTransactionSuccessful();
            return resUri;
        } finally {
            getDatabaseHelper().getWritableDatabase().endTransaction();
        }
    }

    protected abstract Uri insertInternal(Uri uri, ContentValues values);

    public abstract SQLiteOpenHelper getDatabaseHelper();

    @Override
    public void onBegin() {
    }

    @Override
    public void onCommit() {
    }

    @Override
    public void onRollback() {
    }

    public Context getContext(){
        return context;
    }
}
