/*
 * Looks up every department that one user belongs to, by joining the department table to the
 * membership table on department id and filtering on the member's user id. The SQL runs as a raw
 * query through the executor from DbExecutorHolder, and each joined row becomes a ServerDepartment
 * holding only name, path name, path and department id.
 */
package cn.norvavio.work.addressbook.database.dao;

import android.database.Cursor;

import cn.norvavio.work.addressbook.database.executor.DbExecutor;
import cn.norvavio.work.addressbook.database.executor.DbExecutorHolder;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerDepartment;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门成员操作
 *      提供按用户id查询该用户所在的所有部门
 */
public class DepartmentByUserDao {
    /**
     * 通过用户Id查询用户所在部门信息
     *
     * @param userId 需要查询用户的用户Id
     * @return 用户所在的部门信息
     */
    public List<ServerDepartment> queryDepartmentsByUser(String userId) {
        List<ServerDepartment> list = new ArrayList<>();
        String sql = buildQuerySql();
        String[] selectionArgs = {userId};
        // The user id is bound to the single ? in the SQL rather than pasted into the string.
        Cursor cursor = getAccess().rawQuery(sql, selectionArgs);
        try {
            // A null cursor or zero rows leaves the list empty, so callers get an empty list and
            // never null.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ServerDepartment department = toDepartment(cursor);
                    if (department != null) {
                        list.add(department);
                    }

                }
            }
        } catch (Exception e) {
            // A failure while reading rows is printed and swallowed, so the caller gets whatever
            // rows were read before it.
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    private DbExecutor getAccess() {
        return DbExecutorHolder.getInstance().getExecutor();
    }

    /**
     * 查询游标转换为部门信息
     */
    private ServerDepartment toDepartment(Cursor cursor) {
        ServerDepartment department = new ServerDepartment();
        // Columns are read by name without checking getColumnIndex for -1; a missing column makes
        // the read fail inside the try above.
        department.setName(cursor.getString(cursor.getColumnIndex("deparment_name")));
        department.setPathName(cursor.getString(cursor.getColumnIndex("deparment_path_name")));
        department.setPath(cursor.getString(cursor.getColumnIndex("deparment_path")));
        department.setDepartmentId(cursor.getString(cursor.getColumnIndex("department_id")));
        return department;
    }

    private String buildQuerySql() {
        StringBuilder sqlBuilder = new StringBuilder();
        // Builds "SELECT * FROM deparment a INNER JOIN department_member b ON
        // a.department_id=b.department_id where b.department_user_id=?".
        sqlBuilder.append("SELECT * FROM ").append("deparment").append(" a INNER JOIN ")
                .append("department_member").append(" b ON a.").append("department_id").append("=b.")
                .append("department_id")
                .append(" where b.").append("department_user_id").append("=?");
        return sqlBuilder.toString();
    }
}
