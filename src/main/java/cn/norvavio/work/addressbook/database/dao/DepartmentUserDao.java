/*
 * Reads the members of one department as UserNode rows for display, joining the user table to
 * department_member on the user id and filtering by department id. queryDepartmentUsers builds the
 * SQL, runs it through the shared DbExecutor from DbExecutorHolder, and maps each row with
 * toUserNode, closing the cursor on every path.
 */
package cn.norvavio.work.addressbook.database.dao;

import android.database.Cursor;

import cn.norvavio.work.addressbook.database.executor.DbExecutor;
import cn.norvavio.work.addressbook.database.executor.DbExecutorHolder;
import cn.norvavio.work.base.contacts.addressbook.model.ui.UserNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门成员用户
 */
public class DepartmentUserDao {

    /**
     * Looked up from the holder on each call, so the DAO keeps no state of its own.
     */
    private DbExecutor getDatabase() {
        return DbExecutorHolder.getInstance().getExecutor();
    }

    /**
     * Reads only the current cursor row and does not move the cursor; the joined result must
     * contain all five columns.
     */
    private UserNode toUserNode(Cursor cursor){
        UserNode result = new UserNode();
        result.setId(cursor.getLong(cursor.getColumnIndex("department_user_id")));
        result.setName(cursor.getString(cursor.getColumnIndex("user_nick_name")));
        result.setAvatar(cursor.getString(cursor.getColumnIndex("user_avater")));
        result.setStatus(cursor.getInt(cursor.getColumnIndex("department_user_status")));
        result.setSorkKey(cursor.getInt(cursor.getColumnIndex("department_sort_key")));
        return result;
    }

    private String buildDepartmentUsersSql(){
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ").append("user").append(" a LEFT JOIN ");
        sql.append("department_member").append(" b ON a.").append("user_id").append("=b.");
        // The department id stays a ? placeholder and is bound from selectionArgs.
        sql.append("department_user_id").append(" where b.").append("department_id").append("=?");
        return sql.toString();
    }

    public List<UserNode> queryDepartmentUsers(String departmentId, int page){
        List<UserNode> result = null;
        // page is appended as a raw row offset: page 2 gives "limit 100 offset 2", which skips the
        // first two rows of the ordered result.
        String pageStr = " offset "+String.valueOf(page);
        String sql = buildDepartmentUsersSql()+" order by "+"user_sort_key"+" desc,"+"user_id"+" asc limit 100"+pageStr;
        String[] selectionArgs = {departmentId};
        Cursor cursor = getDatabase().rawQuery(sql, selectionArgs);

        try {
            // Returns null, not an empty list, when the cursor is null or has no rows, so callers
            // must check for null.
            if (cursor != null && cursor.getCount() > 0) {
                result = new ArrayList<UserNode>();
                while (cursor.moveToNext()) {
                    UserNode item = toUserNode(cursor);
                    result.add(item);
                }
            }
        } catch (Exception ex) {
            // Exceptions are logged and swallowed, and rows mapped before a failure stay in the
            // returned list.
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }


}
