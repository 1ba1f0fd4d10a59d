/*
 * Applies incremental department changes for one department to the local department table and
 * reports which departments were inserted and which ids were removed. The watermark is the id of
 * the sync-state row returned by findWaterLevelType1; if there is no such row, nothing is fetched
 * and null is returned. Each changed department has its name decoded and is classified by
 * IncOperationUtils.resolveOperation from its create, update and delete times. It is then
 * inserted, updated or deleted locally. After the loop, the response delta is queued as the
 * department water level.
 */
package cn.norvavio.work.addressbook.sync;

import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.work.addressbook.converter.AddressBookConverter;
import cn.norvavio.work.addressbook.database.DaoManager;
import cn.norvavio.work.addressbook.network.api.AddressBookApiClient;
import cn.norvavio.work.addressbook.network.utils.IncOperationUtils;
import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerDepartment;
import cn.norvavio.work.base.contacts.addressbook.model.network.SyncState;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.DepartmentListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.selection.DepartmentChangeResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.DepartmentNode;
import cn.norvavio.work.base.util.EscapeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步部门的增删改数据和结果的处理
 */
public class DepartmentSyncProcess implements Process {

    /**
     * A null or empty id makes syncDepartments return null without touching the database or the
     * network.
     */
    private String deptId;

    public DepartmentSyncProcess(String deptId) {
        this.deptId = deptId;
    }

    @Override
    public Object doProcess() throws InterruptedException {
        return syncDepartments();
    }

    /**
     * Return cases: null for an empty id or a missing sync state. An empty result with no status
     * code when the delta call returns null. A result carrying only the server status code when
     * the call fails. Otherwise a result with status 200 and the applied changes.
     */
    public DepartmentChangeResult syncDepartments() throws InterruptedException {
        DepartmentChangeResult result = null;
        if (!TextUtils.isEmpty(deptId)) {
            SyncState state = DaoManager.getInstance().getSyncStateDao().findWaterLevelType1(deptId);
            if (state == null) {
                return null;
            }
            result = new DepartmentChangeResult();
            List<String> removedIds = new ArrayList<>();
            List<DepartmentNode> insertedIds = new ArrayList<>();

            // The sync-state id is sent as the watermark, with offset 0 and Integer.MAX_VALUE as
            // the count, so the whole delta is requested in one call.
            long watermark = state.getId();
            Log.d("WaterLevel", "id : " + deptId + "|watermark:" + watermark);
            DepartmentListResult deltaResult = AddressBookApiClient.getInstance()
                    .getSubDepartmentsDelta(deptId, watermark, 0, Integer.MAX_VALUE);
            if (deltaResult == null) {
                return result;
            }
            if (!deltaResult.isSuccess()) {
                result.setStatusCode(deltaResult.getStatusCode());
                return result;
            }
            // apply change to database
            List<ServerDepartment> departments = deltaResult.getDepartments();
            long maxOfTime = 0;
            for (ServerDepartment department : departments) {
                long createTime = department.getCreateTime();
                long updateTime = department.getUpdateTime();
                long deleteTime = department.getDeleteTime();
                department.setName(EscapeUtils.unescapeEntities(department.getName()));
                maxOfTime = Math.max(maxOfTime, IncOperationUtils.maxOfThree(createTime, updateTime, deleteTime));
                switch (IncOperationUtils.resolveOperation(createTime, updateTime, deleteTime)) {
                    case INSERT:
                        // Inserted departments are converted to DepartmentNode objects before the
                        // row is written, so the result carries them in UI form.
                        insertedIds.add(AddressBookConverter.toDepartmentNode(department));
                        DaoManager.getInstance().getDepartmentDao().insert(department);
                        break;
                    case UPDATE:
                        DaoManager.getInstance().getDepartmentDao().update(department);
                        break;
                    case DELETE:
                        // Removed departments are reported by id only and are deleted locally by
                        // that same id.
                        removedIds.add(department.getDepartmentId());
                        DaoManager.getInstance().getDepartmentDao().deleteById(department.getDepartmentId());
                        break;
                    default:
                }
            }
            // Runs for every successful response, including one with no changes.
            IncOperationUtils.queueDepartmentsWaterLevel(deptId, deltaResult.getDelta());
            // The flag is set only when the server returned at least one changed department,
            // whatever operation it resolved to.
            if (!departments.isEmpty()) {
                result.setFlag(true);
            }
            // The removed department ids are returned through the names field of the result.
            result.setNames(removedIds);
            result.setDepartments(insertedIds);
            result.setStatusCode(200);
        }

        return result;
    }

    @Override
    public void cancel() {

    }

    public void onResult(DepartmentChangeResult result) {

    }

    @Override
    public void onResult(Object result) {
        onResult((DepartmentChangeResult) result);
    }
}
