/*
 * Loads one user, from the local user table when present and otherwise from the server. In
 * onResult, it writes the user carried by the result into the table. A result taken from the
 * server is flagged for background saving.
 */
package cn.norvavio.work.addressbook.task2;

import cn.norvavio.work.addressbook.database.DaoManager;
import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerUser;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserResult;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookApi;

public class LoadUserTask implements Process<UserResult> {

    private long userId;

    private AddressBookApi dataSource;

    public LoadUserTask(long userId, AddressBookApi dataSource) {
        this.userId = userId;
        this.dataSource = dataSource;
    }

    /**
     * On a local hit, the result carries status 200 and the stored user. On a local miss with a
     * null server reply, an empty UserResult with no status or user is returned.
     */
    public UserResult loadUser() {
        UserResult result = new UserResult();
        ServerUser localUser = DaoManager.getInstance().getUserDao().queryUser(userId);

        if (localUser != null) {
            result.setStatusCode(200);
            result.setUser(localUser);
        } else {
            UserResult remoteResult = dataSource.getUser(userId);
            if (remoteResult != null) {
                result = remoteResult;
                result.setNeedSaveDataBackGround(true);
            }
        }

        return result;
    }


    /**
     * A result without a user, such as that empty one, is ignored. A locally found user is written
     * back as it was read.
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
        return loadUser();
    }
}
