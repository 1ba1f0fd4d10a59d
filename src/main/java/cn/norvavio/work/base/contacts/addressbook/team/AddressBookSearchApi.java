/*
 * Declares keyword searches over files, teams, conversations, conversation records, users, public
 * services and departments. Each search method takes a keyword and an ApiCallback typed to its own
 * result class, and returns a Refreshable. getAllTasks returns Refreshable values as a list, and
 * cancelAll takes no arguments and returns nothing.
 */
package cn.norvavio.work.base.contacts.addressbook.team;

import android.app.Activity;

import cn.norvavio.work.base.contacts.addressbook.listener.Refreshable;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ConversationListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ConversationRecordListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.FileListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.PubServiceListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.DepartmentNodeListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.SearchUserListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.TeamNodeListResult;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;

import java.util.List;

public interface AddressBookSearchApi {

    /**
     * Of all the searches, only this one also takes an Activity.
     */
    Refreshable searchFiles(int page, int pageSize, Activity activity, String keyword, ApiCallback<FileListResult> callback);

    /**
     * Paged by page number and pageSize, like the user and department searches.
     */
    Refreshable searchTeams(int page, int pageSize, String keyword, ApiCallback<TeamNodeListResult> callback);

    /**
     * Takes no paging arguments, so one call covers the whole request.
     */
    Refreshable searchConversations(String keyword, ApiCallback<ConversationListResult> callback);

    /**
     * Limited to one chat by chatId, and positioned by curPos and direction instead of a page
     * number.
     */
    Refreshable searchConversationRecords(String chatId, String keyword, int pageSize, long curPos, int direction, ApiCallback<ConversationRecordListResult> callback);

    List<Refreshable> getAllTasks();

    Refreshable searchUsers(int page, int pageSize, String keyword, ApiCallback<SearchUserListResult> callback);

    /**
     * Takes no paging arguments, like the conversation search.
     */
    Refreshable searchPubServices(String keyword, ApiCallback<PubServiceListResult> callback);

    void cancelAll();

    Refreshable searchDepartments(int page, int pageSize, String keyword, ApiCallback<DepartmentNodeListResult> callback);
}
