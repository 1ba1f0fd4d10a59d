/*
 * Maps task backup entries to and from the "task_backup" table for the base DataHelper.
 * getContentValues writes user, server, name, data and phase. getItem reads those columns back and
 * copies _id into the entry's row id.
 */
package cn.norvavio.qing.sdk.cloud.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.norvavio.qing.sdk.cloud.entry.TaskBackupEntry;

public class TaskBackupDataHelper extends DataHelper<TaskBackupEntry>{
	public TaskBackupDataHelper(Context context){
		super(context);
	}

	@Override
	protected ContentValues getContentValues(TaskBackupEntry entry) {
		// _id is left out, so this mapping never writes the row id column.
		ContentValues values = new ContentValues();	
		values.put("userid", entry.getUserId());
		values.put("server", entry.getServer());
		values.put("name", entry.getName());
		values.put("data", entry.getData());
		values.put("phase", entry.getPhase());
		return values;
	}
	
	@Override
	protected TaskBackupEntry getItem(Cursor cursor) {
		long id = cursor.getLong(cursor.getColumnIndex("_id"));
		String userId = cursor.getString(cursor.getColumnIndex("userid"));
		String server = cursor.getString(cursor.getColumnIndex("server"));
		String data = cursor.getString(cursor.getColumnIndex("data"));
		int phase = cursor.getInt(cursor.getColumnIndex("phase"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		// The constructor takes server before user id.
		TaskBackupEntry item = new TaskBackupEntry(server, userId, name, data, phase);
		item.setRowId(id);
		return item;
	}

	@Override
	protected String getTableName() {
		return "task_backup";
	}
}
