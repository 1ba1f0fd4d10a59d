/*
 * Opens the unencrypted address book file wps_addressbook_<schema>.db through Android's SQLite
 * helper and creates its tables on first open. The file name is read from the static dbSuffix, so
 * the order of setting dbSuffix and constructing matters; getInstance sets it first, caches one
 * helper, rebuilds it when the schema name or derived file name changes, and opens the new
 * database at once with write-ahead logging turned on.
 */
package cn.norvavio.work.addressbook.database.db.addressbook.access;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;

public class PlainDbHelper extends SQLiteOpenHelper{

    /**
     * Schema name used by getDbName; shared by every instance and changed both by getInstance and
     * by the schema-name constructor.
     */
    private static String dbSuffix;
    private static PlainDbHelper instance = null;

    /**
     * The file name comes from dbSuffix as it stands before this call, since this(...) must run
     * first; dbSuffix is set to schemaName only afterwards. Through getInstance the two already
     * match.
     */
    public PlainDbHelper(Context context, String schemaName) {
        this(context, getDbName(), null);
        dbSuffix = schemaName;
    }

    public PlainDbHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory) {
        super(context, name, cursorFactory, 1);
        System.out.print(name);
    }

    /**
     * Example: getInstance(ctx, "7") sets dbSuffix to "7", builds a helper for
     * wps_addressbook_7.db and opens it; a second call with "7" passes all four tests and returns
     * the cached helper. The last test also rebuilds if a direct constructor call changed dbSuffix
     * so the cached helper's file no longer matches.
     */
    public static synchronized PlainDbHelper getInstance(Context context, String schemaName){
        if (instance == null || TextUtils.isEmpty(dbSuffix) || !dbSuffix.equals(schemaName) || !getDbName().equals(instance.getDatabaseName())) {
            dbSuffix  = schemaName;
            instance = new PlainDbHelper(context, schemaName);

            // Opening here makes onCreate run immediately and turns on write-ahead logging, which
            // Android offers from API level 11, so readers can work alongside a writer.
            if (Build.VERSION.SDK_INT > 11) {
                SQLiteDatabase database = instance.getWritableDatabase();
                database.enableWriteAheadLogging();
            }
        }
        return instance;
    }

    public static String getDbName() {
        return "wps_addressbook_" +  dbSuffix + ".db";
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The same set of tables as the encrypted helper, each created once.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS company(company_id INTEGER PRIMARY KEY, company_name TEXT, company_sort_key INTEGER, company_json_info TEXT, company_create_time DOUBLE, company_update_time DOUBLE)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS deparment(department_id INTEGER PRIMARY KEY, deparment_parent_id TEXT, deparment_group_id TEXT, deparment_name TEXT, deparment_path TEXT, deparment_path_name TEXT, deparment_company_id INTEGER, deparment_sort_key INTEGER, deparment_json_info TEXT, deparment_create_time DOUBLE, deparment_update_time DOUBLE)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS user(user_id integer PRIMARY KEY, user_avater TEXT, user_nick_name TEXT, user_first_name TEXT, user_last_name TEXT, user_email TEXT, user_phone_num TEXT, user_address TEXT, user_pinyin TEXT, user_sex BOOLEAN DEFAULT 0, user_status BOOLEAN DEFAULT 0, user_sort_key INTEGER, user_json_info TEXT, user_create_time DOUBLE, user_delelte_time DOUBLE, user_page INTEGER, user_is_favorite INTEGER, user_update_time DOUBLE)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS favorite(favorite_id INTEGER PRIMARY KEY, favorite_entity_type INTEGER, favorite_sort_key INTEGER, favorite_json_info TEXT, favorite_name TEXT, favorite_avatar TEXT, favorite_entity_id TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS company_member(company_id INTEGER, companymember_user_id INTEGER, companymember_role INTEGER DEFAULT 3, companymember_status INTEGER DEFAULT 3, companymember_unique_name TEXT, companymember_title TEXT, companymember_ext_phone_num TEXT, companymember_sort_key INTEGER, companymember_json_info TEXT, companymember_create_time DOUBLE, companymember_update_time DOUBLE, PRIMARY KEY (company_id,companymember_user_id))");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS department_member(department_id INTEGER, department_user_id INTEGER, department_user_status INTEGER, department_role INTEGER DEFAULT 3, department_sort_key INTEGER, department_json_info TEXT, department_create_time DOUBLE, department_update_time DOUBLE, PRIMARY KEY (department_id,department_user_id))");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS wps_group(group_id INTEGER PRIMARY KEY,company_id INTEGER,group_type INTEGER,group_name TEXT,group_avatar TEXT,group_notice TEXT,group_sort_key INTEGER,group_json_info TEXT,group_create_time DOUBLE,group_update_time DOUBLE)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS group_member(group_id INTEGER, groupmember_user_id INTEGER, groupmember_team_role INTEGER, groupmember_type INTEGER, groupmember_status INTEGER, groupmember_sort_key INTEGER, groupmember_json_info TEXT, groupmember_create_time DOUBLE, groupmember_update_time DOUBLE, PRIMARY KEY (group_id,groupmember_user_id))");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS water_level(water_level_id TEXT, time LONG, has_load_users INTEGER, has_load_depts INTEGER, type INTEGER, PRIMARY KEY (water_level_id,type))");
    }

    /**
     * Every constructor requests version 1, so this runs only if that number rises; it makes no
     * schema change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }
}
