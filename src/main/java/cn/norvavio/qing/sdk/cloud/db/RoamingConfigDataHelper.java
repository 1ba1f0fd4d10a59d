/*
 * Stores one roaming configuration value, the "end_opv" number, per user and server in the
 * "roaming_config" table. Reads go through the base class's equality filter and return the first
 * matching row or null. Writes store only the user, server and opv columns.
 */
package cn.norvavio.qing.sdk.cloud.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.norvavio.qing.sdk.cloud.entry.RoamingConfigEntry;

public class RoamingConfigDataHelper extends DataHelper<RoamingConfigEntry> {

    public RoamingConfigDataHelper(Context context) {
        super(context);
    }

    public RoamingConfigEntry getRoamingConfigEntry(String server, String useId) {
        return selectByColumn(server, useId, "userid", useId);
    }

    @Override
    protected ContentValues getContentValues(RoamingConfigEntry item) {
        ContentValues values = new ContentValues();
        values.put("userid", item.getUserId());
        values.put("server", item.getServer());
        values.put("end_opv", item.getOpv());
        return values;
    }

    /**
     * Maps "end_opv" back into the entry's opv, and sets the row id so a later update targets this
     * row.
     */
    @Override
    protected RoamingConfigEntry getItem(Cursor cursor) {
        long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        String userId = cursor.getString(cursor.getColumnIndex("userid"));
        String server = cursor.getString(cursor.getColumnIndex("server"));
        long opv = cursor.getLong(cursor.getColumnIndex("end_opv"));
        RoamingConfigEntry item = new RoamingConfigEntry(server, userId, opv);
        item.setRowId(rowId);
        return item;
    }

    @Override
    protected String getTableName() {
        return "roaming_config";
    }

}
