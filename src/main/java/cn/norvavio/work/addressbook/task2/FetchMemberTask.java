/*
 * Asks the server for the parent departments of one user id and passes the reply to the
 * handleResult hook, which can be overridden.
 */
package cn.norvavio.work.addressbook.task2;

import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ParentDeptListResult;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookApi;

public class FetchMemberTask implements Process<ParentDeptListResult> {

    private String userId;

    private AddressBookApi dataSource;

    public FetchMemberTask(String userId, AddressBookApi dataSource) {
        this.userId = userId;
        this.dataSource = dataSource;
    }

    /**
     * There is no local fallback or null check; whatever getParentDepartments returns, including
     * null, is returned as is.
     */
    public ParentDeptListResult fetchMember() {
        return dataSource.getParentDepartments(userId);
    }

    @Override
    public void onResult(ParentDeptListResult result) {
        handleResult(result);
    }

    @Override
    public void cancel() {

    }

    @Override
    public ParentDeptListResult doProcess() throws InterruptedException {
        return fetchMember();
    }

    /**
     * Empty here; override it to use the result.
     */
    public void handleResult(ParentDeptListResult result) {
    }
}
