/*
 * Abstract ContentProvider base that runs every insert, update, delete and bulk insert inside a
 * transaction on the encrypted writable database from the subclass's helper. The actual row work
 * is handed to the *InTransaction hooks. The provider registers itself as the transaction
 * listener, so the begin, commit or rollback of each write is passed on to every entry in
 * listeners. Subclasses supply getDatabaseHelper and the three hooks, which run while the
 * transaction is open and leave ending it to these wrappers.
 */
package cn.norvavio.work.contact.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import cn.norvavio.work.base.TimeLogThread;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteTransactionListener;

public abstract class BaseContentProvider extends ContentProvider implements
		SQLiteTransactionListener {
	private static final String TAG = null;
	/**
	 * Set from getContext() in onCreate, so subclasses can use it only after the provider has been
	 * created.
	 */
	protected Context context;
	/**
	 * Receives onBegin, onCommit and onRollback for every transaction this provider opens, in list
	 * order.
	 */
	protected List<SQLiteTransactionListener> listeners = new ArrayList<SQLiteTransactionListener>();

	/**
	 * Every database open below passes this password, read from an app string resource through
	 * DatabaseEncryptor.
	 */
	private String getDatabasePassword() {
		return DatabaseEncryptor.getDatabasePassword();
	}

	protected abstract SQLiteOpenHelper getDatabaseHelper();

	protected abstract Uri insertInTransaction(Uri uri,
			ContentValues initialValues);

	protected abstract int updateInTransaction(Uri uri,
			ContentValues initialValues, String where, String[] whereArgs);

	protected abstract int deleteInTransaction(Uri uri, String where,
			String[] whereArgs);

	@Override
	public boolean onCreate() {
		context = getContext();
		return true;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// All rows go into one transaction, so either every row is committed or none is. On any
		// exception the error is printed, the transaction rolls back and 0 is returned instead of
		// rethrowing.
		SQLiteDatabase database = getDatabaseHelper().getWritableDatabase(getDatabasePassword());
		database.beginTransactionWithListener(this);
		int nRows = 0;
		try {
			int count = 0;
			for (int i = 0; i < values.length; i++) {
				ContentValues cv = values[i];
				insertInTransaction(uri, cv);
				// Every 100 rows the transaction may yield to another thread waiting on the
				// database, with a 3000 ms delay after yielding; for example, 250 values give
				// yield points after rows 100 and 200. A yield failure is rethrown so the outer
				// catch rolls everything back.
				if (++count >= 100) {
					count = 0;
					try {
						database.yieldIfContendedSafely(3000L);
					} catch(RuntimeException ex) {
						Log.d(TAG, "Yield is failure!");
						throw ex;
					}
				}
			}
			database.setTransactionSuccessful();
			// Reports values.length rather than the hook results, so inserts whose hook returned
			// null still count.
			nRows = values.length;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike; without the setTransactionSuccessful call above,
			// this ends in a rollback.
			getDatabaseHelper().getWritableDatabase(getDatabasePassword()).endTransaction();
		}

		return nRows;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int count = 0;
		SQLiteDatabase database = getDatabaseHelper().getWritableDatabase(getDatabasePassword());
				
		// Unlike bulkInsert, an exception from the hook reaches the caller after the finally block
		// has rolled the transaction back; insert and update behave the same way.
		database.beginTransactionWithListener(this);
		try {
			count = deleteInTransaction(uri, where, whereArgs);
			database.setTransactionSuccessful();
		} finally {
			getDatabaseHelper().getWritableDatabase(getDatabasePassword()).endTransaction();
		}

		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		Uri resulturi = null;
		SQLiteDatabase database = getDatabaseHelper().getWritableDatabase(getDatabasePassword());
				
		database.beginTransactionWithListener(this);
		try {
			resulturi = insertInTransaction(uri, initialValues);
			database.setTransactionSuccessful();
		} finally {
			getDatabaseHelper().getWritableDatabase(getDatabasePassword()).endTransaction();
		}

		return resulturi;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		int count = 0;
		SQLiteDatabase database = getDatabaseHelper().getWritableDatabase(getDatabasePassword());

		database.beginTransactionWithListener(this);
		try {
			count = updateInTransaction(uri, values, where, whereArgs);
			database.setTransactionSuccessful();
		} finally {
			getDatabaseHelper().getWritableDatabase(getDatabasePassword()).endTransaction();
		}

		return count;
	}

	@Override
	public void onBegin() {
		for (SQLiteTransactionListener listener : listeners)
			listener.onBegin();
	}

	@Override
	public void onCommit() {
		// Fires for commits from every write path, not only inserts, whatever the message text
		// says.
		TimeLogThread.getInstance().log("insert transaction is commit!");
		Log.e(TAG,"insert transaction is commit!");
		for (SQLiteTransactionListener listener : listeners)
			listener.onCommit();
	}

	@Override
	public void onRollback() {
		TimeLogThread.getInstance().log("insert transaction is rollback!");
		Log.e(TAG,"insert transaction is rollback!");
		
		for (SQLiteTransactionListener listener : listeners)
			listener.onRollback();
	}
}
