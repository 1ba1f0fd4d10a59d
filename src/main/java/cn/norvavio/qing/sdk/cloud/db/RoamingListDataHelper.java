/*
 * Maps roaming list items to and from rows of the "roaming_list" table and runs the list queries,
 * each scoped by server and user id. The "mtime" column holds the item's millisecond mtime and
 * also serves as its opv, so the local max opv, range deletes and paging cursors are all bounds on
 * mtime. getContentValues and getItem are the two halves of the row mapping. The inherited
 * deleteByColumn and selectByColumn helpers and every list query here read rows back through
 * getItem. Most list queries keep only rows whose is_deleted is 0.
 */
package cn.norvavio.qing.sdk.cloud.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingListItem;
import cn.norvavio.qing.sdk.param.JSONParam;

import java.util.LinkedList;

/**
 * Has no fields of its own; every query gets its database from the DBHelper singleton for the
 * context held by DataHelper.
 */
public class RoamingListDataHelper extends DataHelper<RoamingListItem> {

	public RoamingListDataHelper(Context context){
		super(context);
	}
	
	//根据fileid删除记录
	public int deleteByFileId(String server, String userId, String fileId){
		return deleteByColumn(server, userId, "fileid", fileId);
	}
	
	//根据mtime删除记录
	public int deleteByOpv(String server, String userId, long opv){
		// The opv is matched against mtime as a decimal string, so only rows whose mtime equals it
		// exactly are removed.
		return deleteByColumn(server, userId, "mtime", String.valueOf(opv));
	}
	
	// 根据roamingid删除记录
	public int deleteByRoamingId(String server, String userId, String externalId){
		return deleteByColumn(server, userId, "roamingid", externalId);
	}
	
	/**
	 * 删除区间OPV内的记录
	 * @param userid
	 * @param maxOpv 大opv
	 * @param minOpv 小opv
	 */
	public void deleteItems(String server, String userid, long maxOpv, long minOpv){
		// Both bounds are inclusive: with maxOpv 200 and minOpv 100, rows at 100, 150 and 200 go
		// while 99 and 201 stay; if minOpv is above maxOpv nothing matches.
		SQLiteDatabase db = DBHelper.getInstance(getContext()).getReadableDatabase();
		StringBuilder selection = new StringBuilder();
		selection.append("server =?").append(" AND ");
		selection.append("userid =?").append(" AND ");
		selection.append("mtime <=?").append(" AND ");
		selection.append("mtime >=?");
		db.delete(getTableName(), selection.toString(), new String[]{server, userid, String.valueOf(maxOpv), String.valueOf(minOpv)});
	}
	
	/**
	 * 从offset开始查找count条收藏记录
	 * @param userid
	 * @param offset 起始记录（从0开始）
	 * @param count 记录个数
	 * @return
	 */
	public LinkedList<RoamingListItem> getCollectRoamingListItems(String server, String userid, long offset, long count){
		
		// Offset and count are concatenated into the SQL as numbers, and SQLite reads "LIMIT a, b"
		// as skip a, take b: offset 20 and count 10 give the 21st to 30th newest rows. A
		// collection_time of 0 counts as not collected, so only collected, undeleted rows are
		// returned.
		LinkedList<RoamingListItem> items = new LinkedList<RoamingListItem>();
		DBHelper mDBHelper = DBHelper.getInstance(getContext());
		SQLiteDatabase db =  mDBHelper.getReadableDatabase();
		String selectLimit = "SELECT * FROM " + getTableName() + " WHERE userid=?" 
		+ " AND server=?" + " AND collection_time<> ?" 
		+ " AND is_deleted=?" 
		+ " ORDER BY mtime DESC LIMIT " + offset + ", " + count;
		// Argument order must follow placeholder order: userid, server, then "0" for
		// collection_time and "0" for is_deleted.
		Cursor cursor = db.rawQuery(selectLimit, new String[]{userid, server, "0", "0"});
		// The cursor is closed in finally, so it is released even if getItem throws part way
		// through.
		if(cursor!= null){
			try{
				while(cursor.moveToNext()){
					items.add(getItem(cursor));
				}
			}finally{
				cursor.close();	
			}
		}
		return items;	
	}
	
