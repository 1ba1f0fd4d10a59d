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

public interface AddressBookApi2 {

    Refreshable searchById(int limit, int offset, String key, ApiCallback<TeamNodeListResult> callback);

    Refreshable searchSync(int limit, int offset, String key, ApiCallback<DepartmentNodeListResult> callback);

    Refreshable searchByName(String name, ApiCallback<PubServiceListResult> callback);

    Refreshable searchPaged(int limit, int offset, String key, ApiCallback<SearchUserListResult> callback);

    void clearHistory();

    Refreshable searchAdvanced(String key, String hidenKey, int mediaType, long fileId, int timeIndex, ApiCallback<ConversationRecordListResult> callback);

    Refreshable searchWithActivity(int mediaType, int fileId, Activity activity, String key, ApiCallback<FileListResult> callback);

    Refreshable searchByKey(String key, ApiCallback<ConversationListResult> callback);

    List<Refreshable> getHistory();
}
