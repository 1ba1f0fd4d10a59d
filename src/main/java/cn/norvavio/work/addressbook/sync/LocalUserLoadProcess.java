/*
 * Loads one page of users of a department from the local database and keeps only the users that
 * AddressBookConverter.filterVisibleUsers returns. The page is wrapped in a UserListResult with
 * status 200. Exceptions are printed and turn into a null result. Nothing is fetched from the
 * server.
 */
package cn.norvavio.work.addressbook.sync;

import android.annotation.SuppressLint;
import android.util.Log;

import cn.norvavio.work.addressbook.converter.AddressBookConverter;
import cn.norvavio.work.addressbook.database.DaoManager;
import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserListResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.UserNode;

import java.util.List;

public class LocalUserLoadProcess implements Process {

    private String deptId;
    /**
     * Page number passed to queryDepartmentUsers. NetUserLoadProcess stores pages as offset / 100
     * + 1, and UserSyncProcess stores new users on page 1.
     */
    private int page;

    public LocalUserLoadProcess(String deptId, int page) {
        this.deptId = deptId;
        this.page = page;
    }

    @Override
    public Object doProcess() throws InterruptedException {
        return loadUsers();
    }

    /**
     * Returns null only when the query or the filtering throws.
     */
    public UserListResult loadUsers() {
        UserListResult result;
        try {
            result = queryUsers();
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    @SuppressLint("LongLogTag")
    private UserListResult queryUsers() throws Exception {
        Log.d("LoadDeptUserDbProcess", "start loadUsers");
        List<UserNode> userNodes = DaoManager.getInstance().getDepartmentUserDao()
                .queryDepartmentUsers(String.valueOf(deptId), page);

        UserListResult result = new UserListResult();
        // The result holds only the users that the filter keeps, so its size can be smaller than
        // the stored page.
        result.setUserNodes(AddressBookConverter.filterVisibleUsers(userNodes));

        result.setStatusCode(200);
        Log.d("LoadDeptUserDbProcess", "finish loadUsers");
        return result;
    }

    @Override
    public void cancel() {

    }

    public void onResult(UserListResult result) {

    }

    @Override
    public void onResult(Object result) {
        onResult((UserListResult) result);
    }

}
