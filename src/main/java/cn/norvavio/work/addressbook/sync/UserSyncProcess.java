/*
 * Pulls incremental user changes for one department since its stored watermark and applies each
 * change to the local user table. The result is a SelectedIdsResult listing the ids of deleted
 * users. The watermark is the id of the sync-state row returned by findWaterLevelType3; if there
 * is no such row, null is returned and no request is sent. Each user is classified by
 * IncOperationUtils.resolveOperation from its create, update and delete times. After the loop, the
 * response delta is queued as the user water level. MemberCountProcess calls syncUsers directly
 * and merges its ids.
 */
package cn.norvavio.work.addressbook.sync;

import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.work.addressbook.database.DaoManager;
import cn.norvavio.work.addressbook.network.api.AddressBookApiClient;
import cn.norvavio.work.addressbook.network.utils.IncOperationUtils;
import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerUser;
import cn.norvavio.work.base.contacts.addressbook.model.network.SyncState;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.selection.SelectedIdsResult;

import java.util.ArrayList;
import java.util.List;

public class UserSyncProcess implements Process {

    private String deptId;

    public UserSyncProcess(String deptId) {
        this.deptId = deptId;
    }

    /**
     * Return cases: null for an empty id or a missing sync state. An empty result when the delta
     * call returns null. A result with only the server status code on failure. Otherwise status
     * 200, the changed flag and the deleted user ids.
     */
    public SelectedIdsResult syncUsers() throws InterruptedException {
        SelectedIdsResult idsResult = null;
        if (!TextUtils.isEmpty(deptId)) {
            SyncState state = DaoManager.getInstance().getSyncStateDao().findWaterLevelType3(deptId);
            if (state == null) {
                return null;
            }
            List<Long> ids = new ArrayList<>();
            idsResult = new SelectedIdsResult();
            long watermark = state.getId();
            Log.d("WaterLevel", "id : " + deptId + "|watermark:" + watermark);
            // Unlike the department and member delta calls, this request takes only the department
            // id and the watermark, with no offset or count.
            UserListResult result = AddressBookApiClient.getInstance().getDeptUsersDelta(deptId, watermark);
            if (result == null) {
                return idsResult;
            }

            if (!result.isSuccess()) {
                idsResult.setStatusCode(result.getStatusCode());
                return idsResult;
            }
            List<ServerUser> users = result.getUsers();
            long maxOfTime = 0;
            for (ServerUser user : users) {
                long createTime = user.getCreateTime();
                long updateTime = user.getUpdateTime();
                long deleteTime = user.getDeleteTime();
                maxOfTime = Math.max(maxOfTime, IncOperationUtils.maxOfThree(createTime, updateTime, deleteTime));
                switch (IncOperationUtils.resolveOperation(createTime, updateTime, deleteTime)) {
                    case INSERT:
                        // An insert is skipped when a user with that id already exists locally, so
                        // an existing row keeps its page. A new row is placed on page 1.
                        if (DaoManager.getInstance().getUserDao().queryUser(user.getUserId()) == null) {
                            user.setPage(1);
                            DaoManager.getInstance().getUserDao().saveUser(user);
                        }
                        break;
                    case UPDATE:
                        // Updates go through saveUser without a page being set on the object.
                        DaoManager.getInstance().getUserDao().saveUser(user);
                        break;
                    case DELETE:
                        // Deleted user ids are collected for the result and removed from the local
                        // table by user id.
                        ids.add(user.getUserId());
                        DaoManager.getInstance().getUserDao().deleteUser(user.getUserId());
                        break;
                    default:
                }
            }

            // Queued for every successful response, including one with no changes.
            IncOperationUtils.queueUsersWaterLevel(deptId, result.getDelta());
            // The flag marks that at least one user change came back, whatever its operation.
            if (!users.isEmpty()) {
                idsResult.setFlag(true);
            }
            idsResult.setStatusCode(200);
            idsResult.setIds(ids);
        }

        return idsResult;
    }

    @Override
    public Object doProcess() throws InterruptedException {
        return syncUsers();
    }

    @Override
    public void cancel() {

    }

    public void onResult(SelectedIdsResult result) {

    }

    @Override
    public void onResult(Object result) {
        onResult((SelectedIdsResult) result);
    }

}
