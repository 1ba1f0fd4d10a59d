/*
 * Implements the address-book search API by building one task per search kind, starting it through
 * TaskFactory and returning a Refreshable handle to the caller. File, team, conversation, record
 * and public-service searches create a fresh task on each call. User and department searches
 * instead reuse a GroupSearchTask or ContactSearchTask, created lazily and held in fields, and
 * each of those keeps its own list of started tasks. getAllTasks and cancelAll act only on those
 * two lists and the shared tasks list, so the handles from the other searches are tracked only by
 * whoever received them.
 */
package cn.norvavio.work.addressbook.manager;

import android.app.Activity;

import cn.norvavio.work.addressbook.manager.search.ContactSearchTask;
import cn.norvavio.work.addressbook.manager.search.GroupSearchTask;
import cn.norvavio.work.addressbook.search.ConversationRecordTask;
import cn.norvavio.work.addressbook.search.ConversationSearchTask;
import cn.norvavio.work.addressbook.search.FileSearchTask;
import cn.norvavio.work.addressbook.search.PubServiceSearchTask;
import cn.norvavio.work.addressbook.search.TeamSearchTask;
import cn.norvavio.work.addressbook.task.TaskFactory;
import cn.norvavio.work.base.contacts.addressbook.listener.Refreshable;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ConversationListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ConversationRecordListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.DepartmentNodeListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.FileListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.PubServiceListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.SearchUserListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.TeamNodeListResult;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookSearchApi;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;

import java.util.ArrayList;
import java.util.List;

public class AddressBookNetworkManager implements AddressBookSearchApi {

    /**
     * Scratch list refilled by getAllTasks; the same instance is returned each time, so a later
     * call replaces what an earlier caller was given.
     */
    List<Refreshable> tasks = new ArrayList<>();
    /**
     * Created on the first searchUsers call and kept for the manager's lifetime.
     */
    private GroupSearchTask groupSearch;
    private ContactSearchTask contactSearch;

    @Override
    public Refreshable searchFiles(int page, int pageSize, Activity activity, String keyword, ApiCallback<FileListResult> callback) {
        // The Activity argument is not passed to the task.
        FileSearchTask task = new FileSearchTask(page, pageSize, keyword, callback);
        return TaskFactory.executeAsync(task);
    }

    @Override
    public Refreshable searchTeams(int page, int pageSize, String keyword, ApiCallback<TeamNodeListResult> callback) {
        TeamSearchTask task = new TeamSearchTask(page, pageSize, keyword, callback);
        return TaskFactory.executeAsync(task);
    }

    @Override
    public Refreshable searchConversations(String keyword, ApiCallback<ConversationListResult> callback) {
        ConversationSearchTask task = new ConversationSearchTask(keyword, callback);
        return TaskFactory.executeAsync(task);
    }

    @Override
    public Refreshable searchConversationRecords(String chatId, String keyword, int pageSize, long curPos, int direction, ApiCallback<ConversationRecordListResult> callback) {
        ConversationRecordTask task = new ConversationRecordTask(chatId, keyword, pageSize, curPos, direction, callback);
        return TaskFactory.executeAsync(task);
    }

    @Override
    public List<Refreshable> getAllTasks() {
        // Clearing first keeps handles from earlier calls from being added twice.
        tasks.clear();
        if (groupSearch != null) {
            tasks.addAll(groupSearch.getTasks());
        }
        if (contactSearch != null) {
            tasks.addAll(contactSearch.getTasks());
        }
        return tasks;
    }

    @Override
    public Refreshable searchUsers(int page, int pageSize, String keyword, ApiCallback<SearchUserListResult> callback) {
        // Reusing the one GroupSearchTask lets its search refresh the previous user search before
        // the next one starts.
        if (groupSearch == null) {
            groupSearch = new GroupSearchTask();
        }
        groupSearch.search(page, pageSize, keyword, callback);
        // Returns the task the search just started, read back from GroupSearchTask.
        return groupSearch.getTask();

    }

    @Override
    public Refreshable searchPubServices(String keyword, ApiCallback<PubServiceListResult> callback) {
        PubServiceSearchTask task = new PubServiceSearchTask(keyword);
        // Unlike the other searches, the callback is given to executeWithCallback rather than to
        // the task constructor.
        return TaskFactory.executeWithCallback(task, callback);
    }

    @Override
    public void cancelAll() {
        // This only empties the lists and refreshes no task, so callers that need tasks stopped
        // must refresh them first, as ContactRequestCoordinator.cancelAll does.
        if (tasks != null) {
            tasks.clear();
        }
        if (groupSearch != null && groupSearch.getTasks() != null) {
            groupSearch.getTasks().clear();
        }
        if (contactSearch != null && contactSearch.getTasks() != null) {
            contactSearch.getTasks().clear();
        }
    }

    @Override
    public Refreshable searchDepartments(int page, int pageSize, String keyword, ApiCallback<DepartmentNodeListResult> callback) {
        if (contactSearch == null) {
            contactSearch = new ContactSearchTask();
        }
        contactSearch.search(page, pageSize, keyword, callback);
        return contactSearch.getTask();
    }
}
