/*
 * Owns the SQLite schema for the SDK database: each private table helper holds its create and drop
 * SQL and its own migration steps, and the three AllTables methods run them in a fixed order when
 * DBHelper's create, upgrade or downgrade callbacks fire. A downgrade drops and recreates every
 * table, so all stored rows are lost. The public clear methods open a transaction on the shared
 * DBHelper database and either delete one user's rows through the data helpers or drop and
 * recreate every table. DB_VERSION must be raised when an upgrade step is added, because
 * SQLiteOpenHelper calls onUpgrade only when this number grows.
 */
package cn.norvavio.qing.sdk.cloud.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.norvavio.qing.sdk.log.QingLog;

public final class DBManager {
	private final static String TAG = "DBManager";

	/**
	 * File name handed to the SQLiteOpenHelper constructor in DBHelper; changing it makes the app
	 * open a new, empty database.
	 */
	private final static String QING_DB_NAME = "qingsdk2.db"; 
	/**
	 * SQLiteOpenHelper compares this with the stored version: a higher value triggers
	 * upgradeAllTables and a lower one downgradeAllTables. The local_roaming_list migration
	 * handles old versions 1 to 3 and brings them to this version 4.
	 */
	private final static int DB_VERSION = 4;

	public static String getDBName() {
		return QING_DB_NAME;
	}

	public static int getDBVersion() {
		return DB_VERSION;
	}

	/**
	 * Runs from DBHelper.onCreate on a fresh database; the create SQL has no "if not exists", so
	 * running it against an existing table throws.
	 */
	public static void createAllTables(SQLiteDatabase db) {
		LocalListTableHelper.create(db);
		RoamingListTableHelper.create(db);
		LocalFileListTableHelper.create(db);
		FileCacheListTableHelper.create(db);
		CurrentFileCacheListTableHelper.create(db);
		TaskBackupTableHelper.create(db);
		RoamingConfigTableHelper.create(db);
	}

	/**
	 * Ignores both version numbers. With no reverse migrations, it drops and recreates all seven
	 * tables, and every stored row is lost.
	 */
	public static void downgradeAllTables(SQLiteDatabase db, int oldVersion, int newVersion) {
		LocalListTableHelper.reCreate(db);
		RoamingListTableHelper.reCreate(db);
		LocalFileListTableHelper.reCreate(db);
		FileCacheListTableHelper.reCreate(db);
		CurrentFileCacheListTableHelper.reCreate(db);
		TaskBackupTableHelper.reCreate(db);
		RoamingConfigTableHelper.reCreate(db);
	}

	/**
	 * Each table helper receives the same version pair and decides for itself which steps apply;
	 * five of the seven upgrade methods have no steps.
	 */
	public static void upgradeAllTables(SQLiteDatabase db, int oldVersion, int newVersion) {
		LocalListTableHelper.upgrade(db, oldVersion, newVersion);
		RoamingListTableHelper.upgrade(db, oldVersion, newVersion);
		LocalFileListTableHelper.upgrade(db, oldVersion, newVersion);
		FileCacheListTableHelper.upgrade(db, oldVersion, newVersion);
		CurrentFileCacheListTableHelper.upgrade(db, oldVersion, newVersion);
		TaskBackupTableHelper.upgrade(db, oldVersion, newVersion);
		RoamingConfigTableHelper.upgrade(db, oldVersion, newVersion);
	}

