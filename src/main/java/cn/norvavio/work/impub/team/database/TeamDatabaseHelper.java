/*
 * Opens the per-user SQLite file holding the team table, named wps_teams_ plus the user id plus
 * .db, for example wps_teams_42.db. getInstance keeps one shared helper and replaces it only when
 * a different user's file is requested.
 */
package cn.norvavio.work.impub.team.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public class TeamDatabaseHelper extends SQLiteOpenHelper {
    private static final int sVersion = 1;
    private static TeamDatabaseHelper sInstance = null;

    protected TeamDatabaseHelper(Context context, String peerId) {
        this(context, buildDatabaseFileName(peerId), null);
    }

    public TeamDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory, sVersion);
    }

    public static String buildDatabaseFileName(String peerId) {
        return "wps_teams_" + peerId + ".db";
    }

    /**
     * The getWritableDatabase call opens the file at once, which creates the team table on first
     * use, and turns on write-ahead logging on versions above Honeycomb.
     */
    public static synchronized TeamDatabaseHelper getInstance(Context context, String peerId) {
        if(sInstance == null || !sInstance.getDatabaseName().equals(buildDatabaseFileName(peerId))) {
            sInstance = new TeamDatabaseHelper(context, peerId);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                sInstance.getWritableDatabase().enableWriteAheadLogging();
            }
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is NOT NULL UNIQUE and is the key the provider upserts by. name is NOT NULL, so
        // inserts without a name fail.
        db.execSQL("CREATE TABLE team (_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT NOT NULL UNIQUE,name TEXT NOT NULL, avatar TEXT,notify INTEGER, is_favorite INTEGER, member_count INTEGER, type INTEGER,self_role INTEGER,update_time LONG,notice TEXT,create_at LONG,member_type INTEGER,is_data_valid INTEGER,room_owner TEXT,extra TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
    }

}
