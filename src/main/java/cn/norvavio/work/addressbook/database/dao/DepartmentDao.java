/*
 * Reads and writes department rows through the content URI from UriHelper, sending every call
 * through the executor from DbExecutorHolder. toDepartment turns a cursor row into a
 * ServerDepartment and reads optional columns only when they are present, so partial projections
 * still work. toContentValues goes the other way and leaves out zero or empty fields, except the
 * sort key. save queries by id first and then picks insert or update. saveAll skips that check and
 * sends all rows in one bulkInsert.
 */
package cn.norvavio.work.addressbook.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.norvavio.work.addressbook.database.executor.DbExecutor;
import cn.norvavio.work.addressbook.database.executor.DbExecutorHolder;
import cn.norvavio.work.addressbook.database.uri.UriHelper;
import cn.norvavio.work.addressbook.database.selection.SelectionBuilder;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerDepartment;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门操作类
 */
public class DepartmentDao {
    /**
     * 批量保存
     *
     * @param departments 待保存的部门列表
     */
    public void saveAll(List<ServerDepartment> departments) {
        List<ContentValues> valuesList = new ArrayList<>();
        for (ServerDepartment department : departments) {
            ContentValues values = toContentValues(department);
            // SelectionBuilder is given each row's department id together with its values before
            // the row joins the batch.
            SelectionBuilder.putDepartmentSelection(department.getDepartmentId(), values);
            valuesList.add(values);
        }
        Uri uri = getUri();
        // The array is sized to departments.size(), which matches valuesList because each
        // department adds exactly one entry. An empty list sends a zero-length array.
        getAccess().bulkInsert(uri, valuesList.toArray(new ContentValues[departments.size()]));
    }