	// local_roaming_list
	private static final class LocalListTableHelper {
		/**
		 * Full current schema, used for fresh installs and for recreations, so it must already
		 * hold every column the upgrade steps add (collection_time and fail_msg).
		 */
		private static final String SQL_CREATE_ENTRIES = "create table " 
				+ Constants.LocalListColumns.TABLE_NAME + " ("
				+ Constants.LocalListColumns._ID + " integer primary key, "
				+ Constants.LocalListColumns.COLUMN_SERVER + " text not null,"
				+ Constants.LocalListColumns.COLUMN_USERID + " text not null,"
				+ Constants.LocalListColumns.COLUMN_LOCALID + " text,"
				+ Constants.LocalListColumns.COLUMN_LOCAL_ROAMINGID + " text not null,"
				+ Constants.LocalListColumns.COLUMN_COLLECTION_TIME + " integer DEFAULT 0,"
				+ Constants.LocalListColumns.COLUMN_CTIME +" integer,"
				+ Constants.LocalListColumns.COLUMN_FSIZE + " integer,"
				+ Constants.LocalListColumns.COLUMN_STATUS + " text,"
				+ Constants.LocalListColumns.COLUMN_FNAME + " text,"
				+ Constants.LocalListColumns.COLUMN_FILE_SRC + " text," 
				+ Constants.LocalListColumns.COLUMN_IS_TEMP+ " BOOLEAN,"
				+ Constants.LocalListColumns.COLUMN_PATH + " text," 
				+ Constants.LocalListColumns.COLUMN_EXTERNAL + " text,"
				+ Constants.LocalListColumns.COLUMN_APP_TYPE + " text,"
				+ Constants.LocalListColumns.COLUMN_VISIBILITY+ " integer DEFAULT 1,"
				+ Constants.LocalListColumns.COLUMN_FAIL_MSG + " text" + " )";
		private static final String SQL_DELETE_ENTRIES = "drop table if exists " + Constants.LocalListColumns.TABLE_NAME;

		public static void create(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE_ENTRIES);
		}

		/**
		 * Drops and recreates the table, losing its rows; called on downgrade and when an upgrade
		 * step fails.
		 */
		private static void reCreate(SQLiteDatabase db) {
			clear(db);
		}

		public static void clear(SQLiteDatabase db) {
			db.execSQL(SQL_DELETE_ENTRIES);
			create(db);
		}
		