	@Override
	protected ContentValues getContentValues(RoamingListItem item) {
		// A null external is stored as SQL NULL, which getItem reads back as an empty JSONParam,
		// so a null external does not survive a round trip; _id is not put, so this mapping never
		// writes the row id.
		ContentValues values = new ContentValues();	
		if(item.getExternal() == null){
			values.putNull("external");	
		}else{
			values.put("external", item.getExternal().toJson());
		}
		values.put("userid", item.getUserId());
		values.put("server", item.getServer());
		values.put("app_type", item.getAppType());
		values.put("collection_time", item.getCollectionTime());
		values.put("fileid", item.getFileId());
		values.put("status", item.getStatus());
		values.put("ctime", item.getCtime());
		values.put("fname", item.getFname());
		values.put("fsize", item.getFsize());
		values.put("original_device_id", item.getOriginalDeviceId());
		values.put("original_device_name", item.getDeviceName());
		values.put("original_device_type", item.getDeviceType());
		values.put("roamingid", item.getRoamingId());
		values.put("file_src", item.getFileSrc());
		// Booleans such as is_temp and is_deleted are stored by SQLite as 1 or 0, which getItem
		// compares against 1.
		values.put("is_temp", item.isTemp());
		values.put("path", item.getPath());
		values.put("breakpoint", item.getBreakpoint());
		values.put("is_deleted", item.isDeleted());
		// This value is what every opv method in this class bounds and sorts on.
		values.put("mtime", item.getMtimeMs());
		values.put("visibility", item.getVisibility());
		return values;
	}

	@Override
	protected RoamingListItem getItem(Cursor cursor) {
		// Columns are looked up by name, so a cursor must carry all of them; every query in this
		// class that calls getItem selects all columns.
		long id = cursor.getLong(cursor.getColumnIndex("_id"));
		String userid = cursor.getString(cursor
				.getColumnIndex("userid"));
		String server = cursor.getString(cursor.getColumnIndex("server"));
		String appType = cursor.getString(cursor
				.getColumnIndex("app_type"));
		long ctime = cursor.getLong(cursor.getColumnIndex("ctime"));
		String roamingId = cursor.getString(cursor
				.getColumnIndex("roamingid"));
		String fname = cursor.getString(cursor.getColumnIndex("fname"));
		long fsize = cursor.getLong(cursor.getColumnIndex("fsize"));
		long collectionTime = cursor.getLong(cursor
				.getColumnIndex("collection_time"));
		String fileStatus = cursor.getString(cursor
				.getColumnIndex("status"));
		String deviceName = cursor.getString(cursor
				.getColumnIndex("original_device_name"));
		String deviceId = cursor.getString(cursor
				.getColumnIndex("original_device_id"));
		String deviceType = cursor.getString(cursor
				.getColumnIndex("original_device_type"));
		String fileId = cursor.getString(cursor
				.getColumnIndex("fileid"));
		String fileSrc = cursor.getString(cursor
				.getColumnIndex("file_src"));
		boolean isTemp = cursor.getInt(cursor
				.getColumnIndex("is_temp"))==1;
		String path = cursor.getString(cursor.getColumnIndex("path"));
		String ext = cursor.getString(cursor.getColumnIndex("external"));
		JSONParam external;
		// After loading, external is never null, even for rows saved with a null external.
		if(ext == null){
			external = new JSONParam();
		}else{
			external = JSONParam.fromJson(ext);
		}
		String breakPoint = cursor.getString(cursor.getColumnIndex("breakpoint"));	
		boolean isDeleted = cursor.getInt(cursor
				.getColumnIndex("is_deleted")) == 1;
		long mtime = cursor
				.getLong(cursor.getColumnIndex("mtime"));
		int visibility = cursor.getInt(cursor.getColumnIndex("visibility"));
		// Visibility and the row id are not constructor arguments, so they are set on the item
		// after it is built.
		RoamingListItem item = new RoamingListItem(server, userid, fileId, fname, fsize, ctime, 
				appType, fileStatus, collectionTime, roamingId, deviceId, 
				deviceName, deviceType, fileSrc, isTemp, path, external, breakPoint, isDeleted, mtime);
		item.setVisibility(visibility);
		item.setRowId(id);
		return item;
	}
	
