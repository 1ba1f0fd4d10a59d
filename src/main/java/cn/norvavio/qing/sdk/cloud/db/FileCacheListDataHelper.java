/*
 * Stores file-cache entries in the "filecache" table, each scoped to a user and a server. Entries
 * are looked up by source path with its modification time, by sha1, by local id, by group, parent
 * and file name, or by guid. getContentValues and getItem are the two directions of the column
 * mapping used by the base class's write and read paths, so a column added to one must be added to
 * the other. Every lookup is an equality-only AND filter that the base class builds from the
 * paired column and argument arrays.
 */
package cn.norvavio.qing.sdk.cloud.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.norvavio.qing.sdk.cloud.entry.FileCacheItem;

import java.util.LinkedList;

public class FileCacheListDataHelper extends DataHelper<FileCacheItem> {

    public FileCacheListDataHelper(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "filecache";
    }

    /**
     * 根据源文件路径和源文件修改时间获取项目
     */
    public LinkedList<FileCacheItem> getItemsBySrc(String userId, String server, String path,
            long srcModifyTime) {
        // The modification time is bound as its decimal string, for example 1500 becomes "1500",
        // because selection arguments are strings. A row matches only when both path and time are
        // equal, so a source file whose time changed finds no entry.
        String[] columns = {
                "server", "userid", "src_path",
                "src_mtime"
        };
        String[] args = {
                userId, server, path, String.valueOf(srcModifyTime)
        };
        return selectItems(columns, args);
    }

    public LinkedList<FileCacheItem> getItemsBySha1(String localId, String server, String sha1) {
        // Can return several entries, since nothing in this mapping makes sha1 unique.
        String[] columns = {
                "server", "userid", "sha1"
        };
        String[] args = {
                localId, server, sha1
        };
        return selectItems(columns, args);
    }

    public LinkedList<FileCacheItem> getItemsByLocalId(String localId, String server,
            String fileId) {
        String[] columns = {
                "server", "userid", "localid"
        };
        String[] args = {
                localId, server, fileId
        };
        return selectItems(columns, args);
    }

    public LinkedList<FileCacheItem> getItemsByGroupId(String localId, String server,
            String groupId, String parentId, String fname) {
        // Locates an entry by its place in a group: group id, parent id and file name must all be
        // equal.
        String[] columns = {
                "server", "userid", "groupid",
                "parentid", "fname"
        };
        String[] args = {
                localId, server, groupId, parentId, fname
        };
        return selectItems(columns, args);
    }

    public int deleteByGuid(String userId, String server, String guid) {
        return deleteByColumn(userId, server, "guid", guid);
    }

    /**
     * Returns the first entry with this guid, or null when none exists.
     */
    public FileCacheItem getByGuid(String userid, String server, String guid) {
        return selectByColumn(userid, server, "guid", guid);
    }

    /**
     * The nullable strings (src_path, sha1, groupid, parentid) are written as explicit SQL NULL
     * when absent. The row id is not written, so "_id" stays under the database's control.
     */
    @Override
    protected ContentValues getContentValues(FileCacheItem item) {
        ContentValues values = new ContentValues();
        values.put("access", item.getAccess());
        values.put("fname", item.getFname());
        values.put("guid", item.getGuid());
        values.put("localid", item.getLocalId());
        values.put("userid", item.getUserId());
        values.put("server", item.getServer());
        String srcPath = item.getSrcPath();
        if (null == srcPath) {
            values.putNull("src_path");
        } else {
            values.put("src_path", srcPath);
        }
        if (null == item.getSha1()) {
            values.putNull("sha1");
        } else {
            values.put("sha1", item.getSha1());
        }
        values.put("fver", item.getFver());
        String groupId = item.getGroupId();
        if (null == groupId) {
            values.putNull("groupid");
        } else {
            values.put("groupid", groupId);
        }
        String parentId = item.getParentId();
        if (null == parentId) {
            values.putNull("parentid");
        } else {
            values.put("parentid", parentId);
        }
        values.put("mtime", item.getMtime());
        values.put("last_mtime", item.getLastMtime());
        values.put("origin_mtime", item.getOriginMtime());
        values.put("src_mtime", item.getSrcMtime());
        return values;
    }

    /**
     * Reads each column by name, then passes the values to the constructor in its own order, where
     * srcModifyTime comes before srcPath. The row id is set afterwards so the entry can later be
     * updated or deleted.
     */
    @Override
    protected FileCacheItem getItem(Cursor cursor) {
        long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        long access = cursor.getLong(cursor.getColumnIndex("access"));
        String fname = cursor.getString(cursor.getColumnIndex("fname"));
        String guid = cursor.getString(cursor.getColumnIndex("guid"));
        String localid = cursor.getString(cursor.getColumnIndex("localid"));
        String userid = cursor.getString(cursor.getColumnIndex("userid"));
        String server = cursor.getString(cursor.getColumnIndex("server"));
        String sha1 = cursor.getString(cursor.getColumnIndex("sha1"));
        long fver = cursor.getLong(cursor.getColumnIndex("fver"));
        String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
        String parentId = cursor.getString(cursor.getColumnIndex("parentid"));
        long mtime = cursor.getLong(cursor.getColumnIndex("mtime"));
        long lastMtime = cursor.getLong(cursor.getColumnIndex("last_mtime"));
        long originMtime = cursor.getLong(cursor.getColumnIndex("origin_mtime"));
        String srcPath = cursor.getString(cursor.getColumnIndex("src_path"));
        long srcModifyTime = cursor.getLong(cursor.getColumnIndex("src_mtime"));
        FileCacheItem item = new FileCacheItem(
                server, userid, localid, guid, fname, access, sha1, fver, groupId,
                parentId, mtime, lastMtime, originMtime, srcModifyTime, srcPath);
        item.setRowId(rowId);
        return item;
    }
}
