/*
 * Opens a separate SQLite file per user, named from the user id, at schema version 2. onCreate
 * builds the full message table, including redirect_uri. onUpgrade applies each version step above
 * oldVersion in turn, inside one transaction.
 */
package cn.norvavio.work.base.datastorage.common.message;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessageDbHelper extends SQLiteOpenHelper {
    private String userId;

    public MessageDbHelper(Context context, String userId) {
        super(context, "emm_msg_" +  userId + ".db", null, 2);
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            // Any exception is swallowed, so a failed create leaves the database without a message
            // table.
            sqLiteDatabase.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY,content TEXT,extend TEXT,redirect_uri TEXT,message_count INTEGER,message_time LONG,package_name TEXT,message_important INTEGER DEFAULT 0,message_mark_time LONG,app_id TEXT,title TEXT )");
        } catch (Exception e) {
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.beginTransaction();
        // Pre-increment applies every step after oldVersion. For example, from 1 to 2 the loop
        // runs case 2, adding redirect_uri, then stops when the version reaches 3.
        while(++oldVersion <= newVersion){
            switch (oldVersion) {
                case 2:
                    sqLiteDatabase.execSQL("ALTER TABLE message ADD COLUMN redirect_uri TEXT;");
                    break;
                default:
                    break;
            }
        }
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
    }

}