		public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Cases fall through, so an old database runs every later step in turn: from version 1
			// both alters run, and from 2 or 3 only the fail_msg alter runs. Any other value,
			// including 4, matches no case and nothing runs.
			switch(oldVersion){//intentionally not using break;
				case 1:
					try {
							// 1. v 1->2   add collection_time
							db.execSQL("alter table " + Constants.LocalListColumns.TABLE_NAME + " add column " + Constants.LocalListColumns.COLUMN_COLLECTION_TIME + " integer default 0");
					} catch (SQLException exception) {
						// On failure the table is rebuilt with the full schema, and the break
						// skips the fail_msg alter, which would then fail because the recreated
						// table already has that column.
						QingLog.e(exception, "fail to update table %s", Constants.LocalListColumns.TABLE_NAME);
						reCreate(db);
						break;
					}
				case 2:
				case 3:
					try {
						// 2. v 2/3->4 add fail_msg
						db.execSQL("alter table " + Constants.LocalListColumns.TABLE_NAME + " add column " + Constants.LocalListColumns.COLUMN_FAIL_MSG);
					} catch (SQLException exception) {
						// A failed fail_msg alter also falls back to recreating the table, which
						// discards its rows.
						QingLog.e(exception, "fail to update table %s", Constants.LocalListColumns.TABLE_NAME);
						reCreate(db);
						break;
					}
			}
		}
	}

	// roaming_list
	private static final class RoamingListTableHelper {
		/**
		 * collection_time and mtime are not null with no default, so every insert into
		 * roaming_list must supply both.
		 */
		private static final String SQL_CREATE_ENTRIES = "create table "
				+ Constants.RoamingListColumns.TABLE_NAME + " ("
				+ Constants.RoamingListColumns._ID + " integer primary key, "
				+ Constants.RoamingListColumns.COLUMN_SERVER + " text not null,"
				+ Constants.RoamingListColumns.COLUMN_USERID + " text not null,"
				+ Constants.RoamingListColumns.COLUMN_FILEID + " text not null,"
				+ Constants.RoamingListColumns.COLUMN_ROAMINGID + " text not null,"
				+ Constants.RoamingListColumns.COLUMN_APP_TYPE + " text,"
				+ Constants.RoamingListColumns.COLUMN_CTIME + " integer,"
				+ Constants.RoamingListColumns.COLUMN_FSIZE + " integer,"
				+ Constants.RoamingListColumns.COLUMN_STATUS + " text,"
				+ Constants.RoamingListColumns.COLUMN_FNAME + " text ,"
				+ Constants.RoamingListColumns.COLUMN_FILE_SRC + " text ,"
				+ Constants.RoamingListColumns.COLUMN_IS_TEMP+ " BOOLEAN,"
				+ Constants.RoamingListColumns.COLUMN_PATH + " text,"
				+ Constants.RoamingListColumns.COLUMN_EXTERNAL + " text,"
				+ Constants.RoamingListColumns.COLUMN_COLLECTION_TIME + " integer not null,"
				+ Constants.RoamingListColumns.COLUMN_ORIGINAL_DEVICE_ID + " text ,"
				+ Constants.RoamingListColumns.COLUMN_ORIGINAL_DEVICE_NAME + " text,"
				+ Constants.RoamingListColumns.COLUMN_ORIGINAL_DEVICE_TYPE + " text,"
				+ Constants.RoamingListColumns.COLUMN_BREAKPOINT + " text,"
				+ Constants.RoamingListColumns.COLUMN_IS_DELETED+ " BOOLEAN,"
				+ Constants.RoamingListColumns.COLUMN_MTIME + " integer not null, "
				+ Constants.RoamingListColumns.COLUMN_VISIBILITY+ " integer DEFAULT 1 )";
		private static final String SQL_DELETE_ENTRIES = "drop table if exists " + Constants.RoamingListColumns.TABLE_NAME;

		public static void create(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE_ENTRIES);
		}

		private static void reCreate(SQLiteDatabase db) {
			clear(db);
		}

		public static void clear(SQLiteDatabase db) {
			db.execSQL(SQL_DELETE_ENTRIES);
			create(db);
		}
		
		/**
		 * No steps, so on upgrade this table keeps its existing columns and rows unchanged.
		 */
		public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	// fid_map
	private static final class LocalFileListTableHelper {
		/**
		 * All four data columns are not null, so a fid_map row needs both localid and fileid.
		 */
		private static final String SQL_CREATE_ENTRIES = "create table "
				+ Constants.LocalFileColumns.TABLE_NAME + " ("
				+ Constants.LocalFileColumns._ID + " integer primary key, "
				+ Constants.LocalFileColumns.COLUMN_SERVER + " text not null,"
				+ Constants.LocalFileColumns.COLUMN_USERID + " text not null,"
				+ Constants.LocalFileColumns.COLUMN_LOCALID + " text not null,"
				+ Constants.LocalFileColumns.COLUMN_FILEID + " text not null" + ")";
		private static final String SQL_DELETE_ENTRIES = "drop table if exists " + Constants.LocalFileColumns.TABLE_NAME;

		public static void create(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE_ENTRIES);
		}

		private static void reCreate(SQLiteDatabase db) {
			clear(db);
		}

		public static void clear(SQLiteDatabase db) {
			db.execSQL(SQL_DELETE_ENTRIES);
			create(db);
		}
		
		public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	// filecache
	private static final class FileCacheListTableHelper {
		/**
		 * The time columns default to 0, so rows inserted without them read back as 0 rather than
		 * null.
		 */
		private static final String SQL_CREATE_ENTRIES = "create table "
				+ Constants.FileCacheColunms.TABLE_NAME + " ("
				+ Constants.FileCacheColunms._ID + " integer primary key, "
				+ Constants.FileCacheColunms.COLUMN_SERVER + " text not null,"
				+ Constants.FileCacheColunms.COLUMN_USERID + " text not null,"
				+ Constants.FileCacheColunms.COLUMN_ACCESS + " integer,"
				+ Constants.FileCacheColunms.COLUMN_FNAME + " text,"
				+ Constants.FileCacheColunms.COLUMN_GUID + " text,"
				+ Constants.FileCacheColunms.COLUMN_LOCALID + " text," 
				+ Constants.FileCacheColunms.COLUMN_SHA1 + " text,"
				+ Constants.FileCacheColunms.COLUMN_FVER + " integer,"
				+ Constants.FileCacheColunms.COLUMN_GROUPID + " text,"
				+ Constants.FileCacheColunms.COLUMN_PARENTID+ " text," 
				+ Constants.FileCacheColunms.COLUMN_MTIME + " integer default 0,"
				+ Constants.FileCacheColunms.COLUMN_LAST_MTIME + " integer default 0,"
				+ Constants.FileCacheColunms.COLUMN_ORIGIN_MTIME + " integer default 0,"
				+ Constants.FileCacheColunms.COLUMN_SRC_MTIME + " integer default 0,"
				+ Constants.FileCacheColunms.COLUMN_SRC_PATH + " text" + ")";
		private static final String SQL_DELETE_ENTRIES = "drop table if exists " + Constants.FileCacheColunms.TABLE_NAME;

		public static void create(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE_ENTRIES);
		}

		private static void reCreate(SQLiteDatabase db) {
			clear(db);
		}

		public static void clear(SQLiteDatabase db) {
			db.execSQL(SQL_DELETE_ENTRIES);
			create(db);
		}
		
		public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
	
	// current_filecache - to store the localId and the latest GUID (from server)
	private static final class CurrentFileCacheListTableHelper {
		/**
		 * Unlike fid_map, localid and guid may be null here.
		 */
		private static final String SQL_CREATE_ENTRIES = "create table "
				+ Constants.CurrentFileCacheColumns.TABLE_NAME + " ("
				+ Constants.CurrentFileCacheColumns._ID + " integer primary key, "
				+ Constants.CurrentFileCacheColumns.COLUMN_SERVER + " text not null,"
				+ Constants.CurrentFileCacheColumns.COLUMN_USERID + " text not null,"
				+ Constants.CurrentFileCacheColumns.COLUMN_LOCALID + " text,"
				+ Constants.CurrentFileCacheColumns.COLUMN_GUID + " text" + ")";
		private static final String SQL_DELETE_ENTRIES = "drop table if exists " + Constants.CurrentFileCacheColumns.TABLE_NAME;

		public static void create(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE_ENTRIES);
		}

		private static void reCreate(SQLiteDatabase db) {
			clear(db);
		}

		public static void clear(SQLiteDatabase db) {
			db.execSQL(SQL_DELETE_ENTRIES);
			create(db);
		}
		
		public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	// task_backup
	private static final class TaskBackupTableHelper {
		private static final String SQL_CREATE_ENTRIES = "create table "
				+ Constants.TaskBackupColumns.TABLE_NAME + " ("
				+ Constants.TaskBackupColumns._ID + " integer primary key, "
				+ Constants.TaskBackupColumns.COLUMN_SERVER + " text not null,"
				+ Constants.TaskBackupColumns.COLUMN_USERID + " text not null,"
				+ Constants.TaskBackupColumns.COLUMN_DATA + " text,"
				+ Constants.TaskBackupColumns.COLUMN_PHASE + " integer,"
				+ Constants.TaskBackupColumns.COLUMN_NAME + " text" + ")";
		private static final String SQL_DELETE_ENTRIES = "drop table if exists " + Constants.TaskBackupColumns.TABLE_NAME;

		public static void create(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE_ENTRIES);
		}

		private static void reCreate(SQLiteDatabase db) {
			clear(db);
		}

		public static void clear(SQLiteDatabase db) {
			db.execSQL(SQL_DELETE_ENTRIES);
			create(db);
		}
		
		public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Runs only for databases older than version 3 and sets phase to 0 on every existing
			// row; if the update fails, the table is dropped and recreated instead.
			if (oldVersion < 3) {
				try {
					// v1,2 -> v3
					String sql = "update " + Constants.TaskBackupColumns.TABLE_NAME + " set "
								+ Constants.TaskBackupColumns.COLUMN_PHASE + " = 0";
					db.execSQL(sql);
				} catch (SQLException exception) {
					QingLog.e(exception, "fail to update table %s", Constants.TaskBackupColumns.TABLE_NAME);
					reCreate(db);
				}
			}
		}
	}
	
	// roaming_config
	private static final class RoamingConfigTableHelper {
		/**
		 * end_opv is nullable with no default, so a row inserted without it reads back null.
		 */
		private static final String SQL_CREATE_ENTRIES = "create table "
				+ Constants.RoamingConfigColumns.TABLE_NAME + " ("
				+ Constants.RoamingConfigColumns._ID + " integer primary key, "
				+ Constants.RoamingConfigColumns.COLUMN_SERVER + " text not null,"
				+ Constants.RoamingConfigColumns.COLUMN_USERID + " text not null,"
				+ Constants.RoamingConfigColumns.COLUMN_END_OPV + " integer)";
		private static final String SQL_DELETE_ENTRIES = "drop table if exists " + Constants.RoamingConfigColumns.TABLE_NAME;

		public static void create(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE_ENTRIES);
		}

		private static void reCreate(SQLiteDatabase db) {
			clear(db);
		}

		public static void clear(SQLiteDatabase db) {
			db.execSQL(SQL_DELETE_ENTRIES);
			create(db);
		}
		
		public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	// --------------------------------------- Public API ---------------------------------------

	/**
	 * Clear all tables belonging to the specified user ID.
	 * <br>&emsp Including local_roaming_list, roaming_list, fid_map, filecache,
	 * current_filecache, task_backup and roaming_config.<br>
	 * @param context Android app context
	 * @param userId The user ID
	 * @param server The server
	 * @return true if successful, false if failed and error will be shown in the QingLog
	 */
	public static boolean clear(Context context, String userId, String server) {
		// The helpers are built per call from the context and are used only for their deleteAll
		// inside the transaction below.
		LocalListDataHelper localListHelper = new LocalListDataHelper(context);
		RoamingListDataHelper roamingListHelper = new RoamingListDataHelper(context);
		LocalFileListDataHelper localFileListHelper = new LocalFileListDataHelper(context);
		FileCacheListDataHelper fileCacheListHelper = new FileCacheListDataHelper(context);
		CurrentFileCacheListDataHelper currentFileCacheHelper = new CurrentFileCacheListDataHelper(context);
		TaskBackupDataHelper taskBackupHelper = new TaskBackupDataHelper(context);
		RoamingConfigDataHelper roamingConfigHelper = new RoamingConfigDataHelper(context);
		
		// The transaction is opened on the single DBHelper database. If any deleteAll throws
		// SQLException, setTransactionSuccessful is skipped and endTransaction rolls back the
		// deletes already made inside it.
		SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();
		try {
			// userId and server are passed on in the same order this method receives them.
			localListHelper.deleteAll(userId, server);
			roamingListHelper.deleteAll(userId, server);
			localFileListHelper.deleteAll(userId, server);
			fileCacheListHelper.deleteAll(userId, server);
			currentFileCacheHelper.deleteAll(userId, server);
			taskBackupHelper.deleteAll(userId, server);
			roamingConfigHelper.deleteAll(userId, server);
			db.setTransactionSuccessful();
			// Returning inside try still runs finally, and endTransaction commits because the
			// transaction was already marked successful.
			return true;
		} catch (android.database.SQLException ex) {
			// Only SQLException is caught and logged, which yields false. Other exceptions
			// propagate after finally has ended, and so rolled back, the transaction.
			QingLog.e(TAG, ex.getMessage());
		} finally {
			db.endTransaction();
		}

		return false;
	}
	
	/**
	 * Drops and recreates all seven tables for every user instead of deleting rows, so the table
	 * structure is also reset to the current create SQL.
	 */
	public static boolean clearAllTables(Context context) {
		SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();
		try {
			// The drops and creates run inside the transaction, and SQLite rolls schema changes
			// back too, so a failure partway leaves the tables as they were.
			LocalListTableHelper.clear(db);
			RoamingListTableHelper.clear(db);
			LocalFileListTableHelper.clear(db);
			FileCacheListTableHelper.clear(db);
			CurrentFileCacheListTableHelper.clear(db);
			TaskBackupTableHelper.clear(db);
			RoamingConfigTableHelper.clear(db);
			db.setTransactionSuccessful();
			return true;
		} catch (android.database.SQLException ex) {
			QingLog.e(TAG, ex.getMessage());
		} finally {
			db.endTransaction();
		}

		return false;
	}

	
	/**
	 * Clear roaming tables belonging to the specified user ID.
	 * <br>&emsp Including local_roaming_list, roaming_list and roaming_config.<br>
	 * @param context Android app context
	 * @param userId The user ID
	 * @param server The server
	 * @return true if successful, false if failed and error will be shown in the QingLog
	 */
	public static boolean clearRoamingTables(Context context, String userId, String server)
	{
		// Only the three roaming tables are touched; fid_map, filecache, current_filecache and
		// task_backup keep this user's rows.
		LocalListDataHelper localListHelper = new LocalListDataHelper(context);
		RoamingListDataHelper roamingListHelper = new RoamingListDataHelper(context);
		RoamingConfigDataHelper roamingConfigHelper = new RoamingConfigDataHelper(context);
		
		// Same transaction pattern as clear: the three deletes either commit together or are all
		// rolled back on SQLException.
		SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();
		try {
			localListHelper.deleteAll(userId, server);
			roamingListHelper.deleteAll(userId, server);
			roamingConfigHelper.deleteAll(userId, server);
			db.setTransactionSuccessful();
			return true;
		} catch (android.database.SQLException ex) {
			QingLog.e(TAG, ex.getMessage());
		} finally {
			db.endTransaction();
		}

		return false;
	}
}
