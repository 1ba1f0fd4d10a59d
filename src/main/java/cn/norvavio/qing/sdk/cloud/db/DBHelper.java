package cn.norvavio.qing.sdk.cloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	// Avoid the concurrent security problem
	private static volatile DBHelper mDbHelper = null;

	// Constructor
	private DBHelper(Context context) {
		super(context, DBManager.getDBName(), null,
				DBManager.getDBVersion());
	}

	// Only one DBHelper instance is allowed to make sure that only one
	// instance can lock the database when we want to execute a transaction
	public static DBHelper getInstance(Context context) {
		// Double-checked locking; volatile makes other threads see a fully built instance.
		if (mDbHelper == null) {
			synchronized (DBHelper.class) {
				if (mDbHelper == null) {
					// The application context is kept so the singleton never holds on to an
					// Activity.
					mDbHelper = new DBHelper(context.getApplicationContext());
				}
			}
		}
		return mDbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DBManager.createAllTables(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops and recreates every table, losing all stored rows.
		DBManager.downgradeAllTables(db, oldVersion, newVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DBManager.upgradeAllTables(db, oldVersion, newVersion);
	}

}
