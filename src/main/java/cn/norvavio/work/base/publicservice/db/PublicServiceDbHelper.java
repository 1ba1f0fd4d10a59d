/*
 * Opens a separate SQLite database file for each user and creates the single public service table
 * on first use. The column name constants are shared with PublicServiceDao for its queries and
 * writes. getUserId lets the DAO tell which user's file this helper has open.
 */
package cn.norvavio.work.base.publicservice.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PublicServiceDbHelper extends SQLiteOpenHelper {

    private String userId;

    /**
     * The id column is named _id and is the TEXT primary key that save matches on.
     */
    public static final String PUBSERVICE_ID = "_id";
    public static final String PUB_SERVICE_TABLE = "pub_service";
    public static final String APP_KEY = "appkey";
    public static final String NAME = "name";
    public static final String SERVER_URI = "serviceUri";
    public static final String PORTRAIT_URI = "portraitUri";
    public static final String TYPE = "publicServiceType";
    public static final String IS_FOLLOWED = "isFollowed";
    public static final String INTRODUCTION = "introduction";
    public static final String MENU = "menu";
    public static final String PURVIEW = "purview";
    public static final String IS_GLOBAL = "isGlobal";

    public PublicServiceDbHelper(Context context, String userId) {
        // The file name includes the user id, so user "42" gets pub_service_42.db. The schema
        // version is 1.
        super(context, "pub_service_" + userId + ".db", null, 1);
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Boolean columns are INTEGER with a default of 0, which the DAO reads as false.
            String createPubService = "CREATE TABLE " + PUB_SERVICE_TABLE + " ("
                    + PUBSERVICE_ID
                    + " TEXT PRIMARY KEY,"
                    + APP_KEY + " TEXT,"
                    + NAME + " TEXT,"
                    + SERVER_URI + " TEXT,"
                    + PORTRAIT_URI + " TEXT,"
                    + TYPE + " INTEGER,"
                    + IS_FOLLOWED + " INTEGER DEFAULT " + 0 + ","
                    + INTRODUCTION + " TEXT,"
                    + MENU + " TEXT,"
                    + PURVIEW + " TEXT,"
                    + IS_GLOBAL + "  INTEGER DEFAULT " + 0
                    + ")";
            db.execSQL(createPubService);

        } catch (Exception e) {
            Log.d("kmo", "test");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
