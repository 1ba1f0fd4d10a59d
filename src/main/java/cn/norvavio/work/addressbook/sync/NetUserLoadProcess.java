/*
 * Fetches users of a department from the server, either one window given by offset and count or
 * the whole list when count is 0. It stores them in the local user table with a page number
 * derived from the offset, and then queues the response delta as the user water level. Saving runs
 * as a SaveUsersTask, submitted through TaskFactory unless runDirectly is set. The returned result
 * is the server response as received, or null if an exception occurred.
 */
package cn.norvavio.work.addressbook.sync;

import android.annotation.SuppressLint;

import cn.norvavio.work.addressbook.database.DaoManager;
import cn.norvavio.work.addressbook.network.api.AddressBookApiClient;
import cn.norvavio.work.addressbook.network.utils.IncOperationUtils;
import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.addressbook.task.SimpleProcess;
import cn.norvavio.work.addressbook.task.TaskFactory;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookApi;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerUser;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserListResult;

import java.util.List;

public class NetUserLoadProcess implements Process {

    private String deptId;
    private int offset;
    private int count;
    private AddressBookApi contactsService;
    /**
     * While false, saving is submitted through TaskFactory; when true, saving runs on the calling
     * thread before the delta is queued.
     */
    private boolean runDirectly = false;

    public NetUserLoadProcess(String deptId, int offset, int count) {
        this.deptId = deptId;
        // The service is always the AddressBookApiClient singleton.
        contactsService = AddressBookApiClient.getInstance();
        this.offset = offset;
        this.count = count;
    }

    @Override
    public Object doProcess() throws InterruptedException {
        return fetchAndSaveUsers();
    }

    /**
     * Any exception is caught and printed. Returns null only when the fetch throws; a later
     * failure still returns the fetched result.
     */
    public UserListResult fetchAndSaveUsers() {
        UserListResult result = null;
        try {
            result = fetchUsers();
            if (result != null && result.getUsers() != null && !result.getUsers().isEmpty()) {
                SaveUsersTask saveTask = new SaveUsersTask(result.getUsers());
                if (runDirectly) {
                    saveTask.call();
                } else {
                    TaskFactory.executeSilently(saveTask);
                }
                // Reached only when at least one user came back, after the save has run or has
                // been submitted.
                IncOperationUtils.queueUsersWaterLevel(deptId, result.getDelta());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @SuppressLint("LongLogTag")
    private UserListResult fetchUsers() throws Exception {
        UserListResult result;
        // A count of 0 switches to getAllDeptUsers, and the offset is then ignored for the
        // request.
        if (count != 0) {
            result = contactsService.getDeptUsers(deptId, offset, count);
        } else {
            result = contactsService.getAllDeptUsers(deptId);
        }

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

    private class SaveUsersTask extends SimpleProcess {

        private List<ServerUser> users;

        public SaveUsersTask(List<ServerUser> users) {
            this.users = users;
        }

        public Void call() throws InterruptedException {
            // Pages are fixed blocks of 100 with integer division: offset 0 gives page 1, offset
            // 250 gives page 3. This reads the outer offset field, not anything in the user list.
            setPages(users, offset / 100 + 1);
            DaoManager.getInstance().getUserDao().bulkInsertUsers(users);
            return null;
        }

        @Override
        public Object doProcess() throws InterruptedException {
            return call();
        }
    }

    /**
     * Overwrites the page of every user in place, on the same objects that are then saved.
     */
    public void setPages(List<ServerUser> results, int page) {
        for (ServerUser user : results) {
            user.setPage(page);
        }
    }

}
