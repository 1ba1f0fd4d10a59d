/*
 * Creates and upgrades the per-user chat SQLite database: tables for chat rooms, group members,
 * the group-to-member map with its ordering index and joined view, and starred messages. The file
 * name is built from a name passed in, and the latest such name is kept in a static field so
 * callers can compare it later. The schema version defaults to 3.
 */
package cn.norvavio.work.impub.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ChatDbHelper extends SQLiteOpenHelper {
    /**
     * Static, so shared by every instance: it holds the name from the latest helper built through
     * the three-argument constructor, while the four-argument constructor used alone leaves it
     * unchanged.
     */
    private static String dbName;

    protected ChatDbHelper(Context context, String databaseName) {
        this(context, databaseName, null);
    }

    protected ChatDbHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory cursorFactory) {
        this(context, databaseName, cursorFactory, 3);
        ChatDbHelper.dbName = databaseName;
    }

    protected ChatDbHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory cursorFactory, int databaseVersion) {
        super(context, buildDbFileName(databaseName), cursorFactory, databaseVersion);
    }

    /**
     * E.g. the name "u42" gives the file emm_echat_u42.db.
     */
    public static String buildDbFileName(String databaseName) {
        return "emm_echat_" + databaseName + ".db";
    }

    private void upgradeToVersion3(SQLiteDatabase db) {
        Log.d("xyz", "updateToVersion3");
        db.execSQL("ALTER TABLE chatrooms ADD COLUMN chatroom_type INTEGER DEFAULT '3';");
    }

    private void upgradeToVersion2(SQLiteDatabase db) {
        Log.d("xyz", "updateToVersion2");
        db.execSQL("CREATE TABLE star_message (target_id TEXT NOT NULL, message_id TEXT NOT NULL, message_content TEXT, target_type INTEGER DEFAULT '1', constraint _id primary key (target_id, message_id));");
    }

    public String getDbName() {
        return ChatDbHelper.dbName;
    }

    /**
     * Builds the version 3 schema directly, including star_message and chatroom_type, so onUpgrade
     * does not run on a fresh install.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE chatrooms (_id INTEGER PRIMARY KEY AUTOINCREMENT,display_name TEXT NOT NULL, server_id TEXT NOT NULL UNIQUE,avatar TEXT,admin TEXT, description TEXT, portrait_path TEXT,update_time LONG,create_time LONG,user_count LONG,chatroom_type INTEGER DEFAULT '3',type INTEGER);");
        db.execSQL("CREATE TABLE group_members (_id INTEGER PRIMARY KEY AUTOINCREMENT,display_name TEXT NOT NULL,server_id TEXT NOT NULL UNIQUE,sex INTEGER NOT NULL DEFAULT '0',portrait_path TEXT,name_pinyin TEXT,team_role INTEGER DEFAULT '4',nick_name TEXT);");
        db.execSQL("CREATE TABLE gm_map (group_id TEXT NOT NULL, member_id TEXT NOT NULL, member_order INTEGER, constraint _id primary key (group_id, member_id));");
        // The LEFT JOIN keeps map rows whose member_id has no group_members row, with NULL profile
        // columns.
        db.execSQL("CREATE VIEW view_get_members_from_ship AS SELECT ship.group_id as group_id, ship.member_order as member_order, members.server_id, members.display_name, members.portrait_path, members.name_pinyin, members.sex, members.team_role, members.nick_name FROM gm_map ship LEFT JOIN group_members members  ON ship.member_id = members.server_id;");
        db.execSQL("CREATE INDEX member_order_idx ON gm_map(member_order);");
        db.execSQL("CREATE TABLE star_message (target_id TEXT NOT NULL, message_id TEXT NOT NULL, message_content TEXT, target_type INTEGER DEFAULT '1', constraint _id primary key (target_id, message_id));");
    }

    public void onOpen(SQLiteDatabase db) {
        db.execSQL("PRAGMA foreign_keys = ON");
    }

    /**
     * The steps chain by version: from 1 both run, from 2 only upgradeToVersion3; e.g. going from
     * 1 to 3 creates star_message and then adds chatroom_type.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            upgradeToVersion2(db);
            oldVersion++;
        }
        if (oldVersion <= 2) {
            upgradeToVersion3(db);
            oldVersion++;
        }
    }
}
