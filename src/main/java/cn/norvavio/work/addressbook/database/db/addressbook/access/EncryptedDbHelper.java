/*
 * Opens the SQLCipher-encrypted address book file for one schema name and creates all tables on
 * first open. getInstance keeps a single cached helper and replaces it whenever the requested
 * schema name differs from the one recorded in dbSuffix, so switching schemas switches database
 * files. Every constructor requests version 1 and onUpgrade makes no change, so the table layout
 * comes only from onCreate.
 */
package cn.norvavio.work.addressbook.database.db.addressbook.access;

import android.content.Context;
import android.text.TextUtils;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class EncryptedDbHelper extends SQLiteOpenHelper {
    /**
     * Schema name of the cached instance; getInstance compares it with each request, and an empty
     * value forces a new helper.
     */
    private static String dbSuffix;
    private static EncryptedDbHelper instance = null;
    private Context context;

    protected EncryptedDbHelper(Context context, String schemaName) {
        this(context, schemaName, (SQLiteDatabase.CursorFactory)null);
    }

    /**
     * Chains to the four-argument constructor with version 1; that constructor already stores the
     * context.
     */
    protected EncryptedDbHelper(Context context, String schemaName, SQLiteDatabase.CursorFactory dbFactory) {
        this(context, schemaName, dbFactory, 1);
        this.context = context;
    }

    /**
     * The file name is derived from schemaName before the superclass sees it, so two different
     * schema names never share a file.
     */
    protected EncryptedDbHelper(Context context, String schemaName, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, getDbName(schemaName), cursorFactory, version);
        this.context = context;
    }


    /**
     * Example: getInstance(ctx, "a") called twice returns the same helper; a following
     * getInstance(ctx, "b") builds a helper for encrypt_wps_addressbook_b.db, and asking for "a"
     * again builds a fresh one rather than reusing the first. With an empty schema name every call
     * builds a new helper. Synchronized so two threads cannot interleave the dbSuffix and instance
     * updates.
     */
    public static synchronized EncryptedDbHelper getInstance(Context context, String schemaName) {
        if (instance == null || TextUtils.isEmpty(dbSuffix) || !dbSuffix.equals(schemaName)) {
            dbSuffix = schemaName;
            instance = new EncryptedDbHelper(context, schemaName);

        }
        return instance;
    }

    public static String getDbName(String schemaName) {
        return "encrypt_wps_addressbook_" +  schemaName + ".db";
    }



    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // SQLiteOpenHelper runs this when the file has no schema yet; IF NOT EXISTS lets each
        // statement run even where its table already exists.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS company(company_id INTEGER PRIMARY KEY, company_name TEXT, company_sort_key INTEGER, company_json_info TEXT, company_create_time DOUBLE, company_update_time DOUBLE)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS deparment(department_id INTEGER PRIMARY KEY, deparment_parent_id TEXT, deparment_group_id TEXT, deparment_name TEXT, deparment_path TEXT, deparment_path_name TEXT, deparment_company_id INTEGER, deparment_sort_key INTEGER, deparment_json_info TEXT, deparment_create_time DOUBLE, deparment_update_time DOUBLE)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS user(user_id integer PRIMARY KEY, user_avater TEXT, user_nick_name TEXT, user_first_name TEXT, user_last_name TEXT, user_email TEXT, user_phone_num TEXT, user_address TEXT, user_pinyin TEXT, user_sex BOOLEAN DEFAULT 0, user_status BOOLEAN DEFAULT 0, user_sort_key INTEGER, user_json_info TEXT, user_create_time DOUBLE, user_delelte_time DOUBLE, user_page INTEGER, user_is_favorite INTEGER, user_update_time DOUBLE)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS favorite(favorite_id INTEGER PRIMARY KEY, favorite_entity_type INTEGER, favorite_sort_key INTEGER, favorite_json_info TEXT, favorite_name TEXT, favorite_avatar TEXT, favorite_entity_id TEXT)");
        // Same statement as above; IF NOT EXISTS leaves the deparment table unchanged.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS deparment(department_id INTEGER PRIMARY KEY, deparment_parent_id TEXT, deparment_group_id TEXT, deparment_name TEXT, deparment_path TEXT, deparment_path_name TEXT, deparment_company_id INTEGER, deparment_sort_key INTEGER, deparment_json_info TEXT, deparment_create_time DOUBLE, deparment_update_time DOUBLE)");
        // Membership tables use composite primary keys, so a user appears once per company,
        // department or group.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS company_member(company_id INTEGER, companymember_user_id INTEGER, companymember_role INTEGER DEFAULT 3, companymember_status INTEGER DEFAULT 3, companymember_unique_name TEXT, companymember_title TEXT, companymember_ext_phone_num TEXT, companymember_sort_key INTEGER, companymember_json_info TEXT, companymember_create_time DOUBLE, companymember_update_time DOUBLE, PRIMARY KEY (company_id,companymember_user_id))");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS department_member(department_id INTEGER, department_user_id INTEGER, department_user_status INTEGER, department_role INTEGER DEFAULT 3, department_sort_key INTEGER, department_json_info TEXT, department_create_time DOUBLE, department_update_time DOUBLE, PRIMARY KEY (department_id,department_user_id))");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS wps_group(group_id INTEGER PRIMARY KEY,company_id INTEGER,group_type INTEGER,group_name TEXT,group_avatar TEXT,group_notice TEXT,group_sort_key INTEGER,group_json_info TEXT,group_create_time DOUBLE,group_update_time DOUBLE)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS group_member(group_id INTEGER, groupmember_user_id INTEGER, groupmember_team_role INTEGER, groupmember_type INTEGER, groupmember_status INTEGER, groupmember_sort_key INTEGER, groupmember_json_info TEXT, groupmember_create_time DOUBLE, groupmember_update_time DOUBLE, PRIMARY KEY (group_id,groupmember_user_id))");
        // Keyed on the pair (water_level_id, type), so one id may hold one row for each type.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS water_level(water_level_id TEXT, time LONG, has_load_users INTEGER, has_load_depts INTEGER, type INTEGER, PRIMARY KEY (water_level_id,type))");
    }

    /**
     * Called only when the requested version exceeds the stored one; with version 1 fixed here it
     * makes no schema change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
