/*
 * Stores history file-cache entries in the "history_filecache" table, where each row ties a user,
 * server, local id and history id to a guid, an access value and a file name. Lookups and deletes
 * go through the base class's equality filters on "historyid" or "guid" within one user and
 * server. getContentValues and getItem mirror each other over the same seven columns.
 */
package cn.norvavio.qing.sdk.cloud.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.norvavio.qing.sdk.cloud.entry.HistoryFileCacheItem;

public class HistoryFileCacheListDataHelper extends DataHelper<HistoryFileCacheItem> {

    public HistoryFileCacheListDataHelper(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "history_filecache";
    }

    /**
     * Returns the first entry with this history id for the user and server, or null.
     */
    public HistoryFileCacheItem getByHistoryId(String useId, String server, String historyId) {
        return selectByColumn(useId, server, "historyid", historyId);
    }

    public int deleteByGuid(String userId, String server, String guid) {
        return deleteByColumn(userId, server, "guid", guid);
    }

    /**
     * Returns the number of rows removed, which can exceed one if the history id is stored more
     * than once.
     */
    public int deleteByHistoryid(String userId, String server, String historyId) {
        return deleteByColumn(userId, server, "historyid", historyId);
    }

    public HistoryFileCacheItem getByGuid(String userId, String server, String guid) {
        return selectByColumn(userId, server, "guid", guid);
    }

    @Override
    protected ContentValues getContentValues(HistoryFileCacheItem item) {
        ContentValues values = new ContentValues();
        values.put("userid", item.getUserId());
        values.put("server", item.getServer());
        values.put("localid", item.getLocalId());
        values.put("historyid", item.getHistoryId());
        values.put("guid", item.getGuid());
        values.put("access", item.getAccess());
        values.put("fname", item.getFname());
        return values;
    }

    /**
     * The row id is attached after construction so later update and delete calls can target this
     * row.
     */
    @Override
    protected HistoryFileCacheItem getItem(Cursor cursor) {
        long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        String userId = cursor.getString(cursor.getColumnIndex("userid"));
        String server = cursor.getString(cursor.getColumnIndex("server"));
        String localId = cursor.getString(cursor.getColumnIndex("localid"));
        String historyId = cursor.getString(cursor.getColumnIndex("historyid"));
        String guid = cursor.getString(cursor.getColumnIndex("guid"));
        long access = cursor.getLong(cursor.getColumnIndex("access"));
        String fname = cursor.getString(cursor.getColumnIndex("fname"));
        HistoryFileCacheItem item = new HistoryFileCacheItem(
                server, userId, localId, historyId, guid, access, fname);
        item.setRowId(rowId);
        return item;
    }

}
