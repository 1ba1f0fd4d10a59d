/*
 * Sends the user id to the API client's deleteDept call and passes its result to the handleResult
 * hook, which can be overridden.
 */
package cn.norvavio.work.addressbook.task2;

import cn.norvavio.work.addressbook.network.api.AddressBookApiClient;
import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;

public class FetchUserTask implements Process<ResultBase> {

    private String userId;

    public FetchUserTask(String userId) {
        this.userId = userId;
    }

    public ResultBase fetchUser() throws InterruptedException {
        // Uses the singleton client directly rather than an injected data source, and passes the
        // id in its string form.
        return AddressBookApiClient.getInstance().deleteDept(String.valueOf(userId));
    }

    @Override
    public void onResult(ResultBase result) {
        handleResult(result);
    }

    @Override
    public void cancel() {

    }

    @Override
    public ResultBase doProcess() throws InterruptedException {
        return fetchUser();
    }

    public void handleResult(ResultBase result) {
    }
}
