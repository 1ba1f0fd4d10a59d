/*
 * Reads the direct child departments of one department from the local database, converts them to
 * DepartmentNode objects and wraps them in a DepartmentListResult with status 200. No network call
 * is made. Any exception during the query or the conversion is printed and becomes a null result.
 * doProcess delegates to loadChildDepartments.
 */
package cn.norvavio.work.addressbook.sync;

import android.annotation.SuppressLint;
import android.util.Log;

import cn.norvavio.work.addressbook.converter.AddressBookConverter;
import cn.norvavio.work.addressbook.database.DaoManager;
import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.DepartmentListResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.DepartmentNode;

import java.util.List;

public class LocalDepartmentLoadProcess implements Process {

    private String deptId;

    public LocalDepartmentLoadProcess(String deptId) {
        this.deptId = deptId;
    }

    @Override
    public Object doProcess() throws InterruptedException {
        return loadChildDepartments();
    }

    /**
     * Returns null only when the query or the conversion throws; an empty table still yields a
     * result.
     */
    public DepartmentListResult loadChildDepartments() {
        Log.d("LoadDeptMemNetProcess", "LoadDeptMemDbProcess");
        DepartmentListResult result;
        try {
            result = queryChildDepartments();
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    @SuppressLint("LongLogTag")
    private DepartmentListResult queryChildDepartments() throws Exception {
        // The where clause binds deptId to the parent-id column, so only departments whose parent
        // is this one are returned, not deeper descendants.
        List<DepartmentNode> departmentNodes = AddressBookConverter.toDepartmentNodes(DaoManager.getInstance()
                .getDepartmentDao().queryDepartments(null, "deparment_parent_id=?", new String[]{String.valueOf(deptId)}));
        DepartmentListResult result = new DepartmentListResult();
        // Status 200 is set unconditionally, including when no children are found.
        result.setStatusCode(200);
        result.setDepartmentNodes(departmentNodes);
        Log.d("LoadDeptMemNetProcess", "finsh LoadDeptMemDbProcess");
        return result;
    }

    @Override
    public void cancel() {

    }

    public void onResult(DepartmentListResult result) {

    }

    @Override
    public void onResult(Object result) {
        onResult((DepartmentListResult) result);
    }
}