	public RoamingListItem getItemByFileId(String server, String userid, String fileId) {
		return selectByColumn(server, userid, "fileid", fileId);
	}
	
	/**
	 * Like deleteByOpv, this matches only a row whose mtime equals opv exactly.
	 */
	public RoamingListItem getItemByOpv(String server, String userid, long opv) {
		return selectByColumn(server, userid, "mtime", String.valueOf(opv));
	}
	public RoamingListItem getItemByPath(String server, String userid, String path) {
		return selectByColumn(server, userid, "path", path);
	}
	public RoamingListItem getItemByRoamingId(String server, String userid, String roamingId) {
		return selectByColumn(server, userid, "roamingid", roamingId);
	}
	
	/**
	 * 获取在本地存的最大opv
	 * @param userid
	 * @return 如果不存在，返回0
	 */
	public long getMaxLocalOpv(String server, String userid){
		// Starts at 0, and the loop keeps the value of the last row read; the MAX aggregate
		// returns a single row, and deleted and collected rows are counted too, since no
		// is_deleted or collection_time filter is applied.
		long opv = 0;
		DBHelper mDBHelper = DBHelper.getInstance(getContext());
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		String sql = "SELECT MAX(mtime) AS mtime FROM " + getTableName()+ " WHERE "
				+ "userid=?" + " AND server=?";
		Cursor cursor = db.rawQuery(sql, new String[]{userid, server});
		if(cursor != null){
			try {
				while (cursor.moveToNext()) {
					opv  = cursor.getLong(cursor.getColumnIndex("mtime"));
				}
			} finally {
				cursor.close();
			}
		}
		return opv;
	}
	
	/**
	 * 查找opv小于某条记录opv的局部记录,降序排列，不包括自身
	 * @param userid
	 * @return
	 */
	public LinkedList<RoamingListItem> getRoamingListBySinOpv(String server, String userid, long opv, long count, boolean isIncludeCollect){
		// mtime < opv leaves out the row at opv itself, and results come newest first, at most
		// count of them: mtimes 500, 400, 300, 200 with opv 400 and count 2 give 300 then 200.
		// When isIncludeCollect is false, rows with a non-zero collection_time are left out. Both
		// branches use the same four placeholders, so one argument array fits either.
		LinkedList<RoamingListItem> items = new LinkedList<RoamingListItem>();
		SQLiteDatabase db = DBHelper.getInstance(getContext()).getReadableDatabase();
		StringBuilder selection = new StringBuilder();
		if(!isIncludeCollect){
			selection.append("userid =?").append(" AND ")
			.append("server =?").append(" AND ")
			.append("mtime <?").append(" AND ")
			.append("is_deleted=?")
			.append(" AND collection_time=0");
		}else{
			selection.append("userid =?").append(" AND ")
			.append("server =?").append(" AND ")
			.append("mtime <?").append(" AND ")
			.append("is_deleted=?");
		}
		Cursor cursor = db.query(getTableName(), null, 
				selection.toString(),
				new String[]{userid, server, String.valueOf(opv), "0"},
				null, null, "mtime DESC ", String.valueOf(count));
		if(cursor!= null){
			try {
				while (cursor.moveToNext()) {
					RoamingListItem item = getItem(cursor);
					items.add(item);
				}	
			} finally {
				cursor.close();
			}
		}
		return items;
	}
	
