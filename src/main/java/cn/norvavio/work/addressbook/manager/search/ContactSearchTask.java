/*
 * Wraps department search. Each search refreshes the previous task, then starts a
 * DepartmentSearchTask through TaskFactory.executeWithListener, using the AddressBookApiClient
 * singleton fetched in the constructor. Results and errors are relayed to the caller's callback.
 * Every started task is appended to tasks, which the network manager reads and clears.
 */
package cn.norvavio.work.addressbook.manager.search;

import android.util.Log;

import cn.norvavio.work.addressbook.network.api.AddressBookApiClient;
import cn.norvavio.work.addressbook.search.DepartmentSearchTask;
import cn.norvavio.work.addressbook.task.TaskFactory;
import cn.norvavio.work.base.contacts.addressbook.listener.Refreshable;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.DepartmentNodeListResult;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookApi;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchTask {

    private Refreshable task;
    private boolean firstLoad = true;
    private AddressBookApi apiClient;
    /**
     * Grows by one per search until it is cleared from outside; it is returned by reference, so
     * outside clears empty this very list.
     */
    List<Refreshable> tasks = new ArrayList<>();

    private void executeSearch(String key, int page, int pageSize, final ApiCallback<DepartmentNodeListResult> callback) {
        task = TaskFactory.executeWithListener(new DepartmentSearchTask(firstLoad, key, apiClient, page, pageSize), new ApiCallback<DepartmentNodeListResult>() {
            @Override
            public void onSuccess(DepartmentNodeListResult result) {
                Log.e("devtester", "exeucteSearch onSuccess");
                // The result is forwarded unchanged; both branches call the caller's callback
                // directly.
                callback.onSuccess(result);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
        tasks.add(task);
    }

    public ContactSearchTask() {
        apiClient = AddressBookApiClient.getInstance();
    }

    public Refreshable getTask() {
        return task;
    }

    public void search(int page, int pageSize, String key, ApiCallback<DepartmentNodeListResult> callback) {
        // firstLoad is reset to true on every search and passed to the new DepartmentSearchTask.
        firstLoad = true;
        if (task != null) {
            task.refresh();
        }
        executeSearch(key, page, pageSize, callback);
    }


    public List<Refreshable> getTasks() {
        return tasks;
    }
}
