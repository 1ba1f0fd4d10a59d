/*
 * Fetches one user from the server, using the session call when a name is given, and saves the
 * returned user to the local table in onResult. Nothing is read locally first.
 */
package cn.norvavio.work.addressbook.task2;

import android.text.TextUtils;

import cn.norvavio.work.addressbook.database.DaoManager;
import cn.norvavio.work.addressbook.network.api.AddressBookApiClient;
import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserResult;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookApi;

public class SearchUserTask implements Process<UserResult> {

    private long userId;
    private String name;

    private AddressBookApi dataSource;

    public SearchUserTask(long userId, String name) {
        this.userId = userId;
        this.dataSource = AddressBookApiClient.getInstance();
        this.name = name;
    }

    public UserResult fetchUser() {
        UserResult result;

        // TextUtils.isEmpty treats both a null and a zero-length name as empty, so either case
        // sends the plain getUser call by id.
        if (TextUtils.isEmpty(name)) {
            result = dataSource.getUser(userId);
        } else {
            result = dataSource.getUserWithSession(userId, name);
        }

        // Every non-null server reply is flagged for background saving, whether or not it
        // succeeded.
        if (result != null) {
            result.setNeedSaveDataBackGround(true);
        }

        return result;
    }

    /**
     * Skips null results and results that carry no user.
     */
    public void saveUser(UserResult result) {
        if (result == null || result.getUser() == null) {
            return;
        }
        DaoManager.getInstance().getUserDao().saveUser(result.getUser());
    }


    @Override
    public void onResult(UserResult result) {
        saveUser(result);
    }

    @Override
    public void cancel() {

    }

    @Override
    public UserResult doProcess() throws InterruptedException {
        return fetchUser();
    }
}