	/**
	 * 查询大于某个opv的第一条数据
	 * @param userid
	 * @param opv
	 * @return
	 */
	public RoamingListItem getRoamingListAboveSinOpv(String server, String userid, long opv){
		// Strictly greater with ascending order, so the first row is the nearest newer item:
		// mtimes 100, 200, 300 with opv 200 return the row at 300. Null is returned when none
		// exists; no LIMIT is given, so the whole match is queried but only the first row is read.
		RoamingListItem item = null;
		SQLiteDatabase db = DBHelper.getInstance(getContext()).getReadableDatabase();
		StringBuilder selection = new StringBuilder();
			selection.append("userid =?").append(" AND ")
			.append("server =?").append(" AND ")
			.append("mtime >?").append(" AND ")
			.append("is_deleted=?");
		Cursor cursor = db.query(getTableName(), null, 
				selection.toString(),
				new String[]{userid, server, String.valueOf(opv), "0"},
				null, null, "mtime ASC ");
		if(cursor!= null){
			try {
				if (cursor.moveToNext()) {
					item = getItem(cursor);	
				}	
			} finally {
				cursor.close();
			}
		}
		return item;
	}
	/**
	 * 查询大于等于某个opv的第一条数据
	 * @param userid
	 * @param opv
	 * @return
	 */
	public RoamingListItem getRoamingListBeforeSinOpv(String server, String userid, long opv){
		// Same as the strictly-greater lookup but inclusive, so opv 200 returns the row at 200
		// itself if it is not deleted, and opv 250 returns the row at 300.
		RoamingListItem item = null;
		SQLiteDatabase db = DBHelper.getInstance(getContext()).getReadableDatabase();
		StringBuilder selection = new StringBuilder();
		selection.append("userid =?").append(" AND ")
		.append("server =?").append(" AND ")
		.append("mtime >=?").append(" AND ")
		.append("is_deleted=?");
		Cursor cursor = db.query(getTableName(), null, 
				selection.toString(),
				new String[]{userid, server, String.valueOf(opv), "0"},
				null, null, "mtime ASC ");
		if(cursor!= null){
			try {
				if (cursor.moveToNext()) {
					item = getItem(cursor);	
				}	
			} finally {
				cursor.close();
			}
		}
		return item;
	}

	/**
	 * 根据opv区间查找局部记录,降序排列
	 * @param userId
	 * @return
	 */
	public LinkedList<RoamingListItem> getRoamingListByGapWithOpv(String server, String userId, long maxOpv, long minOpv){
		// Both bounds are exclusive, unlike deleteItems: maxOpv 300 and minOpv 100 return only
		// rows strictly between them, such as 200, newest first and with no limit.
		LinkedList<RoamingListItem> items = new LinkedList<RoamingListItem>();
		SQLiteDatabase db = DBHelper.getInstance(getContext()).getReadableDatabase();
		StringBuilder selection = new StringBuilder();
		selection.append("userid =?").append(" AND ")
		.append("server =?").append(" AND ")
		.append("mtime <?").append(" AND ")
		.append("mtime >?").append(" AND ")
		.append("is_deleted=?");
		Cursor cursor = db.query(getTableName(), null,
				selection.toString(),
				new String[]{userId, server, String.valueOf(maxOpv), String.valueOf(minOpv), "0"},
				null, null, "mtime DESC ", null);
		if(cursor!= null){
			try{
				while (cursor.moveToNext()) {
					RoamingListItem item = getItem(cursor);
					items.add(item);
				}	
			}finally{
				cursor.close();
			}
		}
		return items;
	}

	/**
	 * 通过条数，查找最新的局部记录,降序排列
	 * @param userId
	 * @param count
	 * @return
	 */
	public LinkedList<RoamingListItem> getRoamingListByCountWithOpv(String server, String userId, long count,
			boolean isIncludeCollect){
		// Returns the newest count undeleted rows with no opv bound; the mtime of the last item
		// returned can be passed as opv to getRoamingListBySinOpv to read the next page.
		LinkedList<RoamingListItem> items = new LinkedList<RoamingListItem>();
		SQLiteDatabase db = DBHelper.getInstance(getContext()).getReadableDatabase();
		StringBuilder selection = new StringBuilder();
		if(!isIncludeCollect){
			selection.append("userid =?").append(" AND ")
			.append("server =?").append(" AND ")
			.append("is_deleted=?")
			.append(" AND collection_time=0");
		}else{
			selection.append("userid =?").append(" AND ")
			.append("server =?").append(" AND ")
			.append("is_deleted=?");
		}
		Cursor cursor = db.query(getTableName(), null, 
				selection.toString(),
				new String[]{userId, server, "0"},
				null, null, "mtime DESC ",
				String.valueOf(count));
		if(cursor!= null){
			try{
				while (cursor.moveToNext()) {
					RoamingListItem item = getItem(cursor);
					items.add(item);
				}	
			}finally{
				cursor.close();
			}
		}
		return items;
	}

	@Override
	protected String getTableName() {
		return "roaming_list";
	}
}
