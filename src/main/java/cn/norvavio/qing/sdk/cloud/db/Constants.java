/*
 * Holds the table names and column-name strings shared by the SQLite schema in DBManager and by
 * the data helpers that read and write rows, so SQL text and ContentValues keys stay in step.
 * Every column group extends QingBaseColumns, which adds server and userid to Android's
 * BaseColumns._ID, so each table is keyed by server and user. local_roaming_list and roaming_list
 * share their file columns through BaseListColumns and add their own on top. Renaming a constant
 * renames the column only in newly created tables; existing databases keep the old name unless an
 * upgrade step in DBManager alters it.
 */
package cn.norvavio.qing.sdk.cloud.db;

import android.provider.BaseColumns;

// Define the columns of tables
public final class Constants {
	
	/**
	 * Private, so the class serves only as a namespace for constants and cannot be instantiated.
	 */
	private Constants(){
		
	}
	
	// The interface of all tables
	public interface QingBaseColumns extends BaseColumns{
		/**
		 * Every table created in DBManager declares server and userid as text not null, and
		 * DBManager's per-user clear passes userId and server to each helper's deleteAll.
		 */
		public static final String COLUMN_SERVER = "server";
		public static final String COLUMN_USERID = "userid";
	}
	
	// The common columns of local_roaming_list and roaming_list
	public static abstract class BaseListColumns implements QingBaseColumns{
		/**
		 * Inherited by both list tables, so changing one of these names changes the column in
		 * local_roaming_list and roaming_list at once.
		 */
		public static final String COLUMN_APP_TYPE = "app_type";
		public static final String COLUMN_CTIME = "ctime";	
		public static final String COLUMN_STATUS = "status";
		public static final String COLUMN_FNAME = "fname";
		public static final String COLUMN_FILE_SRC = "file_src";
		public static final String COLUMN_IS_TEMP = "is_temp";
		public static final String COLUMN_PATH = "path";
		public static final String COLUMN_EXTERNAL = "external";
		public static final String COLUMN_FSIZE = "fsize";
		public static final String COLUMN_VISIBILITY = "visibility";
	}
	
	// The columns of local_roaming_list
	public static abstract class LocalListColumns extends BaseListColumns{
		public static final String TABLE_NAME = "local_roaming_list";		
		public static final String COLUMN_LOCALID = "localid";		
		public static final String COLUMN_LOCAL_ROAMINGID = "local_roamingid";
		/**
		 * Declared here rather than in BaseListColumns; local_roaming_list creates it with default
		 * 0, while roaming_list declares it not null with no default.
		 */
		public static final String COLUMN_COLLECTION_TIME = "collection_time";
		public static final String COLUMN_FAIL_MSG = "fail_msg";
	}
	
	// The columns of roaming_list
	public static abstract class RoamingListColumns extends BaseListColumns{
		public static final String TABLE_NAME = "roaming_list";
		public static final String COLUMN_FILEID = "fileid";
		public static final String COLUMN_ROAMINGID = "roamingid";
		public static final String COLUMN_COLLECTION_TIME = "collection_time";
		public static final String COLUMN_ORIGINAL_DEVICE_ID = "original_device_id";
		public static final String COLUMN_ORIGINAL_DEVICE_NAME = "original_device_name";
		public static final String COLUMN_ORIGINAL_DEVICE_TYPE = "original_device_type";
		public static final String COLUMN_BREAKPOINT = "breakpoint";
		public static final String COLUMN_IS_DELETED= "is_deleted";
		public static final String COLUMN_MTIME = "mtime";
	}
	
	// The columns of fid_map
	public static abstract class LocalFileColumns implements QingBaseColumns{
		/**
		 * fid_map pairs a localid with a fileid for each server and user, and both columns are not
		 * null in the schema.
		 */
		public static final String TABLE_NAME = "fid_map";
		public static final String COLUMN_LOCALID = "localid";
		public static final String COLUMN_FILEID = "fileid";
	}

	// The columns of filecache
	public static abstract class FileCacheColunms implements QingBaseColumns{
		public static final String TABLE_NAME = "filecache";
		public static final String COLUMN_ACCESS = "access";
		public static final String COLUMN_FNAME = "fname";
		public static final String COLUMN_GUID = "guid";
		public static final String COLUMN_LOCALID = "localid";
		public static final String COLUMN_SHA1 = "sha1";
		public static final String COLUMN_FVER = "fver";
		public static final String COLUMN_GROUPID = "groupid";
		public static final String COLUMN_PARENTID = "parentid";
		public static final String COLUMN_MTIME = "mtime";
		public static final String COLUMN_LAST_MTIME = "last_mtime";
		public static final String COLUMN_ORIGIN_MTIME = "origin_mtime";
		public static final String COLUMN_SRC_PATH= "src_path";
		public static final String COLUMN_SRC_MTIME = "src_mtime";
	}

	// The columns of current_filecache
	public static abstract class CurrentFileCacheColumns implements QingBaseColumns {
		/**
		 * current_filecache rows hold a localid and a guid; CurrentFileCacheListDataHelper reads
		 * and writes this table.
		 */
		public static final String TABLE_NAME = "current_filecache";

		public static final String COLUMN_LOCALID = "localid";
		public static final String COLUMN_GUID = "guid";
	}

	// The columns of history_filecache
	public static abstract class HistoryFileCacheColumns implements QingBaseColumns {
		public static final String TABLE_NAME = "history_filecache";

		public static final String COLUMN_FNAME = "fname";
		public static final String COLUMN_ACCESSS = "access";
		public static final String COLUMN_GUID = "guid";
		public static final String COLUMN_HISTORYID = "historyid";
		public static final String COLUMN_LOCALID = "localid";
	}

	// The columns of task_backup
	public static abstract class TaskBackupColumns implements QingBaseColumns {
		/**
		 * task_backup stores a text data payload with an integer phase; DBManager's upgrade sets
		 * phase to 0 on databases older than version 3.
		 */
		public static final String TABLE_NAME = "task_backup";

		public static final String COLUMN_DATA = "data";
		public static final String COLUMN_PHASE = "phase";
		public static final String COLUMN_NAME = "name";
	}
	
	/**
	 * Columns of roaming_config, which stores an integer end_opv alongside the server and userid
	 * of each row.
	 */
	public static abstract class RoamingConfigColumns implements QingBaseColumns {
		public static final String TABLE_NAME = "roaming_config";
		
		public static final String COLUMN_END_OPV = "end_opv";
	}
}
