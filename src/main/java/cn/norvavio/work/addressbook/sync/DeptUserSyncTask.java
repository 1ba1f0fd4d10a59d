/*
 * Downloads the full member list of one department, bulk-saves it to the local department-member
 * table, and then queues the response delta as that department's member water level. Nothing is
 * written or queued when the response is null, unsuccessful or has no members. call always returns
 * null, and doProcess just delegates to it.
 */
package cn.norvavio.work.addressbook.sync;

import cn.norvavio.work.addressbook.database.DaoManager;
import cn.norvavio.work.addressbook.network.api.AddressBookApiClient;
import cn.norvavio.work.addressbook.network.utils.IncOperationUtils;
import cn.norvavio.work.addressbook.task.SimpleProcess;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerDepartmentMember;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.DepartmentMemberListResult;

import java.util.List;

public class DeptUserSyncTask extends SimpleProcess {

    private String deptId;

    public DeptUserSyncTask(String deptId) {
        this.deptId = deptId;
    }

    public Void call() throws InterruptedException {
        // String.valueOf on the String field turns a null id into the text "null" rather than
        // passing null. Offset 0 with Integer.MAX_VALUE asks for every member at once.
        DepartmentMemberListResult result =
                AddressBookApiClient.getInstance().getDeptMembers(String.valueOf(deptId), 0, Integer.MAX_VALUE);
        if (result != null && result.isSuccess()) {
            List<ServerDepartmentMember> members = result.getMembers();
            if (members != null && !members.isEmpty()) {
                DaoManager.getInstance().getDepartmentMemberDao().saveAll(members);
                // Queued only after saveAll returns, so the delta is recorded only once the
                // members have been handed to the database.
                IncOperationUtils.queueMembersWaterLevel(deptId, result.getDelta());
            }
        }
        return null;
    }

    @Override
    public Object doProcess() throws InterruptedException {
        return call();
    }
}
