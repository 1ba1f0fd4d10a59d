/*
 * Opens and manages an encrypted SQLCipher database of contacts, departments, membership, recent
 * contacts and chat teams, one file per user id. A single static helper is shared; getCurrent and
 * getInstance swap it for a new one when the requested user differs from the stored name. onCreate
 * builds the full current schema, onUpgrade applies stepwise migrations from older versions, and
 * onOpen enables foreign keys so the cascading deletes take effect. clearAllTables empties data
 * inside one transaction, and copyDatabaseIfNeeded converts an older unencrypted file once,
 * recording success in public preferences.
 */
package cn.norvavio.work.contact.database;

import cn.norvavio.work.contact.R;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.data.PubPreferences;
import cn.norvavio.work.contact.providers.DatabaseEncryptor;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class ContactsDBHelper extends SQLiteOpenHelper {

	/**
	 * Schema version handed to SQLiteOpenHelper; raising it triggers onUpgrade with the old value,
	 * so each bump needs a matching case there.
	 */
	private static final int DEFAULT_DB_VERSION = 5;

	/**
	 * Static, so it holds the name of the most recently built helper, which is the one stored in
	 * instance.
	 */
	private static String dbName;

	private static ContactsDBHelper instance = null;

	private Context context;

	protected ContactsDBHelper(Context context, String name) {

		this(context, name, null);
	}

	protected ContactsDBHelper(Context context, String name,
                               SQLiteDatabase.CursorFactory cursorFactory) {

		this(context, name, cursorFactory, DEFAULT_DB_VERSION);
		// Only this constructor records the name; a helper built directly through the
		// four-argument constructor leaves dbName unchanged.
		dbName = name;
	}

	protected ContactsDBHelper(Context context, String name,
                               SQLiteDatabase.CursorFactory cursorFactory, int version) {

		// The user name becomes a file name, e.g. u7 opens wps_contacts_u7.db.
		super(context, buildDbFileName(name), cursorFactory, version);
		this.context = context;
	}

	public static ContactsDBHelper getCurrent() {
 
		SessionHolder.SessionState state = SessionHolder.getState();
		// Without a logged-in session the existing helper, possibly null or belonging to the
		// previous user, is returned unchanged.
		if (state == null || !state.isLoggedIn() || state.getSession() == null) {
			Log.e("ContactsDBHelper", "Current Session is null!");
			return instance;
		}
		String userid = state.getSession().userid;
		// dbName holds the user id, so a different logged-in user causes a fresh helper for that
		// user's file.
		if (instance == null || !instance.getDbName().equals(userid)) {
			instance = ContactsDBHelper.getInstance(
					BaseApplication.getInstance(), userid);
		}
		return instance;
	}

	public static synchronized ContactsDBHelper getInstance(Context context,
                                                            String name) {

		// When instance is non-null, dbName was set by the same constructor path, so the
		// comparison has a value; a different name replaces the shared helper.
		if (instance == null || !dbName.equals(name))
			instance = new ContactsDBHelper(context, name);
		return instance;
	}

	public static String buildDbFileName(String name) {
		return "wps_contacts_" + name + ".db";
	}

	/**
	 * Runs only for a file that does not exist yet, so it must produce the final schema directly,
	 * including the columns the upgrade steps add.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		/** 联系人表 **/
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,job_number VARCHAR(20), display_name VARCHAR(20) NOT NULL,nickname TEXT,sex INTEGER NOT NULL DEFAULT '0',portrait_path TEXT,portrait_path_hd TEXT,server_id TEXT NOT NULL UNIQUE,update_time LONG,create_time LONG,careerDate LONG,birthday LONG,signature TEXT,interests TEXT,name_pinyin TEXT,name_type INTEGER,is_Star INTEGER DEFAULT ('0'),star_time LONG,is_sync INTEGER DEFAULT '1',department_title TEXT,department_id TEXT);");
		/** 群组表 **/
		db.execSQL("CREATE TABLE departments (_id INTEGER PRIMARY KEY AUTOINCREMENT,title varchar(100) NOT NULL, portrait_path TEXT,parent_id TEXT, is_star INTEGER DEFAULT ('0'),star_time LONG,server_id TEXT NOT NULL UNIQUE,update_time LONG,create_time LONG,type INTEGER,is_sync_server INTEGER DEFAULT ('1'),name_pinyin TEXT,name_type INTEGER);");
		/** 联系人映射的联系人详细资料类型表 **/
		db.execSQL("CREATE TABLE contacts_mimetype (_id INTEGER PRIMARY KEY AUTOINCREMENT,mimetype TEXT);");
		/** 联系人详细资料表 **/
		db.execSQL("CREATE TABLE contacts_data (_id INTEGER PRIMARY KEY AUTOINCREMENT,contact_id TEXT, mimetype_id TEXT,data1 TEXT,data2 TEXT,data3 TEXT,data4 TEXT,data5 TEXT);");
		/** 群组成员表 **/
		db.execSQL("CREATE TABLE department_member (department_id text not null,contact_id text not null, job varchar(10),note text,career_date long,is_parttime integer default ('0'),constraint pk_department_memeber primary key (department_id, contact_id),foreign key (department_id) references departments(server_id) on delete cascade,foreign key (contact_id) references contacts(server_id) on delete cascade);");
		/** 最近联系人和群组数据库表 **/
		db.execSQL("CREATE TABLE last_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,server_id TEXT,contacts_times INTEGER,last_contact_time LONG,is_sync_server INTEGER DEFAULT ('0'),contacts_type INTEGER DEFAULT ('4'),FOREIGN KEY (server_id) REFERENCES contacts (server_id) on delete cascade);");
		/** 最近群组数据库表 **/
		db.execSQL("CREATE TABLE last_groups (_id INTEGER PRIMARY KEY AUTOINCREMENT,server_id TEXT,contacts_times INTEGER,last_contact_time LONG,is_sync_server INTEGER DEFAULT ('0'),contacts_type INTEGER);");
		/** 聊天群组数据库表 **/
		db.execSQL("CREATE TABLE team (_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT NOT NULL UNIQUE,name TEXT NOT NULL, avatar TEXT,notify INTEGER, is_favorite INTEGER, member_count INTEGER, type INTEGER,self_role INTEGER,update_time LONG,notice TEXT,create_at LONG,member_type INTEGER,is_data_valid INTEGER,room_owner TEXT,extra TEXT);");
		// 联系人视图
		db.execSQL("CREATE VIEW view_contacts AS SELECT c.*, d.title as department_title FROM contacts c  LEFT JOIN departments d ON c.department_id = d.server_id;");
		// 联系人数据详情视图
		db.execSQL("create view view_contacts_data as select data.*, type.mimetype from contacts_data data left join contacts_mimetype type where data.mimetype_id = type._id");
		// 群组信息视图
		db.execSQL("create view view_departments AS select d1.*,d2.title as parent_title,d2.type as type from departments d1 left join departments d2 on d1.parent_id = d2.server_id");
		// 群组成员信息视图
		db.execSQL("create view view_department_member as select dm.*, c.display_name, c.portrait_path, c.is_Star, c.name_pinyin, c.name_type, d.title as department_title from department_member dm left join contacts c on dm.contact_id = c.server_id inner join departments as d on dm.department_id = d.server_id");

		// Indexes on the server_id columns used as join keys by the views and triggers, and on
		// last_contact_time for lookups by contact time.
		db.execSQL("CREATE INDEX contacts_server_id_index ON contacts(server_id);");
		db.execSQL("CREATE INDEX contacts_index ON contacts_data(contact_id);");
		db.execSQL("CREATE INDEX department_server_id_index ON departments(server_id);");
		db.execSQL("CREATE INDEX last_contact_time_index ON last_contacts(last_contact_time);");
		db.execSQL("CREATE INDEX last_contact_group_time_index ON last_groups(last_contact_time);");
		db.execSQL("CREATE INDEX dm_department_index ON department_member(department_id);");
		db.execSQL("CREATE INDEX dm_contact_index ON department_member(contact_id);");

		// for delete linked data
		db.execSQL("CREATE TRIGGER trigger_contact_delete BEFORE DELETE ON contacts BEGIN DELETE FROM contacts_data WHERE contact_id=old.server_id;DELETE FROM department_member WHERE contact_id=old.server_id;DELETE FROM last_contacts WHERE server_id=old.server_id;END;");
		// Together with the contact trigger above, deleting a department first removes its member
		// rows by server_id, alongside the declared cascading foreign keys.
		db.execSQL("CREATE TRIGGER trigger_department_delete BEFORE DELETE ON departments BEGIN DELETE FROM department_member WHERE department_id=old.server_id;END;");
		// Keeps the copied department_title on contacts in step when a department is renamed.
		db.execSQL("CREATE TRIGGER trigger_department_title_update AFTER UPDATE OF title ON departments BEGIN  UPDATE contacts SET department_title=new.title WHERE department_id=old.server_id; END;");
	}

	/**
	 * Upgrade step from version 3: adds the star_time and is_sync columns that onCreate already
	 * includes for new installs.
	 */
	private void addStarColumns(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE contacts ADD COLUMN star_time LONG;");
		db.execSQL("ALTER TABLE contacts ADD COLUMN is_sync INTEGER DEFAULT ('1');");
	}

	/**
	 * Cleared and refilled for each row in migrateDepartmentsPinyin instead of allocating a new
	 * one per department.
	 */
	ContentValues contentValues;

	/**
	 * Upgrade step from version 2; a view cannot be altered in place, so the old definition is
	 * dropped and recreated with the current select.
	 */
	private void recreateDepartmentMemberView(SQLiteDatabase db) {
		// 先删除已有视图，再新建视图
		db.execSQL("DROP VIEW view_department_member");
		db.execSQL("create view view_department_member as select dm.*, c.display_name, c.portrait_path, c.is_Star, c.name_pinyin, c.name_type, d.title as department_title from department_member dm left join contacts c on dm.contact_id = c.server_id inner join departments as d on dm.department_id = d.server_id");
	}

	// 为已安装的部门填充拼音字段
	private void migrateDepartmentsPinyin(SQLiteDatabase db) {

		// 1. 创建字段
		db.execSQL("ALTER TABLE departments ADD COLUMN name_pinyin TEXT;");
		// The columns are added outside the transaction below, so they stay even if filling them
		// fails.
		db.execSQL("ALTER TABLE departments ADD COLUMN name_type INTEGER;");

		// 2. 填充拼音数据
		String[] deptTitle = new String[] { "title" };
		db.beginTransaction();
		Cursor cursor = db.query("departments",
				deptTitle, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				String title = cursor.getString(cursor
						.getColumnIndex(deptTitle[0]));
				if (contentValues == null) {
					contentValues = new ContentValues();
				} else {
					contentValues.clear();
				}
				contentValues.put("title", title);
				// The returned ContentValues, built from the title entry, is what gets written,
				// and it replaces the shared field.
				contentValues = PinyinIndexBuilder.fillPinyinValues(
						contentValues, "title", false);

				// Rows are matched by title, so departments sharing a title are all updated
				// together, once per matching row read.
				db.update("departments", contentValues,
						"title= ?", new String[] { title });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Any failure is logged and the transaction ends without being marked successful, so
			// all pinyin updates roll back.
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Cases have no break, so each old version runs every later step: from 1, pinyin, view and
		// star columns; from 3, only the star columns; any other value runs nothing.
		switch (oldVersion) {
		case 1:
			migrateDepartmentsPinyin(db);
			oldVersion++;
		case 2:
			recreateDepartmentMemberView(db);
			oldVersion++;
        case 3:
            addStarColumns(db);
            oldVersion++;
		}

	}

	public String getDbName() {
		return dbName;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		// SQLite leaves foreign key enforcement off per connection, so this runs on every open for
		// the cascades on department_member and last_contacts to work.
		db.execSQL("PRAGMA foreign_keys = ON");
	}

	//clear tables
	public boolean clearAllTables() {
		// The key comes from a string resource and must match the one the file was encrypted with.
		SQLiteDatabase db = getWritableDatabase(BaseApplication.getInstance().getResources()
				.getString(R.string.db_password));

		// All seven deletes commit together; an exception logs, returns false and rolls back. The
		// team table is not cleared here.
		db.beginTransaction();
		try {
			db.delete("contacts", null, null);
			db.delete("departments", null, null);
			db.delete("contacts_data", null, null);
			db.delete("contacts_mimetype", null, null);
			db.delete("department_member", null, null);
			db.delete("last_contacts", null, null);
			db.delete("last_groups", null, null);
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally {
			db.endTransaction();
		}
	}

	/**
	 * Requires an active session for the user id. The flag is set only after encryption succeeds,
	 * so a failed attempt returns early and is retried on the next call.
	 */
	public synchronized static void copyDatabaseIfNeeded(){
		String currentUser = SessionHolder.getSession().userid;

		// 首次把未加密的老数据进行转换
		if(!PubPreferences.getInstance().isContactDbEncrypted()){
			try {
				DatabaseEncryptor.encryptDatabase(BaseApplication.getInstance(), buildDbFileName(currentUser), DatabaseEncryptor.getDatabasePassword());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			PubPreferences.getInstance().setContactDbEncrypted();
		}
	}

}
