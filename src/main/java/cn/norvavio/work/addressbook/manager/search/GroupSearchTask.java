/*
 * Wraps user search. search refreshes the previous task, fetches the AddressBookApiClient
 * singleton and starts a UserSearchTask through TaskFactory.executeWithCallback. The task's result
 * or error message is relayed to the caller's callback. Each started task is appended to tasks for
 * the network manager to collect.
 */
package cn.norvavio.work.addressbook.manager.search;

import android.util.Log;

import cn.norvavio.work.addressbook.network.api.AddressBookApiClient;
import cn.norvavio.work.addressbook.search.UserSearchTask;
import cn.norvavio.work.addressbook.task.TaskFactory;
import cn.norvavio.work.base.contacts.addressbook.listener.Refreshable;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.SearchUserListResult;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookApi;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;

import java.util.ArrayList;
import java.util.List;

public class GroupSearchTask {

    private Refreshable task;
    private boolean firstLoad = true;
    private AddressBookApi apiClient;
    List<Refreshable> tasks = new ArrayList<>();

    private void executeSearch(String key, int page, int pageSize, final ApiCallback<SearchUserListResult> callback) {
        task = TaskFactory.executeWithCallback(new UserSearchTask(firstLoad, key, page, pageSize, apiClient), new ApiCallback<SearchUserListResult>() {
            @Override
            public void onSuccess(SearchUserListResult result) {
                Log.e("devtester", "exeucteSearch onSuccess");
                callback.onSuccess(result);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
        // Set after the task is built, so the task created in this call still sees true; search
        // resets it to true before every call, so each search starts with firstLoad true.
        firstLoad = false;
        tasks.add(task);
    }

    public GroupSearchTask() {
    }

    public Refreshable getTask() {
        return task;
    }

    /**
     * Order matters: the old task is refreshed before executeSearch overwrites task, and after
     * that getTask returns the new one.
     */
    public void search(int page, int pageSize, String key, ApiCallback<SearchUserListResult> callback) {
        firstLoad = true;
        if (task != null) {
            task.refresh();
        }
        // The client is looked up on every search rather than once in the constructor.
        apiClient = AddressBookApiClient.getInstance();
        executeSearch(key, page, pageSize, callback);
    }


    public List<Refreshable> getTasks() {
        return tasks;
    }
}
