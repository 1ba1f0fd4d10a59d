/*
 * Maps CurrentFileCacheItem objects to and from rows of current_filecache, supplying the table
 * name, the column values and the row reader that the generic DataHelper base calls. Lookups and
 * deletes by local ID go through the inherited column-based helpers, both scoped by server and
 * user ID.
 */
package cn.norvavio.qing.sdk.cloud.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.norvavio.qing.sdk.cloud.entry.CurrentFileCacheItem;

public class CurrentFileCacheListDataHelper extends DataHelper<CurrentFileCacheItem> {

	public CurrentFileCacheListDataHelper(Context context) {
		super(context);
	}

	/**
	 * Returns the count from deleteByColumn, matching rows on localid within the given server and
	 * user.
	 */
	public int deleteByLocalId(String server, String userId, String localId) {
		return deleteByColumn(server, userId, Constants.CurrentFileCacheColumns.COLUMN_LOCALID, localId);
	}

	/**
	 * Looks up by localid through selectByColumn, again limited to the given server and user.
	 */
	public CurrentFileCacheItem getByLocalId(String server, String userId, String localId) {
		return selectByColumn(server, userId, Constants.CurrentFileCacheColumns.COLUMN_LOCALID, localId);
	}

	@Override
	protected ContentValues getContentValues(CurrentFileCacheItem item) {
		// _ID is not put, so when these values are inserted SQLite picks the row id for the
		// integer primary key; the four keys match the other columns of current_filecache.
		ContentValues values = new ContentValues();

		values.put(Constants.CurrentFileCacheColumns.COLUMN_USERID, item.getUserId());
		values.put(Constants.CurrentFileCacheColumns.COLUMN_SERVER, item.getServer());
		values.put(Constants.CurrentFileCacheColumns.COLUMN_LOCALID, item.getLocalId());
		values.put(Constants.CurrentFileCacheColumns.COLUMN_GUID, item.getGuid());

		return values;
	}

	@Override
	protected String getTableName() {
		return Constants.CurrentFileCacheColumns.TABLE_NAME;
	}

	@Override
	protected CurrentFileCacheItem getItem(Cursor cursor) {
		// getColumnIndex finds each column by name, so the cursor must include _id, localid,
		// userid, server and guid, in any order.
		long rowId = cursor.getLong(cursor.getColumnIndex(Constants.CurrentFileCacheColumns._ID));

		String localId = cursor
				.getString(cursor.getColumnIndex(Constants.CurrentFileCacheColumns.COLUMN_LOCALID));
		String userId = cursor.getString(cursor
				.getColumnIndex(Constants.CurrentFileCacheColumns.COLUMN_USERID));
		String server = cursor.getString(cursor
				.getColumnIndex(Constants.CurrentFileCacheColumns.COLUMN_SERVER));
		String guid = cursor.getString(cursor
				.getColumnIndex(Constants.CurrentFileCacheColumns.COLUMN_GUID));

		CurrentFileCacheItem item = new CurrentFileCacheItem(server, userId, localId, guid);
		// The row id is set separately because the constructor takes only the four stored fields.
		item.setRowId(rowId);

		return item;
	}

}
