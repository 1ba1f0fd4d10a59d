/*
 * Runs a user delta sync and then a department-member delta sync for the same department, in that
 * order and on the calling thread. It then counts the distinct ids that were deleted across both
 * syncs. If the user sync reports an expired token, that result is returned at once and the member
 * sync never runs. If the member sync reports one, the user result is returned with the member
 * sync's status code. Otherwise a new result with status 200 holds the combined changed flag and
 * the count.
 */
package cn.norvavio.work.addressbook.sync;

import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.addressbook.task.ResultErrors;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.selection.IdListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.selection.SelectedIdsResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 从服务器获取部门成员数
 * 更新本地数据库,合并数量
 */
public class MemberCountProcess implements Process {

    private String deptId;

    public MemberCountProcess(String deptId) {
        this.deptId = deptId;
    }

    @Override
    public Object doProcess() throws InterruptedException {
        return countMembers();
    }

    /**
     * The two syncs each write to the database as they run, so changes from the user sync are
     * already applied when the member sync starts.
     */
    public SelectedIdsResult countMembers() throws InterruptedException {
        UserSyncProcess userSyncProcess = new UserSyncProcess(deptId);
        SelectedIdsResult userResult = userSyncProcess.syncUsers();
        if (ResultErrors.isTokenExpired(userResult)) {
            return userResult;
        }
        // A null result counts as no change, so one sync returning null still lets the other
        // decide the flag.
        boolean userFlag = userResult != null && userResult.isFlag();
        DeptMemberSyncProcess deptUserSyncProcess = new DeptMemberSyncProcess(deptId);

        IdListResult deptResult = deptUserSyncProcess.syncMembers();
        if (ResultErrors.isTokenExpired(deptResult)) {
            userResult.setStatusCode(deptResult.getStatusCode());
            return userResult;
        }
        boolean deptFlag = deptResult != null && deptResult.isFlag();
        SelectedIdsResult result = new SelectedIdsResult();
        result.setStatusCode(200);
        // The flag is true when either sync returned any changed rows.
        result.setFlag(userFlag || deptFlag);

        // merge
        mergeCounts(userResult, deptResult, result);
        return result;
    }

    /**
     * Deleted ids from both syncs go into one set, so an id present in both is counted once. For
     * example, user ids [1, 2] and member ids [2, 3] give a count of 3. A null result, or a null
     * or empty id list, contributes nothing.
     */
    private void mergeCounts(SelectedIdsResult result1, IdListResult result2, SelectedIdsResult result) {
        List<Long> userIds = new ArrayList<>();
        List<Long> deptIds = new ArrayList<>();
        Set<Long> ids = new HashSet<>();

        if (result1 != null) {
            userIds = result1.getIds();
        }
        if (result2 != null) {
            deptIds = result2.getIds();
        }
        if (userIds != null && !userIds.isEmpty()) {
            ids.addAll(userIds);
        }
        if (deptIds != null && !deptIds.isEmpty()) {
            ids.addAll(deptIds);
        }

        int count = ids.size();
        result.setCount(count);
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
