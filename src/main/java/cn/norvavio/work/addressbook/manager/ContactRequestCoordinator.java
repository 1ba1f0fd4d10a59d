package cn.norvavio.work.addressbook.manager;

import cn.norvavio.work.base.contacts.addressbook.listener.Refreshable;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ConversationListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ConversationRecordListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.DepartmentNodeListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.FileListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.PubServiceListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.SearchUserListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.TeamNodeListResult;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookSearchApi;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookRepository;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.util.CompanySettingsUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactRequestCoordinator {

    private Refreshable groupDetailTask;
    private ApiCallback<SearchUserListResult> userCallback;
    private Refreshable searchTask;
    private Refreshable listTask;
    private Refreshable detailTask;
    private Refreshable contactTask, groupTask;
    private ApiCallback<DepartmentNodeListResult> groupCallback;
    private ApiCallback<TeamNodeListResult> searchCallback;
    private ApiCallback<ConversationListResult> listCallback;
    private ApiCallback<ConversationRecordListResult> detailCallback;
    private ApiCallback<FileListResult> contactCallback;
    private ApiCallback<PubServiceListResult> groupDetailCallback;
    private AddressBookSearchApi api;
    private List<Refreshable> pendingTasks = new ArrayList<>();
    private int flags;

    private static final int CONTACT_FLAG = 1;
    private static final int GROUP_FLAG = 1 << 1;
    private static final int SEARCH_FLAG = 1 << 2;
    private static final int LIST_FLAG = 1 << 3;
    private static final int DETAIL_FLAG = 1 << 4;
    private static final int GROUP_DETAIL_FLAG = 1 << 5;

    public ContactRequestCoordinator() {
        api = AddressBookRepository.getInstance().getSearchApi();
    }

    public ContactRequestCoordinator(int flags) {
        this();
        this.flags = flags;
    }

    private boolean isContactEnabled() {
        return (flags & CONTACT_FLAG & CONTACT_FLAG) != 0;
    }

    private boolean isGroupEnabled() {
        return (flags & GROUP_FLAG & GROUP_FLAG) != 0;
    }

    private boolean isSearchEnabled() {
        return (flags & SEARCH_FLAG & SEARCH_FLAG) != 0;
    }

    private boolean isListEnabled() {
        return (flags & LIST_FLAG & LIST_FLAG) != 0;
    }

    private boolean isDetailEnabled() {
        return (flags & DETAIL_FLAG & DETAIL_FLAG) != 0;
    }

    private boolean isAdvancedEnabled() {
        return CompanySettingsUtils.getInstance().isFeatureOne() && (flags & GROUP_DETAIL_FLAG & GROUP_DETAIL_FLAG) != 0;
    }

    public void cancelAll() {
        if (api != null) {
            pendingTasks.addAll(api.getAllTasks());
        }
        if (pendingTasks.size() != 0) {
            for (Refreshable task : pendingTasks) {
                task.refresh();
            }
            pendingTasks.clear();
            api.cancelAll();
        }
        contactTask = null;
        groupTask = null;
        searchTask = null;
        listTask = null;
        detailTask = null;
        groupDetailTask = null;
    }

    public void search(String key, int page, int pageSize) {
        cancelAll();
        if (isContactEnabled()) {
            contactTask = api.searchUsers(page, pageSize, key, userCallback);
        }
        if (isGroupEnabled()) {
            groupTask = api.searchDepartments(page, pageSize, key, groupCallback);
        }
        if (isSearchEnabled()) {
            searchTask = api.searchTeams(page, pageSize, key, searchCallback);
        }
        if (isListEnabled()) {
            listTask = api.searchConversations(key, listCallback);
        }
        if (isDetailEnabled()) {
            detailTask = api.searchFiles(page, pageSize, null, key, contactCallback);
        }
        if (isAdvancedEnabled()) {
            groupDetailTask = api.searchPubServices(key, groupDetailCallback);
        }
        if (searchTask != null) {
            pendingTasks.add(searchTask);
        }
        if (listTask != null) {
            pendingTasks.add(listTask);
        }
        if (detailTask != null) {
            pendingTasks.add(detailTask);
        }
        if (groupDetailTask != null) {
            pendingTasks.add(groupDetailTask);
        }
    }

    public void setUserCallback(ApiCallback<SearchUserListResult> callback) {
        this.userCallback = callback;
    }

    public void setGroupCallback(ApiCallback<DepartmentNodeListResult> callback) {
        this.groupCallback = callback;
    }

    public void setSearchCallback(ApiCallback<TeamNodeListResult> callback) {
        this.searchCallback = callback;
    }

    public void setListCallback(ApiCallback<ConversationListResult> callback) {
        this.listCallback = callback;
    }

    public void setDetailCallback(ApiCallback<ConversationRecordListResult> callback) {
        this.detailCallback = callback;
    }

    public void setContactCallback(ApiCallback<FileListResult> callback) {
        this.contactCallback = callback;
    }

    public void setGroupDetailCallback(ApiCallback<PubServiceListResult> callback) {
        this.groupDetailCallback = callback;
    }
}
