/*
 * Runs one keyword search across several result kinds at once, choosing the kinds by a bit mask
 * given to the constructor and sending each kind's results to a callback set beforehand. search
 * first cancels everything from the previous round. It then asks the AddressBookSearchApi from
 * AddressBookRepository to start each enabled search and keeps the returned handles. Callbacks
 * must be set before search, because each one is read at the moment its search starts, and a kind
 * left without one gets null. The no-argument constructor leaves flags at 0, so nothing is
 * searched.
 */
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

    private Refreshable pubServiceTask;
    private ApiCallback<SearchUserListResult> userCallback;
    private Refreshable chatroomTask;
    private Refreshable conversationTask;
    private Refreshable fileTask;
    private Refreshable userTask, departmentTask;
    private ApiCallback<DepartmentNodeListResult> departmentCallback;
    private ApiCallback<TeamNodeListResult> chatroomCallback;
    private ApiCallback<ConversationListResult> conversationCallback;
    private ApiCallback<ConversationRecordListResult> recordCallback;
    private ApiCallback<FileListResult> fileCallback;
    private ApiCallback<PubServiceListResult> pubServiceCallback;
    private AddressBookSearchApi api;
    private List<Refreshable> pendingTasks = new ArrayList<>();
    /**
     * Bit mask of enabled kinds; for example USER_FLAG | FILE_FLAG is 1 | 16 = 17, which enables
     * the user and file searches only.
     */
    private int flags;

    /**
     * One bit per kind, from 1 up to 32; combine them with | to build the constructor argument.
     */
    private static final int USER_FLAG = 1;
    private static final int DEPARTMENT_FLAG = 1 << 1;
    private static final int CHATROOM_FLAG = 1 << 2;
    private static final int CONVERSATION_FLAG = 1 << 3;
    private static final int FILE_FLAG = 1 << 4;
    private static final int PUB_SERVICE_FLAG = 1 << 5;

    public ContactRequestCoordinator() {
        api = AddressBookRepository.getInstance().getSearchApi();
    }

    public ContactRequestCoordinator(int flags) {
        // this() runs first, so the api is fetched before flags is stored.
        this();
        this.flags = flags;
    }

    private boolean isUserEnabled() {
        return (flags & USER_FLAG & USER_FLAG) != 0;
    }

    private boolean isDepartmentEnabled() {
        return (flags & DEPARTMENT_FLAG & DEPARTMENT_FLAG) != 0;
    }

    private boolean isChatroomEnabled() {
        return (flags & CHATROOM_FLAG & CHATROOM_FLAG) != 0;
    }

    private boolean isConversationEnabled() {
        return (flags & CONVERSATION_FLAG & CONVERSATION_FLAG) != 0;
    }

    private boolean isFileEnabled() {
        return (flags & FILE_FLAG & FILE_FLAG) != 0;
    }

    /**
     * Public services need both the flag bit and the company setting isFeatureOne; with the
     * setting off, the bit is ignored.
     */
    private boolean isPubServiceEnabled() {
        return CompanySettingsUtils.getInstance().isFeatureOne() && (flags & PUB_SERVICE_FLAG & PUB_SERVICE_FLAG) != 0;
    }

    /**
     * Gathers every handle the api still tracks along with those kept in pendingTasks, refreshes
     * each once, then empties both the local list and the api's lists. The per-kind fields are
     * nulled afterwards, so a kind not enabled in the next search keeps no stale handle.
     */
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
        userTask = null;
        departmentTask = null;
        chatroomTask = null;
        conversationTask = null;
        fileTask = null;
        pubServiceTask = null;
    }

    public void search(String key, int page, int pageSize) {
        // Each call starts a new round: tasks from the previous key are refreshed before the new
        // ones begin.
        cancelAll();
        if (isUserEnabled()) {
            userTask = api.searchUsers(page, pageSize, key, userCallback);
        }
        if (isDepartmentEnabled()) {
            departmentTask = api.searchDepartments(page, pageSize, key, departmentCallback);
        }
        if (isChatroomEnabled()) {
            chatroomTask = api.searchTeams(page, pageSize, key, chatroomCallback);
        }
        if (isConversationEnabled()) {
            conversationTask = api.searchConversations(key, conversationCallback);
        }
        if (isFileEnabled()) {
            // No Activity is available here, so null is passed.
            fileTask = api.searchFiles(page, pageSize, null, key, fileCallback);
        }
        if (isPubServiceEnabled()) {
            pubServiceTask = api.searchPubServices(key, pubServiceCallback);
        }
        // User and department handles are not added to pendingTasks; the next cancelAll reaches
        // them only if api.getAllTasks returns them.
        if (chatroomTask != null) {
            pendingTasks.add(chatroomTask);
        }
        if (conversationTask != null) {
            pendingTasks.add(conversationTask);
        }
        if (fileTask != null) {
            pendingTasks.add(fileTask);
        }
        if (pubServiceTask != null) {
            pendingTasks.add(pubServiceTask);
        }
    }

    /**
     * Setters only store the callback; one set after search takes effect from the next search
     * call.
     */
    public void setUserCallback(ApiCallback<SearchUserListResult> callback) {
        this.userCallback = callback;
    }

    public void setDepartmentCallback(ApiCallback<DepartmentNodeListResult> callback) {
        this.departmentCallback = callback;
    }

    public void setChatroomCallback(ApiCallback<TeamNodeListResult> callback) {
        this.chatroomCallback = callback;
    }

    public void setConversationCallback(ApiCallback<ConversationListResult> callback) {
        this.conversationCallback = callback;
    }

    public void setRecordCallback(ApiCallback<ConversationRecordListResult> callback) {
        this.recordCallback = callback;
    }

    public void setFileCallback(ApiCallback<FileListResult> callback) {
        this.fileCallback = callback;
    }

    public void setPubServiceCallback(ApiCallback<PubServiceListResult> callback) {
        this.pubServiceCallback = callback;
    }
}
