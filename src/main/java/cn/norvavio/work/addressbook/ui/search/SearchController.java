/*
 * Runs a paged search for one result section and feeds the matches to a ContactListCallback
 * adapter. setupSearch builds a ContactRequestCoordinator from the more-node's parent type and
 * registers one ApiCallback per result kind. search and loadMore send the requests. Most callbacks
 * copy their batch into pendingNodes and pass it to showResults, while the record callback
 * attaches records to a conversation already listed. The first shown batch gets a title node and
 * is appended to the adapter; later batches extend resultNodes and tell the adapter whether paging
 * can go on. refresh resets lists, flags and counters, close also drops the coordinator, and
 * setActivity and setAdapter must run before results arrive, since titles and display go through
 * them.
 */
package cn.norvavio.work.addressbook.ui.search;

import cn.norvavio.work.addressbook.R;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.work.addressbook.manager.ContactRequestCoordinator;
import cn.norvavio.work.addressbook.ui.adapter.listener.ContactListCallback;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ConversationListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ConversationRecordListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.DepartmentNodeListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.FileListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.PubServiceListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.SearchUserListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.TeamNodeListResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.AddressBookNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.ConversationNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.ConversationRecordNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.SearchMoreNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.SearchTitleNode;
import cn.norvavio.work.base.util.CompanySettingsUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchController {

    /**
     * Request limit used by loadMore; it is static and public, so changing it affects every
     * controller.
     */
    public static int pageSize = 50;

    /**
     * Created in setupSearch for one section type; it is null before that and after releaseEngine,
     * which turns search into a no-op.
     */
    private ContactRequestCoordinator searchEngine;

    private SearchDataManager callback;

    private ContactListCallback adapter;

    /**
     * Holds only the batch from the latest callback. showResults empties it after copying.
     */
    private List<AddressBookNode> pendingNodes;

    /**
     * When showResults builds it, it holds a title node at index 0 followed by every batch so far
     * in arrival order; loadMore's offset relies on that title being present.
     */
    private List<AddressBookNode> resultNodes;

    private Activity activity;

    /**
     * Read only by the public-service callback: an empty first page shows the empty state, and
     * later empty pages go to showResults instead. clearState sets it back to true.
     */
    private boolean isFirstPage = true;

    /**
     * Plays the same role for the message-record callback, so only the first empty result shows
     * the empty state.
     */
    private boolean isFirstRecord = true;

    /**
     * Once true, loadMore stops requesting and only tells the adapter that nothing more follows;
     * only clearState sets it back to false.
     */
    private boolean reachedEnd = false;

    private SearchMoreNode moreNode;

    /**
     * Running total of result.getCode() values from document batches, used instead of the list
     * size as the offset for document paging.
     */
    private int loadedCount;

    /**
     * Every caller passes pendingNodes itself, so addAll must run before clear, or the batch would
     * be lost. For example, a first batch of 3 users becomes [title, u1, u2, u3], appended to the
     * adapter.
     */
    private void showResults(int type, List<AddressBookNode> nodes) {
        if (resultNodes.size() == 0) {
            String title = titleForType(type);
            addTitle(resultNodes, title);
            resultNodes.addAll(nodes);
            pendingNodes.clear();
            adapter.appendItems(resultNodes);
        } else {
            // A later batch's size is read before clearing and decides the adapter flag: 20 new
            // rows report true, while an empty page sets reachedEnd and reports false.
            resultNodes.addAll(nodes);
            int size = pendingNodes.size();
            pendingNodes.clear();
            if (size != 0) {
                adapter.setSearchResult(true, resultNodes);
            } else {
                reachedEnd = true;
                if (size != 0) {
                    adapter.setSearchResult(true, resultNodes);
                } else {
                    adapter.setSearchResult(false, resultNodes);
                }
            }
        }

    }

    /**
     * UI type 1 marks the heading row; the node is appended, so it comes first only when the list
     * starts empty.
     */
    private void addTitle(List<AddressBookNode> list, String title) {
        SearchTitleNode node = new SearchTitleNode();
        node.setName(title);
        node.setUIType(1);
        list.add(node);
    }

    /**
     * Maps a section type code to its heading; any code not listed yields an empty title. activity
     * must already be set. Code 108 picks one of two headings from the company discussion setting.
     */
    private String titleForType(int type) {
        String title = "";
        switch (type) {
            case 108:
                boolean hasDiscuiss = CompanySettingsUtils.getInstance().isDiscussionEnabled();
                if (hasDiscuiss) {
                    title = activity.getResources().getString(R.string.addressbook_search_chatroom);
                } else {
                    title = activity.getResources().getString(R.string.addressbook_search_chatroom_not_discussion);
                }
                break;
            case 2:
                title = activity.getResources().getString(R.string.addressbook_contact);
                break;
            case 6:
                title = activity.getResources().getString(R.string.addressbook_messagerecord);
                break;
            case 7:
                title = activity.getResources().getString(R.string.addressbook_mydocument);
                break;
            case 8:
                title = activity.getResources().getString(R.string.addressbook_publicservice);
                break;
            case 105:
                title = activity.getResources().getString(R.string.addressbook_department);
                break;
        }
        return title;
    }

    /**
     * Only the result lists are made here; the adapter, the activity and the coordinator come
     * later from setAdapter, setActivity and setupSearch.
     */
    public SearchController() {
        init();
    }

    private void init() {
        initLists();
    }

    private void initLists() {
        resultNodes = new ArrayList<>();
        pendingNodes = new ArrayList<>();
    }

    /**
     * All seven callbacks are attached whatever the section type; each one hands showResults its
     * own type code.
     */
    private void registerCallbacks() {
        searchEngine.setUserCallback(userCallback);
        searchEngine.setDepartmentCallback(departmentCallback);
        searchEngine.setChatroomCallback(chatroomCallback);
        searchEngine.setConversationCallback(messageRecordCallback);
        searchEngine.setRecordCallback(conversationRecordCallback);
        searchEngine.setFileCallback(documentCallback);
        searchEngine.setPubServiceCallback(publicServiceCallback);
    }

    /**
     * Cancels the coordinator's requests before the flags are reset; the null check lets this run
     * after releaseEngine.
     */
    private void clearState() {
        resultNodes.clear();
        pendingNodes.clear();
        if (searchEngine != null) {
            searchEngine.cancelAll();
        }
        isFirstPage = true;
        isFirstRecord = true;
        reachedEnd = false;
        loadedCount = 0;
    }

    private void showEmpty() {
        adapter.setEmpty(true);
    }

    /**
     * Null results or lists are dropped without touching the adapter. An empty list with nothing
     * shown yet gives the empty state; an empty later page goes to showResults, which ends paging.
     */
    private ApiCallback<SearchUserListResult> userCallback
            = new ApiCallback<SearchUserListResult>() {
        @Override
        public void onSuccess(SearchUserListResult result) {
            Log.d("TestHolder", "usersSdkcallback");
            if (result == null || result.getUsers() == null) {
                return;
            }
            if (result.getUsers().size() == 0 && resultNodes.size() == 0) {
                showEmpty();
            } else {
                pendingNodes.addAll(result.getUsers());
                showResults(2, pendingNodes);
            }
        }

        @Override
        public void onError(String msg) {
        }
    };

    /**
     * Works the same way as userCallback for department nodes, headed with type 105.
     */
    private ApiCallback<DepartmentNodeListResult> departmentCallback
            = new ApiCallback<DepartmentNodeListResult>() {
        @Override
        public void onSuccess(DepartmentNodeListResult result) {
            Log.d("TestHolder", "departmentSdkcallback");
            if (result == null || result.getDepartmentNodes() == null) {
                return;
            }
            if (result.getDepartmentNodes().size() == 0 && resultNodes.size() == 0) {
                showEmpty();
            } else {
                pendingNodes.addAll(result.getDepartmentNodes());
                showResults(105, pendingNodes);
            }
        }

        @Override
        public void onError(String msg) {
        }
    };

    /**
     * Works the same way for team nodes, headed with type 108.
     */
    private ApiCallback<TeamNodeListResult> chatroomCallback
            = new ApiCallback<TeamNodeListResult>() {
        @Override
        public void onSuccess(TeamNodeListResult result) {
            Log.d("TestHolder", "chatroomSdkcallback");
            if (result == null || result.getTeamNodes() == null) {
                return;
            }
            if (resultNodes.size() == 0 && result.getTeamNodes().size() == 0) {
                showEmpty();
            } else {
                pendingNodes.addAll(result.getTeamNodes());
                showResults(108, pendingNodes);
            }
        }

        @Override
        public void onError(String msg) {
        }
    };

    /**
     * Null and empty results are handled alike: only the first shows the empty state and later
     * ones are ignored. Paging for this type stops in loadMore, which never requests a further
     * page.
     */
    private ApiCallback<ConversationListResult> messageRecordCallback
            = new ApiCallback<ConversationListResult>() {
        @Override
        public void onSuccess(ConversationListResult result) {
            Log.d("TestHolder", "msgRecordSdkcallback");
            if (result == null || result.getConversations() == null
                    || result.getConversations().size() == 0) {
                if (isFirstRecord) {
                    isFirstRecord = false;
                    showEmpty();
                }
            } else {
                isFirstRecord = false;
                pendingNodes.addAll(result.getConversations());
                showResults(6, pendingNodes);
            }
        }

        @Override
        public void onError(String msg) {
        }
    };

    /**
     * The records are matched to a conversation by the first record's target id. Only
     * conversations already listed in resultNodes can receive them. Other nodes, such as the
     * title, are skipped.
     */
    private ApiCallback<ConversationRecordListResult> conversationRecordCallback
            = new ApiCallback<ConversationRecordListResult>() {
        @Override
        public void onSuccess(ConversationRecordListResult result) {
            Log.d("TestHolder", "msgrecordSdkcallback");
            if (result == null || result.getRecords() == null
                    || result.getRecords().size() == 0) {
                return;
            }
            // Assumes the first record is a ConversationRecordNode; only its target id is read, so
            // the whole batch goes to that one conversation.
            String targetId = ((ConversationRecordNode) result.getRecords().get(0)).getTargetId();
            // attach the records to the listed conversation they belong to
            for (AddressBookNode pendingNode : resultNodes) {
                if (!(pendingNode instanceof ConversationNode)) {
                    continue;
                }
                ConversationNode conversation = (ConversationNode) pendingNode;
                if (targetId.equals(conversation.getTartgetId())) {
                    // Replaces that conversation's records in place and stops at the first match;
                    // no adapter call follows here.
                    conversation.setRecordNodes(result.getRecords());
                    return;
                }
            }
        }

        @Override
        public void onError(String msg) {
        }
    };

    /**
     * Follows the userCallback flow, but each shown batch first adds result.getCode() to
     * loadedCount; codes 50 then 20 make 70 the next document offset.
     */
    private ApiCallback<FileListResult> documentCallback
            = new ApiCallback<FileListResult>() {
        @Override
        public void onSuccess(FileListResult result) {
            Log.d("TestHolder", "mydocumentSdkcallback");
            if (result == null || result.getFiles() == null) {
                return;
            }
            if (resultNodes.size() == 0 && result.getFiles().size() == 0) {
                showEmpty();
            } else {
                increaseLoadedCount(result.getCode());
                pendingNodes.addAll(result.getFiles());
                showResults(7, pendingNodes);
            }
        }

        @Override
        public void onError(String msg) {
        }
    };

    /**
     * The empty check uses isFirstPage, not resultNodes. isFirstPage is cleared only after
     * showResults, so the first non-empty page still gets its title.
     */
    private ApiCallback<PubServiceListResult> publicServiceCallback
            = new ApiCallback<PubServiceListResult>() {
        @Override
        public void onSuccess(PubServiceListResult result) {
            Log.d("TestHolder", "publicserviceSdkcallback");
            if (result == null || result.getPubServices() == null) {
                return;
            }
            if (isFirstPage && result.getPubServices().size() == 0) {
                isFirstPage = false;
                showEmpty();
            } else {
                pendingNodes.addAll(result.getPubServices());
                showResults(8, pendingNodes);
                isFirstPage = false;
            }
        }

        @Override
        public void onError(String msg) {
        }
    };

    /**
     * After this, search calls do nothing until setupSearch creates a new coordinator.
     */
    public void releaseEngine() {
        searchEngine = null;
    }

    /**
     * Returns the live list rather than a copy, so callers see later changes.
     */
    public List<AddressBookNode> getResultNodes() {
        return resultNodes;
    }

    public SearchMoreNode getMoreNode() {
        return moreNode;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setAdapter(ContactListCallback adapter) {
        this.adapter = adapter;
    }

    /**
     * Must run before loadMore, which reads moreNode without a null check. The case labels are the
     * same type codes the callbacks pass to showResults, for example 2 for users and 7 for
     * documents.
     */
    public void setupSearch(SearchMoreNode moreNode, SearchDataManager callback) {
        // map the section type to the coordinator's search type flag
        switch (moreNode.getParentType()) {
            case 2:
                searchEngine = new ContactRequestCoordinator(1);
                break;
            case 105:
                searchEngine = new ContactRequestCoordinator(2);
                break;
            case 108:
                searchEngine = new ContactRequestCoordinator(4);
                break;
            case 6:
                searchEngine = new ContactRequestCoordinator(8);
                break;
            case 7:
                searchEngine = new ContactRequestCoordinator(16);
                break;
            case 8:
                searchEngine = new ContactRequestCoordinator(32);
                break;
        }
        this.moreNode = moreNode;
        this.callback = callback;
        // Registration needs the coordinator that the switch above has just assigned.
        registerCallbacks();
    }

    /**
     * Does nothing when no coordinator exists.
     */
    public void search(String keyword, int offset, int limit) {
        if (searchEngine != null) {
            searchEngine.search(keyword, offset, limit);
        }
    }

    /**
     * Replaces the whole list without adding a title, so the given list must start with one if
     * loadMore's size-minus-one offset is to stay right.
     */
    public void replaceResults(List<AddressBookNode> nodes) {
        resultNodes.clear();
        resultNodes.addAll(nodes);
        adapter.appendItems(resultNodes);
    }

    /**
     * clearState leaves resultNodes empty, so the adapter is handed an empty list.
     */
    public synchronized void refresh() {
        clearState();
        adapter.appendItems(resultNodes);
    }

    public int getLoadedCount() {
        return loadedCount;
    }

    /**
     * Called by documentCallback; clearState sets the total back to zero.
     */
    public void increaseLoadedCount(int count) {
        loadedCount += count;
    }

    public void loadMore(int currentPageIndex, int currentPageSize) {
        if (moreNode.getParentType() == 6
                || moreNode.getParentType() == 8) {
            reachedEnd = true; //消息记录和公众号不翻页
        }
        // A reachedEnd set just above stays set until clearState.
        if (reachedEnd) {
            adapter.setSearchResult(false, resultNodes);
        } else {
            // Subtracting one skips the title node: a title plus 50 users gives offset 50,
            // requested with pageSize 50. Documents use loadedCount instead.
            int offset = resultNodes.size() - 1;
            if (moreNode.getParentType() == 7) {
                offset = getLoadedCount();
            }
            String searchContent = adapter.getKeyword();
            // With an empty keyword nothing is requested and the adapter is not updated.
            if (!TextUtils.isEmpty(searchContent)) {
                search(searchContent, offset, pageSize);
            }
        }
    }

    public void close() {
        // refresh must come first, because its clearState cancels requests through the coordinator
        // that releaseEngine then drops.
        refresh();
        releaseEngine();
    }

}
