/*
 * Counts the members of a department and of every department nested under it, one level at a time,
 * and can also collect their ids and display names. Two temp tables take turns as the current and
 * next level: the first starts with the given department. Each pass counts members joined to the
 * current table, then refills the other table with the children of that level. It stops when a
 * level has no children. Everything runs in one transaction, and the temp tables are dropped
 * before the commit.
 */
package cn.norvavio.work.contact.providers;

import android.util.Log;

import java.util.HashMap;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class DepartmentMemberCounter {
	// this is a cleveer way to count nested sub-departments' member count.
	// without recursively query all of sub-departments of the top department.
	final static String[] tableNames = new String[] { "temp1", "temp2" };
	final static String createTempDepartmentsSql = "create temp table "
			+ tableNames[0]
			+ " as SELECT _id, server_id, parent_id, title from "
			+ "departments" + " where server_id='%s'";
	final static String createTempCopySql = "create temp table "
			+ tableNames[1] + " as SELECT * FROM " + tableNames[0];
	
	/**
	 * Count-only form: with no map, each level is counted with a single COUNT query.
	 */
	public static int countMembers(SQLiteDatabase db, String departmentId) {
		return DepartmentMemberCounter.countMembers(db, departmentId, null);
	}

	public static int countMembers(SQLiteDatabase db, String departmentId, 
			HashMap<String, String> members) {
		int memberCount = 0;
		
		db.beginTransaction();
		try {
			// the id is embedded in a SQL string literal, so single quotes are doubled
			String sql = String.format(createTempDepartmentsSql,
					departmentId == null ? null : departmentId.replace("'", "''"));
			try {
				db.execSQL(sql);
				// temp2 starts as a copy of temp1, so both tables exist with the same columns
				// before the loop starts switching between them.
				db.execSQL(createTempCopySql);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// i indexes the table that holds the level being counted.
			int i = 0;
			while (true) {
				try {
					int n = 0;
					
					if (members == null) {
						sql = String
								.format("select count(a.contact_id) from department_member a inner join %s b on a.department_id = b.server_id",
										tableNames[i]);

						SQLiteStatement statement = db.compileStatement(sql);
						n = (int) statement.simpleQueryForLong();
						memberCount += n;
					}  else {
						sql = String.format("select a.contact_id, a.display_name from view_department_member a inner join %s b on a.department_id = b.server_id",
										tableNames[i]);
						
						Cursor cursor = db.rawQuery(sql, null);
						if (cursor != null) {
							try {
								// memberCount adds every joined row while the map is keyed on
								// contact id. A contact in two counted departments therefore adds
								// 2 to the count but only one map entry.
								n = cursor.getCount();	
								memberCount += n;
								
								while (cursor.moveToNext()) {
									members.put(cursor.getString(0), cursor.getString(1));
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								cursor.close();				
							}
						}
					}
					
					// Toggles i between 0 and 1; for example, a level counted from temp1 (i=0)
					// loads its children into temp2 (i=1).
					i = (i + 1) & 0x01;

					sql = String.format("delete from %s", tableNames[i]);
					db.execSQL(sql);

					// Children are matched on parent_id equal to a server_id of the level just
					// counted. Example: A has children B and C, and D sits under B. Pass 1 counts
					// A and loads B and C, pass 2 counts B and C and loads D, and pass 3 counts D,
					// loads nothing and ends.
					SQLiteStatement statement = db
							.compileStatement(String
									.format("insert into %s select a._id, a.server_id, a.parent_id, a.title from departments a inner join %s b on b.server_id = a.parent_id",
											tableNames[i], tableNames[(i + 1) & 0x01]));
					int n1 = statement.executeUpdateDelete();
					Log.d("zzb", "department count:" + n1);
					if (n1 == 0)
						break;
				} catch (Exception ex) {
					ex.printStackTrace();
					// On any error the partial count is returned without marking the transaction
					// successful, so endTransaction rolls back the temp-table work.
					return memberCount;
				}
			}

			try {
				db.execSQL("drop table " + tableNames[0]);
				db.execSQL("drop table " + tableNames[1]);
			} catch (Exception ex) {
				// ignore error for drop temp table
				ex.printStackTrace();
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return memberCount;
	}

}
