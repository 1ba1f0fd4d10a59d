/*
 * Persists local roaming list entries in the "local_roaming_list" table and reads them back for a
 * user and server. Single-key lookups by local id, path or local roaming id go through the base
 * class, while list reads return entries sorted newest first by "ctime". The list queries build
 * their own selection so they can add ordering, a row limit and an optional "collection_time=0"
 * filter, which the base class's equality-only selection cannot express. getContentValues and
 * getItem mirror each other, with external round-tripping through JSON text and is_temp through an
 * integer flag.
 */
package cn.norvavio.qing.sdk.cloud.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.norvavio.qing.sdk.cloud.roaminglist.LocalListItem;
import cn.norvavio.qing.sdk.param.JSONParam;

import java.util.LinkedList;

public class LocalListDataHelper extends DataHelper<LocalListItem> {

    public LocalListDataHelper(Context context) {
        super(context);
    }

    public LocalListItem selectByLocalId(String userid, String server, String localId) {
        return selectByColumn(userid, server, "localid", localId);
    }

    public LocalListItem selectByPath(String userid, String server, String path) {
        return selectByColumn(userid, server, "path", path);
    }

    public int deleteByLocalRoamingId(String userid, String server, String localRoamingId) {
        return deleteByColumn(userid, server, "local_roamingid", localRoamingId);
    }

    public LocalListItem getItemByLocalRoamingId(String userid, String server,
            String localRoamingId) {
        return selectByColumn(userid, server, "local_roamingid", localRoamingId);
    }

    public int deleteByLocalId(String userid, String server, String localId) {
        return deleteByColumn(userid, server, "localid", localId);
    }

    public int deleteByPath(String userid, String server, String path) {
        return deleteByColumn(userid, server, "path", path);
    }

    /**
     * Returns up to count entries whose ctime is strictly below startTime, newest first. For
     * example, startTime 1000 and count 20 yields at most 20 rows with ctime 999 or lower, in
     * descending order. When needBackupMsg is false, only rows whose collection_time is 0 are
     * included.
     */
    public LinkedList<LocalListItem> getLocalListItemsByStartTime(String server, String useId,
            long startTime, long count, boolean needBackupMsg) {
        LinkedList<LocalListItem> items = new LinkedList<LocalListItem>();
        SQLiteDatabase db = DBHelper.getInstance(getContext()).getReadableDatabase();
        // The placeholders bind in order to userid, server and startTime, which is passed as a
        // string.
        String selection = "userid=? and server=? and ctime <?";
        if (!needBackupMsg) {
            selection += " and collection_time=0";
        }
        // The LIMIT clause is the decimal string of count.
        Cursor cursor = db.query(getTableName(), null, selection, new String[] {
                useId, server, String.valueOf(startTime)
        }, null, null, "ctime DESC ", count + "");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    items.add(getItem(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }

    @Override
    protected String getTableName() {
        return "local_roaming_list";
    }

    /**
     * An absent fail_msg or external becomes SQL NULL; otherwise external is stored as the JSON
     * text from toJson. visibility is written here, but on read it is applied through a separate
     * setter.
     */
    @Override
    protected ContentValues getContentValues(LocalListItem item) {
        ContentValues values = new ContentValues();
        values.put("userid", item.getUserId());
        values.put("server", item.getServer());
        values.put("localid", item.getLocalId());
        values.put("local_roamingid", item.getLocalRoamingId());
        values.put("app_type", item.getAppType());
        values.put("status", item.getStatus());
        values.put("collection_time", item.getCollectionTime());
        values.put("ctime", item.getCtime());
        values.put("fname", item.getFname());
        values.put("fsize", item.getFsize());
        values.put("file_src", item.getFileSrc());
        values.put("is_temp", item.isTemp());
        values.put("path", item.getPath());
        if (item.getFailMsg()== null) {
            values.putNull("fail_msg");
        } else {
            values.put("fail_msg", item.getFailMsg());
        }
        if (item.getExternal()== null) {
            values.putNull("external");
        } else {
            values.put("external", item.getExternal().toJson());
        }
        values.put("visibility", item.getVisibility());
        return values;
    }

    @Override
    protected LocalListItem getItem(Cursor cursor) {
        long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        String userId = cursor.getString(cursor.getColumnIndex("userid"));
        String server = cursor.getString(cursor.getColumnIndex("server"));
        String appType = cursor.getString(cursor.getColumnIndex("app_type"));
        long collection_time = cursor.getLong(cursor
                .getColumnIndex("collection_time"));
        long ctime = cursor.getLong(cursor.getColumnIndex("ctime"));
        String fname = cursor.getString(cursor.getColumnIndex("fname"));
        long fsize = cursor.getLong(cursor.getColumnIndex("fsize"));
        String localId = cursor.getString(cursor.getColumnIndex("localid"));
        String status = cursor.getString(cursor.getColumnIndex("status"));
        String localRoamingId = cursor.getString(cursor
                .getColumnIndex("local_roamingid"));
        String fileSrc = cursor.getString(cursor.getColumnIndex("file_src"));
        // is_temp reads as true only when the stored integer is exactly 1.
        boolean isTemp = cursor.getInt(cursor.getColumnIndex("is_temp")) == 1;
        String path = cursor.getString(cursor.getColumnIndex("path"));
        String externalJson = cursor.getString(cursor.getColumnIndex("external"));
        // A NULL external column is read as an empty JSONParam rather than null, so a null written
        // by getContentValues comes back as an empty object.
        JSONParam external = null;
        if (externalJson == null) {
            external = new JSONParam();
        } else {
            external = JSONParam.fromJson(externalJson);
        }
        int visibility = cursor.getInt(cursor.getColumnIndex("visibility"));

        String failMsg = cursor.getString(cursor.getColumnIndex("fail_msg"));
        LocalListItem item = new LocalListItem(
                server, userId, localRoamingId, fname, fsize, ctime, collection_time,
                localId, appType, status, fileSrc, isTemp, path, external, failMsg);
        // visibility is not a constructor argument, so it is applied afterwards together with the
        // row id.
        item.setVisibility(visibility);
        item.setRowId(rowId);
        return item;
    }

    /**
     * Works like getLocalListItemsByStartTime without the ctime bound, returning the newest count
     * entries for the user and server.
     */
    public LinkedList<LocalListItem> getLocalListItems(String server, String userId, long count,
            boolean needBackupMsg) {
        LinkedList<LocalListItem> items = new LinkedList<LocalListItem>();
        SQLiteDatabase db = DBHelper.getInstance(getContext()).getReadableDatabase();
        String selection = "userid =? and server =?";
        if (!needBackupMsg) {
            selection += " and collection_time=0";
        }
        Cursor cursor = db.query(getTableName(), null, selection, new String[] {
                userId, server
        }, null, null, "ctime DESC ", count + "");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    items.add(getItem(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }
    
    /**
     * Returns every entry for the user and server, newest first; the null limit leaves the result
     * unbounded, and no collection_time filter is applied.
     */
    public LinkedList<LocalListItem> getAllLocalListItems(String server ,String userId) {
        LinkedList<LocalListItem> items = new LinkedList<LocalListItem>();
        SQLiteDatabase db = DBHelper.getInstance(getContext()).getReadableDatabase();
        String selection = "userid =? and server =?";
        Cursor cursor = db.query(getTableName(), null, selection, new String[] {
                userId, server
        }, null, null, "ctime DESC ", null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    items.add(getItem(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }
}
