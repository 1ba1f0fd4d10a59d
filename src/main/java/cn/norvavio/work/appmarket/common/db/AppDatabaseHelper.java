/*
 * Keeps a separate SQLite database for each signed-in user, holding the single table t_app at
 * schema version 2. getInstance with no arguments reads the current user id from the session. It
 * swaps the shared helper whenever that id maps to a different file name, so callers should fetch
 * the helper for each operation rather than keep it. onCreate builds the full table, and onUpgrade
 * walks the schema forward one version at a time.
 */
package cn.norvavio.work.appmarket.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.session.SessionHolder;

public class AppDatabaseHelper extends SQLiteOpenHelper {
    private static AppDatabaseHelper instance = null;

    public static synchronized AppDatabaseHelper getInstance() {
        String userId = SessionHolder.getUserId();
        return getInstance(BaseApplication.getInstance(), userId);
    }

    private AppDatabaseHelper(Context context, String userId) {
        super(context, getDbName(userId), null, 2);
    }

    // 每个用户一个数据库，用户变化时重新创建
    public static synchronized AppDatabaseHelper getInstance(Context context, String userId) {
        // A new helper is built only when none exists or when the user's file name differs. For
        // example, switching from user 7 to user 8 changes appMarket_7.db to appMarket_8.db and
        // replaces the earlier instance.
        if (instance == null || !instance.getDatabaseName().equals(getDbName(userId))) {
            synchronized (AppDatabaseHelper.class) {
                instance = new AppDatabaseHelper(context, userId);
            }
        }

        return instance;
    }

    public static String getDbName(String userId) {
        // A null userId gives appMarket_null.db, because string concatenation turns null into the
        // text null.
        return "appMarket_" + userId + ".db";
    }

    private void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE t_app ("
                + "id TEXT PRIMARY KEY,"
                + "name TEXT,"
                + "appType INTEGER,"
                + "version TEXT,"
                + "versionCode INTEGER,"
                + "description TEXT,"
                + "icon TEXT,"
                + "appKey TEXT,"
                + "contType TEXT,"
                + "upgradeInfo TEXT,"
                + "sortId INTEGER,"
                + "packageName TEXT,"
                + "downloadMd5 TEXT,"
                + "url TEXT,"
                + "preShowType INTEGER DEFAULT 0"
                + ")";
        // Errors from CREATE TABLE are swallowed, so a failed create leaves no table and raises
        // nothing.
        try {
            db.execSQL(sql);
        } catch (Exception e) {
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        try {
            // Each pass applies the step from oldVersion to oldVersion plus one. Going from 1 to 2
            // runs case 1 once, which gives an upgraded table the same preShowType column,
            // defaulting to 0, that a fresh table gets.
            while (oldVersion < newVersion) {
                switch (oldVersion) {
                    // 版本号从 1 升级到 2
                    case 1:
                        // 增加 preShowType 列
                        db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT %d", "t_app", "preShowType", 0));
                        break;
                    default:
                        break;
                }
                oldVersion++;
            }
            // All steps share one transaction. If any step throws, the catch skips
            // setTransactionSuccessful and endTransaction rolls back, leaving the old schema in
            // place.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
