/*
 * Stores recently visited and pinned folders in the recentfolder table of recent.db, one row per
 * path, keyed by the MD5 of the path string. A row holds the path, a time in milliseconds and a
 * pathtype: listRecent reads type 0 and listPinned type 1. Writers hash the path and insert,
 * update or delete by that hash. Readers turn rows into Entry objects and close the cursor and
 * release the managed handle in finally. The table is created if missing on create and on every
 * open, and is dropped and rebuilt on upgrade, losing its rows.
 */
package cn.norvavio.moffice.main.local.filebrowser.recent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.norvavio.work.base.Md5Utils;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.util.BaseDatabase;

import java.io.File;
import java.util.Date;

public class RecentFolderDb extends BaseDatabase {
    public final String tableName;
    public final Context context;

    /**
     * One table row; pathType 0 is a recent folder and 1 a pinned one, as the list queries filter.
     */
    public static class Entry {
        public String pathMd5;
        public String path;
        public Date pathTime;
        public int pathType = 0;

        public Entry(String pathMd5, String path, Date pathTime,
                     int pathType) {
            this.pathMd5 = pathMd5;
            this.path = path;
            this.pathTime = pathTime;
            this.pathType = pathType;
        }
    }

    /**
     * Checks the app's database path first, then a recent.db in the storage helper's database
     * directory.
     */
    public static boolean databaseExists() {
        if (OfficeApplication.getInstanceFromBase().getDatabasePath("recent.db").exists()) {
            return true;
        }

        File old = new File(OfficeApplication.getInstanceFromBase().getStorage().getDatabaseDir(), "recent.db");
        if (old.exists()) {
            return true;
        }

        return false;
    }


    public RecentFolderDb(Context context) {
        super(context, "recent.db", 1);
        tableName = "recentfolder";
        this.context = context;
    }

    /**
     * True only when the table has no rows at all, pinned or recent.
     */
    public boolean isEmpty() {
        boolean ret = false;
        BaseDatabase.ManagedCursor managedCursor = query(tableName, new String[]{"path"}, null, null, null);
        Cursor cursor = managedCursor.cursor;
        try {
            int cursorCount = cursor.getCount();
            if (cursorCount == 0) {
                ret = true;
            } else {
                cursor.moveToFirst();
            }
        } finally {
            cursor.close();
            managedCursor.release();
        }
        return ret;
    }

    /**
     * pathmd5 is the primary key, so a second row for the same path string is refused by the
     * table; addRecent in RecentFolderManager calls updatePath when a row exists.
     */
    public boolean savePath(String path, Date date) {
        ContentValues cv = new ContentValues();
        cv.put("pathmd5", Md5Utils.md5OfString(path));
        cv.put("path", path);
        cv.put("pathtime", date.getTime());
        return insert(tableName, cv) > 0;
    }

    /**
     * Refreshes path and time for the row with the same hash; pathtype is not written, so a pinned
     * row stays pinned.
     */
    public boolean updatePath(String path, Date date) {
        ContentValues cv = new ContentValues();
        cv.put("pathmd5", Md5Utils.md5OfString(path));
        cv.put("path", path);
        cv.put("pathtime", date.getTime());
        return update(tableName, cv, "pathmd5='" + Md5Utils.md5OfString(path) + "'");
    }

    public boolean deletePath(String path) {
        return delete(tableName, "pathmd5='" + Md5Utils.md5OfString(path) + "'");
    }

    /**
     * Changes only the type of an existing row; no row is created for an unknown path.
     */
    public boolean updatePathType(String path, int pathType) {
        String md5 = Md5Utils.md5OfString(path);

        ContentValues cv = new ContentValues();
        cv.put("pathmd5", md5);
        cv.put("pathtype", pathType);

        return update(tableName, cv, "pathmd5='" + md5 + "'");
    }

    /**
     * Newest first, type 0 only, and the limit "0, 8" returns at most eight rows from offset 0.
     */
    public Entry[] listRecent() {
        BaseDatabase.ManagedCursor managedCursor = query(tableName, new String[]{"pathmd5", "path", "pathtime", "pathtype"}, "pathtype= 0", "pathtime desc", "0, 8");
        Cursor cursor = managedCursor.cursor;
        try {
            cursor.moveToFirst();
            // The array is sized from the row count; with no rows moveToFirst leaves the cursor
            // after the last row, so the loop ends and an empty array is returned.
            Entry entry[] = new Entry[cursor.getCount()];
            for (int i = 0; !cursor.isAfterLast(); i++) {
                entry[i] = (new Entry(getString(cursor, "pathmd5"), getString(cursor, "path"),
                        new Date(getLong(cursor, "pathtime")), getInt(cursor, "pathtype")));
                cursor.moveToNext();
            }
            return entry;
        } finally {
            cursor.close();
            managedCursor.release();
        }
    }

    /**
     * Same mapping as listRecent but for type 1 and with no row limit.
     */
    public Entry[] listPinned() {
        BaseDatabase.ManagedCursor managedCursor = query(tableName, new String[]{"pathmd5", "path", "pathtime", "pathtype"}, "pathtype= 1", "pathtime desc", null);
        Cursor cursor = managedCursor.cursor;
        try {
            cursor.moveToFirst();
            Entry entry[] = new Entry[cursor.getCount()];
            for (int i = 0; !cursor.isAfterLast(); i++) {
                entry[i] = (new Entry(getString(cursor, "pathmd5"), getString(cursor, "path"),
                        new Date(getLong(cursor, "pathtime")), getInt(cursor, "pathtype")));
                cursor.moveToNext();
            }
            return entry;
        } finally {
            cursor.close();
            managedCursor.release();
        }
    }

    /**
     * Returns null when no row has this path's hash or when any Throwable is raised.
     */
    public Entry findByPath(String path) {
        BaseDatabase.ManagedCursor managedCursor = null;
        Cursor cursor = null;
        Entry entry;
        try {
            managedCursor = query(tableName, new String[]{"pathmd5", "path", "pathtime", "pathtype"}, (new StringBuilder()).append("pathmd5='").append(Md5Utils.md5OfString(path)).append("' ").toString(), null, null);
            cursor = managedCursor.cursor;
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                entry = new Entry(getString(cursor, "pathmd5"), getString(cursor, "path"), new Date(getLong(cursor, "pathtime")), getInt(cursor, "pathtype"));
                return entry;
            }
        } catch (Throwable e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (managedCursor != null) {
                managedCursor.release();
            }
        }
        return null;
    }

    /**
     * IF NOT EXISTS makes this statement harmless to run on every open.
     */
    public String open() {
        return "CREATE TABLE IF NOT EXISTS `recentfolder` (pathmd5  CHAR(32)  PRIMARY KEY,path TEXT,pathtime TIMESTAMP(14) NOT NULL DEFAULT CURRENT_TIMESTAMP,pathtype INT UNSIGNED NOT NULL default 0 );";
    }

    @Override
    protected void onCreate2(SQLiteDatabase sqlitedatabase) {
        sqlitedatabase.execSQL(open());
    }

    @Override
    protected void onOpen2(SQLiteDatabase sqlitedatabase) {
        sqlitedatabase.execSQL(open());
    }

    /**
     * Any version change drops the table and recreates it empty.
     */
    @Override
    protected void onUpgrade2(SQLiteDatabase sqlitedatabase, int i, int j) {
        sqlitedatabase.execSQL("drop table recentfolder");
        onCreate2(sqlitedatabase);
    }
}
