/*
 * Background thread that maintains two pinyin search tables in the search database: search_index
 * for contacts and department_search_index for departments. Callers post requests as messages. A
 * worker Handler created in onLooperPrepared builds search keys with PinyinIndexBuilder, writes
 * the rows, and posts a result to replyHandler, which notifies the Listener. workHandler exists
 * only once the looper runs, so requests made before the thread starts are dropped.
 * setDatabaseHelper must be called before the first request so that dbHelper is set when that
 * request is handled.
 */
package cn.norvavio.work.contact.providers;

import android.content.ContentValues;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import cn.norvavio.work.contact.database.PinyinIndexBuilder;
import cn.norvavio.work.contact.database.SearchDBHelper;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SearchIndexThread extends HandlerThread {
	private static final String TAG = null;

	private SearchDBHelper dbHelper;
	private Handler workHandler;
	/**
	 * Reused for each insert; only the worker thread touches it, since every insert runs there.
	 */
	private ContentValues contentValues = new ContentValues();
	private PinyinIndexBuilder pinyinConverter = new PinyinIndexBuilder();
	private Listener listener;

	public SearchIndexThread() {
		this(SearchIndexThread.class.getSimpleName());
	}

	public SearchIndexThread(String name) {
		super(name);
	}

	private String getDatabasePassword() {
		return DatabaseEncryptor.getDatabasePassword();
	}
	
	/**
	 * Builds a path of ancestor titles, nearest parent last, leaving out both root and the
	 * department's own title and keeping at most three levels. Each step reads parent_id and
	 * parent_title for the current id from view_departments and moves up one level. Examples:
	 * under root > A > B, department B gives "A". A department directly under root gives "". Under
	 * root > W > X > Y > Z > C, department C gives ".../X/Y/Z". A null or empty id returns null,
	 * and a missing row ends the walk with what has been gathered so far.
	 */
	public static String buildDepartmentPath(SQLiteDatabase db, String departmentId) {
		if (departmentId == null || "".equals(departmentId)) {
			return null;
		}
		String pid = "unknown";
		StringBuilder sb = new StringBuilder();
		Cursor cursor = null;
		String traceKey = "parent_id";
		String traceValue = "parent_title";
		
		// Three titles are kept; a fourth ancestor that is not root adds a ".../" prefix and ends
		// the walk.
		int maxLevel = 3;
		int level = 0;
		while (!"root".equals(pid)) {
			cursor = db.query("view_departments", new String[] {traceKey, traceValue}, 
					"server_id=?", new String[] {departmentId}, null, null, null);
			if (!cursor.moveToNext()) {
				cursor.close();
				break;
			}
			pid = cursor.getString(cursor.getColumnIndex(traceKey));
			String title = cursor.getString(cursor.getColumnIndex(traceValue));
			if ("root".equals(pid)) {
				cursor.close();
				break;
			}
			if (level < maxLevel) {
				if (level > 0) {
					sb.insert(0, "/");
				}
				sb.insert(0, title);
				cursor.close();
				level++;
				departmentId = pid;
			} else {
				sb.insert(0, ".../");
				if (cursor != null) {
					cursor.close();
				}
				break;
			}
		}
		
		return sb.toString();
	}
	

	public enum SearchType {
		contact_name, department
	}

	/**
	 * One queued index job; database is the source for department path lookups and is set only for
	 * department requests.
	 */
	private class IndexRequest {
		public SearchType type;
		public String name;
		public String serverId;
		public SQLiteDatabase database;
	}

	public interface Listener {
		void onContactIndexed(String serverId, String name,
				boolean success);

		void onIndexRebuilt(SQLiteDatabase db, boolean success);

	}

	/**
	 * Department rows also store the parent path built by buildDepartmentPath.
	 */
	private void insertDepartmentIndex(SQLiteDatabase db, String serverId, 
			String multipleHexName, String parentPath) {
		contentValues.clear();		
		contentValues.put("department_server_id", serverId);
		contentValues.put("multiple_hex_name", multipleHexName);
		contentValues.put("PARENT_PATH", parentPath);
		db.insert("department_search_index", null, contentValues);
		
	}

	/**
	 * Reads every department from db and writes the index rows into the search database in one
	 * transaction. Rewrite mode empties department_search_index first; the other mode inserts on
	 * top of the existing rows. Returns false if anything throws, and in that case the transaction
	 * rolls back.
	 */
	private boolean rebuildDepartmentIndex(SQLiteDatabase db, int mode) {
		String columns[] = new String[] { "server_id",
				"title" };
		Cursor cursor = db.query("departments", columns, null,
				null, null, null, null);

		SQLiteDatabase database = dbHelper
				.getWritableDatabase(getDatabasePassword());
		boolean success = false;
		database.beginTransactionWithListener(null);
		try {
			if (mode == MSG_REBUILD_REWRITE)
				database.delete("department_search_index", null, null);

			int count = 0;
			while (cursor.moveToNext()) {
				String serverId = cursor.getString(0);
				String name = cursor.getString(1);
				String multipleHexName = pinyinConverter
						.getSearchKey(name, false);
				// The path lookup runs against the source db, not the index database.
				String path = buildDepartmentPath(db, serverId);
				insertDepartmentIndex(database, serverId, multipleHexName, path);

				// Every 500 rows the transaction may yield to other threads waiting on the search
				// database. A yield failure is rethrown into the catch below, which rolls
				// everything back.
				if (++count >= 500) {
					count = 0;
					try {
						database.yieldIfContendedSafely();
					} catch(RuntimeException ex) {
						Log.d(TAG, "Yield is failure!");
						throw ex;
					}
				}
			}
			database.setTransactionSuccessful();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			if (cursor != null) {
				cursor.close();
			}
		}

		return success;
	}

	private void insertContactIndex(SQLiteDatabase database, String serverId, String multipleHexName) {
		contentValues.clear();
		contentValues.put("multiple_hex_name", multipleHexName);
		contentValues.put("contact_server_id", serverId);
		database.insert("search_index", null, contentValues);
	}

	/**
	 * Same flow as rebuildDepartmentIndex, applied to contacts and search_index, with getSearchKey
	 * called with its flag set to true.
	 */
	private boolean rebuildContactIndex(SQLiteDatabase db, int mode) {
		String columns[] = new String[] { "server_id",
				"display_name" };
		Cursor cursor = db.query("contacts", columns, null, null, null,	null, null);

		SQLiteDatabase database = dbHelper
				.getWritableDatabase(getDatabasePassword());
		database.beginTransactionWithListener(null);

		boolean success = false;
		try {
			if (mode == MSG_REBUILD_REWRITE)
				database.delete("search_index", null, null);

			int count = 0;
			while (cursor.moveToNext()) {
				String serverId = cursor.getString(0);
				String name = cursor.getString(1);
				String multipleHexName = pinyinConverter.getSearchKey(name, true);
				insertContactIndex(database, serverId, multipleHexName);

				if (++count >= 500) {
					count = 0;
					try {
						database.yieldIfContendedSafely();
					} catch(RuntimeException ex) {
						Log.d(TAG, "Yield is failure!");
						throw ex;
					}
				}
			}
			database.setTransactionSuccessful();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return success;
	}

	/**
	 * Posts the helper instead of assigning it, so the assignment happens on the worker thread in
	 * queue order; before the looper is prepared the call does nothing.
	 */
	public void setDatabaseHelper(SearchDBHelper dbHelper) {
		if (workHandler != null)
			Message.obtain(workHandler, MSG_SET_DATABASE_HELPER, dbHelper)
					.sendToTarget();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * No database is attached, because contact requests need only the name and the server id.
	 */
	public void requestContactIndex(String serverId, String name) {
		if (workHandler != null) {
			IndexRequest req = new IndexRequest();
			req.type = SearchType.contact_name;
			req.serverId = serverId;
			req.name = name;
			Message.obtain(workHandler, MSG_INDEX_REQUEST, req).sendToTarget();
		}
	}
	
	public void requestDepartmentIndex(SQLiteDatabase db, String serverId, String name) {
		if (workHandler != null) {
			IndexRequest req = new IndexRequest();
			req.database = db;
			req.type = SearchType.department;
			req.serverId = serverId;
			req.name = name;
			Message.obtain(workHandler, MSG_INDEX_REQUEST, req).sendToTarget();
		}
	}

	/**
	 * The rewrite or other mode travels in arg1, apart from the message code.
	 */
	public void requestRebuild(SQLiteDatabase db, boolean rewrite) {
		if (workHandler != null) {
			int what = rewrite ? MSG_REBUILD_REWRITE : MSG_REBUILD_UPSERT;
			Message.obtain(workHandler, MSG_REBUILD, what, 0, db)
					.sendToTarget();
		}
	}

	/**
	 * Message codes go in msg.what and rebuild modes in arg1, so MSG_REBUILD and
	 * MSG_REBUILD_REWRITE can both be 1 without clashing.
	 */
	private final int MSG_SET_DATABASE_HELPER = 3;
	private final int MSG_REBUILD = 1;
	private final int MSG_INDEX_REQUEST = 0;
	private final int MSG_REBUILD_DEPARTMENT_INDEX = 4;
	private final int MSG_REBUILD_REWRITE = 1;
	private final int MSG_REBUILD_UPSERT = 0;

	/**
	 * Created with the looper of the thread that constructs SearchIndexThread, so listener
	 * callbacks run there. A rebuild counts as successful only when arg1 == 1.
	 */
	private Handler replyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INDEX_REQUEST:
				if (listener != null) {
					IndexRequest req = (IndexRequest) msg.obj;
					// Reports success for contact and department requests alike; the worker sends
					// this reply after every insert without checking the insert's result.
					listener.onContactIndexed(req.serverId, req.name, true);
				}
				break;
			case MSG_REBUILD:
				if (listener != null) {
					SQLiteDatabase database = (SQLiteDatabase) msg.obj;
					boolean success = msg.arg1 == 1;
					listener.onIndexRebuilt(database, success);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onLooperPrepared() {
		// Runs on this thread's looper, so each case below runs off the caller's thread and in
		// posting order.
		workHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_INDEX_REQUEST: {
					IndexRequest req = (IndexRequest) msg.obj;
					// Single-row requests insert directly, outside any explicit transaction.
					SQLiteDatabase database = dbHelper
							.getWritableDatabase(getDatabasePassword());
					boolean isSearchIndex = req.type == SearchType.contact_name;
					String multipleHexName = pinyinConverter.getSearchKey(req.name, isSearchIndex);
					if (isSearchIndex)
						insertContactIndex(database, req.serverId,
								multipleHexName);
					else {
						String path = buildDepartmentPath(req.database, req.serverId);
						insertDepartmentIndex(database, req.serverId, multipleHexName, path);
					}						

					Message.obtain(replyHandler, MSG_INDEX_REQUEST, req)
							.sendToTarget();				 	
					break;
				}
				case MSG_REBUILD: {
					SQLiteDatabase db = (SQLiteDatabase) msg.obj;
					int mode = msg.arg1;
 					// Contacts are rebuilt before departments, each in its own transaction. The
 					// department pass runs even if the contact pass failed, and the reply carries
 					// 1 only when both succeeded.
 					boolean rebuildSearchIndex = rebuildContactIndex(db, mode);
 					boolean rebuildDepartmentIndex = rebuildDepartmentIndex(db, mode);
					int result = rebuildSearchIndex && rebuildDepartmentIndex ? 1 
							: 0;										
					Message.obtain(replyHandler, MSG_REBUILD, result, 0, db)
							.sendToTarget();			
					break;
				}
				case MSG_SET_DATABASE_HELPER: {
					dbHelper = (SearchDBHelper) msg.obj;
					break;
				}
				case MSG_REBUILD_DEPARTMENT_INDEX: {
					SQLiteDatabase db = (SQLiteDatabase) msg.obj;
 					int mode = msg.arg1;
 					boolean success = rebuildDepartmentIndex(db, mode);
					int result = success ? 1 : 0;										
					// Replied as MSG_REBUILD, so the listener gets onIndexRebuilt for a
					// department-only rebuild as well.
					Message.obtain(replyHandler, MSG_REBUILD, result, 0, db)
							.sendToTarget();
					break;
				}
				default:

				}
			}
		};
	}
}
