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

    Refreshable fetchContactsWithActivity(int page, int pageSize, Activity activity, String keyword, ApiCallback<FileListResult> callback);

    Refreshable fetchSearchResults(int page, int pageSize, String keyword, ApiCallback<TeamNodeListResult> callback);

    Refreshable fetchContactList(String keyword, ApiCallback<ConversationListResult> callback);

    Refreshable queryContacts(String chatId, String keyword, int pageSize, long curPos, int direction, ApiCallback<ConversationRecordListResult> callback);

    List<Refreshable> getAllTasks();

    Refreshable searchGroups(int page, int pageSize, String keyword, ApiCallback<SearchUserListResult> callback);

    Refreshable fetchGroup(String keyword, ApiCallback<PubServiceListResult> callback);

    void cancelAll();

    Refreshable searchContacts(int page, int pageSize, String keyword, ApiCallback<DepartmentNodeListResult> callback);
}
