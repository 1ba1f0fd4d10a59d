/*
 * Pulls incremental member changes for one department since its stored watermark and inserts,
 * updates or deletes the matching rows in the local department-member table. The watermark is the
 * id of the sync-state row returned by findWaterLevelType4; if there is no such row, null is
 * returned and no request is sent. Each member is classified by IncOperationUtils.resolveOperation
 * from its create, update and delete times. After the loop, the response delta is queued as the
 * member water level. The result lists the user ids of deleted members.
 */
package cn.norvavio.work.addressbook.sync;

import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.work.addressbook.database.DaoManager;
import cn.norvavio.work.addressbook.network.api.AddressBookApiClient;
import cn.norvavio.work.addressbook.network.utils.IncOperationUtils;
import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerDepartmentMember;
import cn.norvavio.work.base.contacts.addressbook.model.network.SyncState;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.DepartmentMemberListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.selection.IdListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies incremental member changes of a department to the local database
 * and reports the ids of removed members.
 */
public class DeptMemberSyncProcess implements Process {

    /**
     * A null or empty id makes syncMembers return null with no database or network access.
     */
    private String deptId;

    public DeptMemberSyncProcess(String deptId) {
        this.deptId = deptId;
    }

    @Override
    public Object doProcess() throws InterruptedException {
        return syncMembers();
    }

    /**
     * Return cases: null for an empty id or a missing sync state. An empty result when the delta
     * call returns null. A result holding only the server status code on failure. Otherwise status
     * 200, the changed flag and the deleted user ids.
     */
    public IdListResult syncMembers() throws InterruptedException {
        IdListResult result = null;
        if (!TextUtils.isEmpty(deptId)) {
            SyncState state = DaoManager.getInstance().getSyncStateDao().findWaterLevelType4(deptId);
            if (state == null) {
                return null;
            }
            result = new IdListResult();
            List<Long> ids = new ArrayList<>();
            // The sync-state id is sent as the watermark, with offset 0 and Integer.MAX_VALUE, so
            // all changes are requested in one page.
            long watermark = state.getId();
            Log.d("WaterLevel", "id : " + deptId + "|watermark:" + watermark);
            DepartmentMemberListResult deltaResult = AddressBookApiClient.getInstance()
                    .getDeptMembersDelta(deptId, watermark, 0, Integer.MAX_VALUE);
            if (deltaResult == null) {
                return result;
            }
            if (!deltaResult.isSuccess()) {
                result.setStatusCode(deltaResult.getStatusCode());
                return result;
            }
            // apply member change to local database
            List<ServerDepartmentMember> members = deltaResult.getMembers();

            long maxOfTime = 0;
            for (ServerDepartmentMember member : members) {
                long createTime = member.getCreateTime();
                long updateTime = member.getUpdateTime();
                long deleteTime = member.getDeleteTime();
                maxOfTime = Math.max(maxOfTime, IncOperationUtils.maxOfThree(createTime, updateTime, deleteTime));
                switch (IncOperationUtils.resolveOperation(createTime, updateTime, deleteTime)) {
                    case INSERT:
                        DaoManager.getInstance().getDepartmentMemberDao().insert(member);
                        break;
                    case UPDATE:
                        DaoManager.getInstance().getDepartmentMemberDao().update(member);
                        break;
                    // Only deletions are recorded in the result; inserts and updates change the
                    // table but are not listed.
                    case DELETE:
                        ids.add(member.getUserId());
                        // The delete is scoped to this department and this user, so the same
                        // user's rows under other departments are kept.
                        DaoManager.getInstance().getDepartmentMemberDao()
                                .deleteMember("department_id=? and department_user_id=?",
                                        new String[]{
                                                String.valueOf(deptId),
                                                String.valueOf(member.getUserId())});
                        break;
                    default:
                }
            }
            // Queued for every successful response, including an empty one.
            IncOperationUtils.queueMembersWaterLevel(deptId, deltaResult.getDelta());
            // The flag means at least one member change came back, not only deletions.
            if (!members.isEmpty()) {
                result.setFlag(true);
            }
            result.setStatusCode(200);
            result.setIds(ids);
        }

        return result;
    }

    @Override
    public void cancel() {

    }

    public void onResult(IdListResult result) {

    }

    @Override
    public void onResult(Object result) {
        onResult((IdListResult) result);
    }

}