    /**
     * 根据部门id查询该部门详细信息
     *
     * @param id 部门id
     * @return 部门核心信息
     */
    public ServerDepartment queryById(String id) {
        ServerDepartment department = null;
        // A null or empty id returns null without querying.
        if (id == null || id.length() == 0) {
            return null;
        }
        Uri uri = getUri();
        String selection = "department_id = ?";
        String[] selectionArgs = {String.valueOf(id)};
        Cursor cursor = getAccess().query(uri, null, selection, selectionArgs, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                // If several rows share the id, the last one read is returned.
                while (cursor.moveToNext()) {
                    department = toDepartment(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return department;
    }

    /**
     * 插入
     */
    public void insert(ServerDepartment department) {
        // A department without an id is ignored. Zero or empty fields are simply left out of the
        // inserted row.
        if (department == null || department.getDepartmentId() == null) {
            return;
        }
        Uri uri = getUri();
        ContentValues values = toContentValues(department);
        getAccess().insert(uri, values);
    }

    /**
     * 更新
     */
    public void update(ServerDepartment department) {
        if (department == null || department.getDepartmentId() == null) {
            return;
        }
        Uri uri = getUri();
        // Fields left out by toContentValues keep their stored values, so an update only
        // overwrites fields that are set on the object. The sort key is always written, so
        // updating with sort key 0 resets a stored 5 to 0.
        ContentValues values = toContentValues(department);
        String selection = "department_id=?";
        String[] selectionArgs = {String.valueOf(department.getDepartmentId())};
        getAccess().update(uri, values, selection, selectionArgs);
    }

    /**
     * 根据查询条件查询部门列表
     *
     * @param projection    显示列
     * @param selection     筛选条件
     * @param selectionArgs 筛选条件值
     * @return 部门列表
     */
    public List<ServerDepartment> queryDepartments(String[] projection, String selection, String[]
            selectionArgs) {
        Uri uri = getUri();
        List<ServerDepartment> list = new ArrayList<>();
        // Rows come back by sort key descending, then department id ascending; for example, keys
        // 5, 2, 5 come back as both 5s first, ordered by id, then the 2.
        Cursor cursor = getAccess().query(uri, projection, selection, selectionArgs,
                "deparment_sort_key desc,department_id asc");
        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // toDepartment reads department_id and deparment_parent_id without a presence
                    // check, so a projection that omits either fails here. The catch below then
                    // returns the rows read so far.
                    list.add(toDepartment(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 插入或更新
     */
    public void save(ServerDepartment department) {
        if (department == null || department.getDepartmentId() == null) {
            return;
        }
        // queryById returns null both when no row exists and when the read fails, and in either
        // case insert is chosen.
        if (queryById(department.getDepartmentId()) == null) {
            insert(department);
        } else {
            update(department);
        }
    }

    /**
     * 根据部门id删除部门
     */
    public void deleteById(String id) {
        Uri uri = getUri();
        String selection = "department_id=?";
        // String.valueOf on a null id gives the text "null", which is then bound as the argument.
        String[] selectionArgs = {String.valueOf(id)};
        getAccess().delete(uri, selection, selectionArgs);
    }

    private DbExecutor getAccess() {
        return DbExecutorHolder.getInstance().getExecutor();
    }

    private Uri getUri() {
        return UriHelper.getDepartmentUri();
    }

    private static ServerDepartment toDepartment(Cursor cursor) {
        ServerDepartment department = null;
        if (cursor != null) {
            department = new ServerDepartment();
            // Only these two columns are read unconditionally. Every later column is read only if
            // the cursor has it, and otherwise the object keeps its default.
            department.setDepartmentId(cursor.getString(cursor.getColumnIndex("department_id")));
            department.setParentId(cursor.getLong(cursor.getColumnIndex("deparment_parent_id")));

            if (cursor.getColumnIndex("deparment_group_id") != -1) {
                department.setGroupId(cursor.getLong(cursor.getColumnIndex("deparment_group_id")));
            }

            if (cursor.getColumnIndex("deparment_name") != -1) {
                department.setName(cursor.getString(cursor.getColumnIndex("deparment_name")));
            }

            if (cursor.getColumnIndex("deparment_path") != -1) {
                department.setPath(cursor.getString(cursor.getColumnIndex("deparment_path")));
            }

            if (cursor.getColumnIndex("deparment_path_name") != -1) {
                department.setPathName(cursor.getString(cursor.getColumnIndex("deparment_path_name")));
            }

            if (cursor.getColumnIndex("deparment_company_id") != -1) {
                department.setCompanyId(cursor.getString(cursor.getColumnIndex("deparment_company_id")));
            }

            if (cursor.getColumnIndex("deparment_json_info") != -1) {
                department.setJsonInfo(cursor.getString(cursor.getColumnIndex("deparment_json_info")));
            }

            if (cursor.getColumnIndex("deparment_create_time") != -1) {
                department.setCreateTime(cursor.getLong(cursor.getColumnIndex("deparment_create_time")));
            }

            if (cursor.getColumnIndex("deparment_update_time") != -1) {
                department.setUpdateTime(cursor.getLong(cursor.getColumnIndex("deparment_update_time")));
            }

            if (cursor.getColumnIndex("deparment_sort_key") != -1) {
                department.setSortKey(cursor.getInt(cursor.getColumnIndex("deparment_sort_key")));
            }
        }

        return department;
    }

    private ContentValues toContentValues(ServerDepartment department) {
        ContentValues values = new ContentValues();
        //DEPARTMENT_ID
        if (department.getDepartmentId() != null) {
            values.put("department_id", department.getDepartmentId());
        }

        //DEPARTMENT_PARENT_ID
        if (department.getParentId() != 0) {
            values.put("deparment_parent_id", department.getParentId());
        }

        //DEPARTMENT_GROUP_ID
        if (department.getGroupId() != 0) {
            values.put("deparment_group_id", department.getGroupId());
        }

        //DEPARTMENT_NAME
        if (!TextUtils.isEmpty(department.getName())) {
            values.put("deparment_name", department.getName());
        }

        //DEPARTMENT_PATH
        if (!TextUtils.isEmpty(department.getPath())) {
            values.put("deparment_path", department.getPath());
        }

        //DEPARTMENT_PATH_NAME
        if (!TextUtils.isEmpty(department.getPathName())) {
            values.put("deparment_path_name", department.getPathName());
        }

        //DEPARTMENT_COMPANY_ID
        if (!TextUtils.isEmpty(department.getCompanyId())) {
            values.put("deparment_company_id", department.getCompanyId());
        }

        //DEPARTMENT_JSON_INFO
        if (!TextUtils.isEmpty(department.getJsonInfo())) {
            values.put("deparment_json_info", department.getJsonInfo());
        }

        //DEPARTMENT_CREATE_TIME
        if (department.getCreateTime() != 0) {
            values.put("deparment_create_time", department.getCreateTime());
        }

        //DEPARTMENT_UPDATE_TIME
        if (department.getUpdateTime() != 0) {
            values.put("deparment_update_time", department.getUpdateTime());
        }

        //DEPARTMENT_SORT_KEY
        values.put("deparment_sort_key", department.getSortKey());

        return values;
    }
}
