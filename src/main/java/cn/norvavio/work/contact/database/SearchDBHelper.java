package cn.norvavio.work.contact.database;

import android.content.Context;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.contact.providers.DatabaseEncryptor;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * The full-text search database beside the contacts database, one file per user: search_index
 * (contacts) and department_search_index (departments), both keyed by server id and searched
 * through multiple_hex_name (see PinyinIndexBuilder.getSearchKey). The contacts provider attaches
 * it as "search".
 */
public class SearchDBHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;

    private static SearchDBHelper instance;

    private final Context context;
    private final String userId;

    private SearchDBHelper(Context context, String userId) {
        super(context, buildDatabaseName(userId), null, DB_VERSION);
        this.context = context;
        this.userId = userId;
    }

    public static String buildDatabaseName() {
        return buildDatabaseName(SessionHolder.getUserId());
    }

    private static String buildDatabaseName(String userId) {
        return "wps_contacts_search_" + userId + ".db";
    }

    /**
     * Makes the helper of the signed-in user, replacing another user's. Nothing without a
     * session.
     */
    public static synchronized void initDatabase() {
        String userId = SessionHolder.getUserId();
        if (userId == null) {
            return;
        }
        if (instance == null || !userId.equals(instance.userId)) {
            instance = new SearchDBHelper(BaseApplication.getInstance(), userId);
        }
    }

    public static synchronized SearchDBHelper getInstance() {
        return instance;
    }

    public boolean databaseExists() {
        return context.getDatabasePath(buildDatabaseName(userId)).exists();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE VIRTUAL TABLE search_index USING fts4(contact_server_id, multiple_hex_name)");
        db.execSQL("CREATE VIRTUAL TABLE department_search_index USING fts4(department_server_id, multiple_hex_name, PARENT_PATH)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void clearIndexes() {
        SQLiteDatabase db = getWritableDatabase(DatabaseEncryptor.getDatabasePassword());
        db.delete("search_index", null, null);
        db.delete("department_search_index", null, null);
    }
}
