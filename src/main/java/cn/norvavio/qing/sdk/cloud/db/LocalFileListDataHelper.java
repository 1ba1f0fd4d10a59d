/*
 * Keeps a mapping between local ids and file ids in the "fid_map" table, scoped by user and
 * server, so either id can be resolved to the other. Each lookup returns the first matching row or
 * null, and each delete returns the number of rows removed. Reads cover four columns plus "_id".
 */
package cn.norvavio.qing.sdk.cloud.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.norvavio.qing.sdk.cloud.entry.LocalFileItem;

public class LocalFileListDataHelper extends DataHelper<LocalFileItem> {

    public LocalFileListDataHelper(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "fid_map";
    }

    public int deleteByFileId(String userId, String server, String fileId) {
        return deleteByColumn(userId, server, "fileid", fileId);
    }

    /**
     * Resolves a file id to its mapping; getLocalId on the result gives the local side.
     */
    public LocalFileItem getByFileId(String userId, String server, String fileId) {
        return selectByColumn(userId, server, "fileid", fileId);
    }

    public LocalFileItem getByLocalId(String userId, String server, String localId) {
        return selectByColumn(userId, server, "localid", localId);
    }

    public int deleteByLocalId(String userId, String server, String localId) {
        return deleteByColumn(userId, server, "localid", localId);
    }

    @Override
    protected ContentValues getContentValues(LocalFileItem item) {
        ContentValues values = new ContentValues();
        values.put("userid", item.getUserId());
        values.put("server", item.getServer());
        values.put("localid", item.getLocalId());
        values.put("fileid", item.getFileId());
        return values;
    }

    /**
     * The row id is set after construction so update and delete can find this row.
     */
    @Override
    protected LocalFileItem getItem(Cursor cursor) {
        long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        String userId = cursor.getString(cursor.getColumnIndex("userid"));
        String server = cursor.getString(cursor.getColumnIndex("server"));
        String localId = cursor.getString(cursor.getColumnIndex("localid"));
        String fileId = cursor.getString(cursor.getColumnIndex("fileid"));
        LocalFileItem item = new LocalFileItem(server, userId, localId, fileId);
        item.setRowId(rowId);
        return item;
    }

}
