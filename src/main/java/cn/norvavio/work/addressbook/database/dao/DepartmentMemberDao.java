/*
 * Keeps department membership rows, each identified by a department id and a user id together,
 * through the URI from UriHelper and the shared executor. Rows become ServerDepartmentMember
 * objects in toMember and go back through toContentValues, which leaves out zero or empty fields
 * except the sort key. save looks up the pair with queryMember and then inserts or updates.
 * saveAll sends everything in one bulkInsert after passing each pair to SelectionBuilder.
 */
package cn.norvavio.work.addressbook.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.work.addressbook.database.executor.DbExecutor;
import cn.norvavio.work.addressbook.database.executor.DbExecutorHolder;
import cn.norvavio.work.addressbook.database.uri.UriHelper;
import cn.norvavio.work.addressbook.database.selection.SelectionBuilder;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerDepartmentMember;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门人员操作类
 */
public class DepartmentMemberDao {
    /**
     * 批量保存部门人员信息
     *
     * @param members 待保存的部门人员信息列表
     */
    public void saveAll(List<ServerDepartmentMember> members) {
        List<ContentValues> valuesList = new ArrayList<>();
        for (ServerDepartmentMember member : members) {
            ContentValues values = toContentValues(member);
            // SelectionBuilder receives each row's values together with its department id and user
            // id before the row is batched.
            SelectionBuilder.putDepartmentAndUserSelection(values, member.getDepartmentId(), member.getUserId());
            valuesList.add(values);
        }
        Uri uri = getUri();
        getAccess().bulkInsert(uri, valuesList.toArray(new ContentValues[members.size()]));
    }

    /**
     * 插入部门人员信息
     *
     * @param member 部门人员信息
     */
    public void insert(ServerDepartmentMember member) {
        // Inserting needs a non-empty department id and a non-zero user id; anything else is
        // dropped without writing.
        if (member == null || TextUtils.isEmpty(member.getDepartmentId()) || member.getUserId() == 0) {
            return;
        }
        Uri uri = getUri();
        ContentValues values = toContentValues(member);
        getAccess().insert(uri, values);
    }

    /**
     * 根据条件删除部门人员信息
     *
     * @param selection     sql条件语句
     * @param selectionArgs sql条件语句参数
     */
    public void deleteMember(String selection, String[] selectionArgs) {
        Uri uri = getUri();
        getAccess().delete(uri, selection, selectionArgs);
    }

    /**
     * 更新
     */
    public void update(ServerDepartmentMember member) {
        // Only a null department id is rejected here. A user id of 0 is bound as "0" and matches
        // only rows whose department_user_id is 0.
        if (member == null || member.getDepartmentId() == null) {
            return;
        }
        Uri uri = getUri();
        ContentValues values = toContentValues(member);
        String selection = "department_id=? and department_user_id=?";
        // Both ids are bound as text, so a user id of 42 becomes "42".
        String[] selectionArgs = {String.valueOf(member.getDepartmentId()), String.valueOf(member.getUserId())};
        getAccess().update(uri, values, selection, selectionArgs);
    }

    /**
     * 根据部门Id和人员id查询部门人员信息
     */
    public ServerDepartmentMember queryMember(String departmentId, long userId) {
        ServerDepartmentMember member = null;
        // A zero user id or an empty department id returns null without querying.
        if (userId == 0 || TextUtils.isEmpty(departmentId)) {
            return null;
        }
        Uri uri = getUri();
        String selection = "department_id = ? AND department_user_id=?";
        String[] selectionArgs = {String.valueOf(departmentId), String.valueOf(userId)};
        Cursor cursor = getAccess().query(uri, null, selection, selectionArgs, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    member = toMember(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return member;
    }

    /**
     * 保存
     */
    public void save(ServerDepartmentMember member) {
        // A user id of 0 passes this check, queryMember returns null for it, and insert then
        // discards the member, so nothing is written.
        if (member == null || TextUtils.isEmpty(member.getDepartmentId())) {
            return;
        }
        Log.d("DepartmentMemDao", "save departmentId:" + member.getDepartmentId() + ", " +
                "getUserId" +
                "():" +
                "" + member.getUserId());
        if (queryMember(member.getDepartmentId(), member.getUserId()) == null) {
            insert(member);
        } else {
            update(member);
        }
    }

    /**
     * Unlike the other helpers in this class, getUri is public, so callers can reach the
     * membership URI directly.
     */
    public Uri getUri() {
        return UriHelper.getDepartmentMemberUri();
    }

    private DbExecutor getAccess() {
        return DbExecutorHolder.getInstance().getExecutor();
    }

    private ServerDepartmentMember toMember(Cursor cursor) {
        ServerDepartmentMember member = new ServerDepartmentMember();
        member.setDepartmentId(cursor.getString(cursor.getColumnIndex("department_id")));
        // The department id and user id are read unconditionally. The remaining columns are read
        // only when present.
        member.setUserId(cursor.getLong(cursor.getColumnIndex("department_user_id")));

        if (cursor.getColumnIndex("department_role") != -1) {
            member.setRole(cursor.getInt(cursor.getColumnIndex("department_role")));
        }

        if (cursor.getColumnIndex("department_json_info") != -1) {
            member.setJsonInfo(cursor.getString(cursor.getColumnIndex("department_json_info")));
        }

        if (cursor.getColumnIndex("department_create_time") != -1) {
            member.setCreateTime(cursor.getLong(cursor.getColumnIndex("department_create_time")));
        }

        if (cursor.getColumnIndex("department_update_time") != -1) {
            member.setUpdateTime(cursor.getLong(cursor.getColumnIndex("department_update_time")));
        }

        if (cursor.getColumnIndex("department_sort_key") != -1) {
            member.setSortKey(cursor.getInt(cursor.getColumnIndex("department_sort_key")));
        }

        if (cursor.getColumnIndex("department_user_status") != -1) {
            member.setStatus(cursor.getInt(cursor.getColumnIndex("department_user_status")));
        }
        return member;
    }

    private ContentValues toContentValues(ServerDepartmentMember member) {
        ContentValues values = new ContentValues();

        //DepartmentMember.DEPARTMENT_ID
        if (!TextUtils.isEmpty(member.getDepartmentId())) {
            values.put("department_id", member.getDepartmentId());
        }

        //DepartmentMember.DEPARTMENT_USER_ID
        if (member.getUserId() != 0) {
            values.put("department_user_id", member.getUserId());
        }

        //DepartmentMember.DEPARTMENT_ROLE
        if (member.getRole() != 0) {
            values.put("department_role", member.getRole());
        }

        //DepartmentMember.DEPARTMENT_JSON_INFO
        if (!TextUtils.isEmpty(member.getJsonInfo())) {
            values.put("department_json_info", member.getJsonInfo());
        }

        //DepartmentMember.DEPARTMENT_CREATE_TIME
        if (member.getCreateTime() != 0) {
            values.put("department_create_time", member.getCreateTime());
        }

        //DepartmentMember.DEPARTMENT_UPDATE_TIME
        if (member.getUpdateTime() != 0) {
            values.put("department_update_time", member.getUpdateTime());
        }

        //DepartmentMember.DEPARTMENT_USER_STATUS
        if (member.getStatus() != 0) {
            values.put("department_user_status", member.getStatus());
        }

        //DepartmentMember.DEPARTMENT_SORT_KEY
        values.put("department_sort_key", member.getSortKey());
        return values;
    }
}
