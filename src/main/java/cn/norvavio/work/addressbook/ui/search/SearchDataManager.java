/*
 * Collects search results for up to six kinds of address-book entries from a
 * ContactRequestCoordinator and turns them into titled preview sections for a list UI. Each
 * response callback sets its bit in completedMask, appends the reply to the full result list for
 * that kind, and calls rebuildSections. A section is refreshed only once every kind before it has
 * answered or was not requested; the order is contacts, departments, chatrooms, records, files,
 * public services. refreshSection limits each section to a title, at most maxPreviewCount items
 * and a "more" node, while getSectionItems returns a whole section on demand. setActivity and
 * setAdapter must be called before any reply arrives, and resetAll clears every list and pending
 * request between searches.
 */
package cn.norvavio.work.addressbook.ui.search;

import cn.norvavio.work.addressbook.R;
import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import cn.norvavio.work.addressbook.manager.ContactRequestCoordinator;
import cn.norvavio.work.addressbook.ui.adapter.listener.ContactListCallback;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.ItemListAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ConversationListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ConversationRecordListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.DepartmentNodeListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.FileListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.PubServiceListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.SearchUserListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.TeamNodeListResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.AddressBookNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.BaseNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.ConversationNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.ConversationRecordNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.SearchMoreNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.SearchTitleNode;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookRepository;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.widget.adapter.datasource.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果数据管理类，负责拉取服务器数据并完成界面展示
 *
 * 各类搜索的位掩码：1联系人 2部门 4群组 8记录 16文件 32公共号
 */
public class SearchDataManager {
    /**
     * Source of every section title string; rebuildSections and getSectionItems read resources
     * from it, so it must be set before any reply or section request.
     */
    private Activity activity;
    private int emptyMask;//任务当前已完成且递归其结果为空的并集
    /**
     * Bits of the kinds whose request has answered, with success or error; together with
     * disabledMask it decides which sections isSectionReady lets through.
     */
    private int completedMask;
    /**
     * Set once in initialize from the constructor type and never changed by resetAll.
     */
    private int disabledMask;//未请求搜索的类型的并集
    /**
     * Preview limit per section: refreshSection shows at most this many items before appending a
     * "more" node.
     */
    private int maxPreviewCount = 3;
    /**
     * Lets only the first empty public-service reply mark that kind empty; cleared on that reply
     * and restored by clearState.
     */
    private boolean hasMorePublicServices = true;
    /**
     * True until the first conversation reply: a non-empty reply clears it, and only an empty
     * reply while it is still true marks the records bit empty.
     */
    private boolean hasMoreRecords = true;
    /**
     * Taken from the code value of the latest file reply; reset to zero by clearState.
     */
    private int total;
    /**
     * Page size sent with every search, which always starts at offset 0.
     */
    private final int searchLimit = 50;

    // UI的数据源
    private ItemListAdapter contactAdapterData;
    private ItemListAdapter departmentAdapterData;
    private ItemListAdapter recordAdapterData;
    private ItemListAdapter chatroomAdapterData;
    private ItemListAdapter documentAdapterData;
    private ItemListAdapter publicServiceAdapterData;
    /**
     * Holds the six ItemListAdapters in the fixed order contacts, departments, chatrooms, records,
     * files, public services; updateGroupData maps positions 0 to 5 onto that order.
     */
    private List<DataSource> groupItems; // 展现给adapter的主列表
    private List<AddressBookNode> contactBucketItems; // 联系人，固定显示3项前
    private List<AddressBookNode> departmentBucketItems; // 部门，固定显示3项前
    private List<AddressBookNode> chatroomBucketItems; // 群组，固定显示3项前
    private List<AddressBookNode> recordBucketItems; // 记录，固定显示3项前
    private List<AddressBookNode> documentBucketItems; // 文件，固定显示3项前
    private List<AddressBookNode> publicServiceBucketItems; // 公共号，固定显示3项前
    /**
     * Receives the rebuilt groups through setGroups and the all-empty signal through
     * setLoading(true); must be set before replies arrive or resetAll runs.
     */
    private ContactListCallback adapter;

    // 数据搜集
    private List<AddressBookNode> publicServices; // 公共号
    /**
     * Like the other result lists here, grows by appending every reply for its kind, uncapped;
     * sections show only a preview, while getSectionItems and getSectionSnapshot expose the whole
     * list.
     */
    private List<AddressBookNode> records; // 记录
    private List<AddressBookNode> documents; // 文件
    private List<AddressBookNode> chatrooms; // 群组
    private List<AddressBookNode> departments; // 部门
    private List<AddressBookNode> contacts; // 联系人
    /**
     * Created in initialize with the requested type; registerCallbacks hands it each callback
     * below once.
     */
    private ContactRequestCoordinator searchEngine; // 搜索引擎
    /**
     * Contact replies: bit 1 is marked complete first so isSectionReady already sees it during the
     * rebuild below. An empty list counts as empty only when the result's flag is set; in every
     * non-null case the users are appended and sections rebuilt. A null result or null list only
     * marks the bit complete.
     */
    private ApiCallback<SearchUserListResult> contactCallback = new ApiCallback<SearchUserListResult>() {
        @Override
        public void onSuccess(SearchUserListResult searchUserListResult) {
            markCompleted(1);
            if (null != searchUserListResult && null != searchUserListResult.getUsers()) {
                if (searchUserListResult.isFlag() && searchUserListResult.getUsers().size() == 0) {

                    markEmpty(1);
                    notifyIfComplete();

                }
                contacts.addAll(searchUserListResult.getUsers());
                rebuildSections();
            }
        }

        @Override
        public void onError(String errorInfo) {
            // Errors still mark the bit complete so later sections are not held back, but never
            // mark it empty, so notifyIfComplete cannot fire while this kind has failed.
            markCompleted(1);
            rebuildSections();
        }
    };
    /**
     * Same flow as contacts, for bit 2; the department section 105 waits only on contacts.
     */
    private ApiCallback<DepartmentNodeListResult> departmentCallback = new ApiCallback<DepartmentNodeListResult>() {
        @Override
        public void onSuccess(DepartmentNodeListResult searchDepartmentListResult) {
            markCompleted(2);
            if (null != searchDepartmentListResult && null != searchDepartmentListResult.getDepartmentNodes()) {
                if (searchDepartmentListResult.isFlag() && searchDepartmentListResult.getDepartmentNodes().size() == 0) {

                    markEmpty(2);
                    notifyIfComplete();

                }
                departments.addAll(searchDepartmentListResult.getDepartmentNodes());
                rebuildSections();
            }
        }

        @Override
        public void onError(String errorInfo) {
            markCompleted(2);
            rebuildSections();
        }
    };
    /**
     * Same flow for bit 4; the chatroom section 108 waits on contacts and departments.
     */
    private ApiCallback<TeamNodeListResult> chatroomCallback = new ApiCallback<TeamNodeListResult>() {
        @Override
        public void onSuccess(TeamNodeListResult searchChatroomListResult) {
            markCompleted(4);
            if (null != searchChatroomListResult && null != searchChatroomListResult.getTeamNodes()) {
                if (searchChatroomListResult.isFlag() && searchChatroomListResult.getTeamNodes().size() == 0) {

                    markEmpty(4);
                    notifyIfComplete();

                }
                chatrooms.addAll(searchChatroomListResult.getTeamNodes());
                rebuildSections();
            }
        }

        @Override
        public void onError(String errorInfo) {
            markCompleted(4);
            rebuildSections();
        }
    };
    /**
     * Conversation replies for bit 8 differ from the other kinds: the result flag is not checked,
     * and hasMoreRecords lets only the first reply mark the kind empty.
     */
    private ApiCallback<ConversationListResult> recordCallback = new ApiCallback<ConversationListResult>() {
        @Override
        public void onSuccess(ConversationListResult searchConversationListResult) {
            markCompleted(8);
            // A non-empty reply is appended, and any later empty reply no longer counts as empty.
            if (null != searchConversationListResult && null != searchConversationListResult.getConversations() && searchConversationListResult.getConversations().size() != 0) {
                hasMoreRecords = false;
                records.addAll(searchConversationListResult.getConversations());
                rebuildSections();
            } else if (hasMoreRecords) {
                hasMoreRecords = false;
                markEmpty(8);
                notifyIfComplete();
                rebuildSections();
            }
        }

        @Override
        public void onError(String errorInfo) {
            markCompleted(8);
            rebuildSections();
        }
    };
    /**
     * Attaches message records to their conversation: the target id of the first record selects
     * the matching ConversationNode in records, which then stores the whole record list. Every
     * entry in records is treated as a ConversationNode. No completed bit or rebuild happens here,
     * and errors are ignored.
     */
    private ApiCallback<ConversationRecordListResult> recordDetailCallback = new ApiCallback<ConversationRecordListResult>() {
        @Override
        public void onSuccess(ConversationRecordListResult searchRecordListResult) {
            if (null != searchRecordListResult && null != searchRecordListResult.getRecords() && searchRecordListResult.getRecords().size() != 0) {
                String targetId = ((ConversationRecordNode) searchRecordListResult.getRecords().get(0)).getTargetId();
                for (AddressBookNode node : records) {
                    ConversationNode conversationNode = (ConversationNode) node;
                    if (targetId.equals(conversationNode.getTartgetId())) {
                        conversationNode.setRecordNodes(searchRecordListResult.getRecords());
                        // Stops at the first matching conversation; if none matches, the records
                        // are not kept anywhere.
                        return;
                    }
                }
            }
        }

        @Override
        public void onError(String errorInfo) {

        }
    };
    /**
     * File replies for bit 16 follow the contact flow and also store the result's code value in
     * total.
     */
    private ApiCallback<FileListResult> documentCallback = new ApiCallback<FileListResult>() {
        @Override
        public void onSuccess(FileListResult searchDocumentListResult) {
            markCompleted(16);
            if (null != searchDocumentListResult && null != searchDocumentListResult.getFiles()) {
                if (searchDocumentListResult.isFlag() && searchDocumentListResult.getFiles().size() == 0) {
                    markEmpty(16);
                    notifyIfComplete();
                }
                total = searchDocumentListResult.getCode();
                documents.addAll(searchDocumentListResult.getFiles());
                rebuildSections();
            }
        }

        @Override
        public void onError(String errorInfo) {
            markCompleted(16);
            rebuildSections();
        }
    };
    /**
     * Public-service replies for bit 32 use hasMorePublicServices instead of the result flag, so
     * only the first empty list marks the kind empty.
     */
    private ApiCallback<PubServiceListResult> publicServiceCallback = new ApiCallback<PubServiceListResult>() {
        @Override
        public void onSuccess(PubServiceListResult searchPublicServiceListResult) {
            markCompleted(32);
            if (null != searchPublicServiceListResult && null != searchPublicServiceListResult.getPubServices()) {
                if (hasMorePublicServices && searchPublicServiceListResult.getPubServices().size() == 0) {
                    //空结果只标记一次
                    hasMorePublicServices = false;
                    markEmpty(32);
                    notifyIfComplete();
                }
                publicServices.addAll(searchPublicServiceListResult.getPubServices());
                rebuildSections();
            }
        }

        // Unlike the other kinds, an error here marks the bit complete without rebuilding; no
        // readiness check in isSectionReady reads bit 32.
        @Override
        public void onError(String errorInfo) {
            markCompleted(32);
        }
    };

    /**
     * 根据类型生成搜索结果集
     * 类型参见 {@link ContactRequestCoordinator}
     */
    public SearchDataManager(int type) {
        initialize(type);
    }

    /**
     * Stores on the node a match mask of keyword against orgName, computed by the repository API;
     * a null or empty keyword leaves the node's earlier match string in place.
     */
    public static void applyMatchHighlight(BaseNode model, String keyword, String orgName) {
        if (!TextUtils.isEmpty(keyword)) {
            String matchStr = AddressBookRepository.getInstance().getApi().getMatchMask(orgName, keyword, true);
            model.setMatchStr(matchStr);
        }
    }

    /**
     * 根据match str设置标题和匹配结果的颜色，
     *
     * @param matchStr 匹配结果，'1'表示该位置匹配，"-1"表示不处理
     * @param orginStr 原始文本
     * @param target   文本所示的TextView
     */
    public static void highlightText(String matchStr, String orginStr, TextView target) {
        // A mask of "-1" skips highlighting entirely and leaves the TextView's current text
        // unchanged.
        if ("-1".equals(matchStr)) {
            return;
        }
        int color = target.getContext().getResources().getColor(R.color.contact__text_color_highlight_light);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.clear();
        builder.append(orginStr);
        // Each run of consecutive '1' characters becomes one colored span, and mask positions
        // index characters of orginStr, so the mask must be no longer than the text. Example: mask
        // "01101" on "abcde" gives spans [1,3) over "bc" and [4,5) over "e", the last one added
        // after the loop.
        char[] chars = matchStr.toCharArray();
        boolean isMarkerOn = false;
        int start = 0;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '1') {
                if (!isMarkerOn) {
                    start = i;
                    isMarkerOn = true;
                }
            } else {
                if (isMarkerOn) {
                    ForegroundColorSpan span = new ForegroundColorSpan(color);
                    builder.setSpan(span, start, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    isMarkerOn = false;
                }
            }
        }
        // Closes a run that reaches the end of the mask, because the loop closes runs only when it
        // meets a character other than '1'.
        if (isMarkerOn) {
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            builder.setSpan(span, start, chars.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        target.setText(builder);
    }

    /**
     * Appends the "more" node with UI type 3, tagged with the section code, which is one of the
     * values getSectionItems accepts.
     */
    private void addMoreNode(List<AddressBookNode> data, int uiType) {
        SearchMoreNode moreNode = new SearchMoreNode();
        moreNode.setUIType(3);
        moreNode.setParentType(uiType);
        data.add(moreNode);
    }

    /**
     * Appends the section header node with UI type 1.
     */
    private void addTitleNode(List<AddressBookNode> data, String name) {
        SearchTitleNode title = new SearchTitleNode();
        title.setName(name);
        title.setUIType(1);
        data.add(title);
    }

    /**
     * 根据列表$newData的信息，更新Section中的消息，逻辑规则如下：
     * 1. 暂定每个Section所展示的数目为$maxPreviewCount个,如果多于$maxPreviewCount,则显示查看更多
     * 2. 如果目前的UI Cashe中含有"查看更多"节点且其上一级节点的信息无变化，什么都不做
     */
    private void refreshSection(List<AddressBookNode> newData, List<AddressBookNode> childData, int parentType, String sectionName, ItemListAdapter editor) {
        // 数据缓冲
        int size = childData.size();
        // size counts the title and any "more" node already in the section, so size - 1 is the
        // item count when no "more" node is present.
        int newSize = newData.size();
        // case1 如果新数据为空，什么都不做
        if (newSize == 0) {
            return;
        }
        //case2 如果project的子分支数目不大于阈值，则增量更新UI
        else if (newSize <= maxPreviewCount && (size == 0 || (size - 1 != newSize))) {
            // The section is rebuilt from scratch, then the whole group list is pushed to the
            // adapter so every section is redrawn.
            childData.clear();
            addTitleNode(childData, sectionName);
            childData.addAll(newData);
            editor.setItems(childData);
            adapter.setGroups(groupItems);
        }
        // case3 如果project的子分支数目大于阈值
        else if (newSize > maxPreviewCount) {
            //case3-1 判断当前UI有无more子节点更新
            if (size == 0 || size - 1 <= maxPreviewCount) {
                childData.clear();
                addTitleNode(childData, sectionName);
                childData.addAll(newData.subList(0, maxPreviewCount));
                addMoreNode(childData, parentType);
                editor.setItems(childData);
                adapter.setGroups(groupItems);
            }
            // case3-2 UI无变化，什么都不做
        }
    }

    /**
     * Order matters: the bucket lists must exist before ItemListAdapters wrap them, and groupItems
     * must exist before the adapters are added to it.
     */
    private void initialize(int type) {
        searchEngine = new ContactRequestCoordinator(type);
        // Example: type 5 (contacts and chatrooms) gives ~5 & 0x3f = 58, disabling departments,
        // records, files and public services so they count as ready.
        disabledMask = ~(type) & 0x3f;
        initGroupLists();
        initResultLists();
        initDataSources();
        registerCallbacks();
    }

    private void markCompleted(int type) {
        completedMask |= type;
    }

    // 排在前面的各类搜索均已完成（或未请求）时，该section才可刷新
    private boolean isSectionReady(int sectionType) {
        // A section's own bit is never tested, only the bits before it: 105 needs 1, 108 needs
        // mask 3, 6 needs 7, 7 needs 15, 8 needs 31. Example: type 63 with only contacts answered
        // gives completedMask 1, so 105 is ready but 108 is not. Any other code, including the
        // contacts code 2, returns false.
        boolean ready;
        switch (sectionType) {
            case 108:
                ready = (((disabledMask | completedMask) & 3) == 3);
                break;
            case 105:
                ready = (((disabledMask | completedMask) & 1) == 1);
                break;
            case 6:
                ready = (((disabledMask | completedMask) & 7) == 7);
                break;
            case 7:
                ready = (((disabledMask | completedMask) & 0xf) == 15);
                break;
            case 8:
                ready = (((disabledMask | completedMask) & 0x1f) == 31);
                break;

            default:
                ready = false;
        }
        return ready;
    }

    private void markEmpty(int type) {
        emptyMask |= type;
    }

    private void initResultLists() {
        contacts = new ArrayList<>();
        departments = new ArrayList<>();
        chatrooms = new ArrayList<>();
        documents = new ArrayList<>();
        records = new ArrayList<>();
        publicServices = new ArrayList<>();

    }

    private void initGroupLists() {
        groupItems = new ArrayList<>();
        contactBucketItems = new ArrayList<>();
        departmentBucketItems = new ArrayList<>();
        chatroomBucketItems = new ArrayList<>();
        documentBucketItems = new ArrayList<>();
        recordBucketItems = new ArrayList<>();
        publicServiceBucketItems = new ArrayList<>();

    }

    /**
     * Each ItemListAdapter wraps its bucket list, and the add order below fixes the positions that
     * updateGroupData reads.
     */
    private void initDataSources() {
        contactAdapterData = new ItemListAdapter(contactBucketItems);
        departmentAdapterData = new ItemListAdapter(departmentBucketItems);
        chatroomAdapterData = new ItemListAdapter(chatroomBucketItems);
        recordAdapterData = new ItemListAdapter(recordBucketItems);
        documentAdapterData = new ItemListAdapter(documentBucketItems);
        publicServiceAdapterData = new ItemListAdapter(publicServiceBucketItems);


        groupItems.add(contactAdapterData);
        groupItems.add(departmentAdapterData);
        groupItems.add(chatroomAdapterData);
        groupItems.add(recordAdapterData);
        groupItems.add(documentAdapterData);
        groupItems.add(publicServiceAdapterData);
    }

    /**
     * The coordinator keeps separate callbacks for conversation lists and for the records inside
     * one conversation.
     */
    private void registerCallbacks() {
        searchEngine.setUserCallback(contactCallback);
        searchEngine.setDepartmentCallback(departmentCallback);
        searchEngine.setChatroomCallback(chatroomCallback);
        searchEngine.setConversationCallback(recordCallback);
        searchEngine.setRecordCallback(recordDetailCallback);
        searchEngine.setFileCallback(documentCallback);
        searchEngine.setPubServiceCallback(publicServiceCallback);
    }

    /**
     * Empties what each ItemListAdapter holds; the bucket lists themselves are cleared separately
     * in clearState.
     */
    private void resetAdapterData() {
        contactAdapterData.clearItems();
        chatroomAdapterData.clearItems();
        departmentAdapterData.clearItems();
        documentAdapterData.clearItems();
        recordAdapterData.clearItems();
        publicServiceAdapterData.clearItems();
    }

    private void clearResultLists() {
        contacts.clear();
        departments.clear();
        chatrooms.clear();
        documents.clear();
        records.clear();
        publicServices.clear();
    }

    /**
     * Resets per-search state, but keeps disabledMask because it depends only on the constructor
     * type.
     */
    private void clearState() {
        contactBucketItems.clear();
        departmentBucketItems.clear();
        chatroomBucketItems.clear();
        documentBucketItems.clear();
        recordBucketItems.clear();
        publicServiceBucketItems.clear();
        searchEngine.cancelAll();
        completedMask = 0;
        hasMorePublicServices = true;
        hasMoreRecords = true;
        emptyMask = 0;
        total = 0;
    }

    /**
     * Called from every result callback. Contacts refresh on each call with no readiness check;
     * chatrooms are nested inside the department check because they also need departments.
     * Records, files and public services each test their own predecessors, so sections appear in
     * order as replies complete.
     */
    private void rebuildSections() {
        String contactSection = activity.getResources().getString(R.string.addressbook_contact);
        refreshSection(contacts, contactBucketItems, 2, contactSection, contactAdapterData);
        if (isSectionReady(105)) {
            String departmentSection = activity.getResources().getString(R.string.addressbook_department);
            refreshSection(departments, departmentBucketItems, 105, departmentSection, departmentAdapterData);
            // 联系人和部门搜索都已完成时才刷新群组
            if (isSectionReady(108)) {
                // The chatroom title is one of two strings chosen by the company setting;
                // getSectionItems makes the same choice.
                String chatroomsSection = CompanySettingsUtils.getInstance().isFeatureOne() ? activity.getResources().getString(R.string.addressbook_search_chatroom) :
                        activity.getResources().getString(R.string.addressbook_search_chatroom_not_discussion);
                refreshSection(chatrooms, chatroomBucketItems, 108, chatroomsSection, chatroomAdapterData);
            }
        }
        if (isSectionReady(6)) {
            String recordSection = activity.getResources().getString(R.string.addressbook_messagerecord);
            refreshSection(records, recordBucketItems, 6, recordSection, recordAdapterData);

        }
        if (isSectionReady(7)) {
            String documentSection = activity.getResources().getString(R.string.addressbook_mydocument);
            refreshSection(documents, documentBucketItems, 7, documentSection, documentAdapterData);

        }
        if (isSectionReady(8)) {
            String publicServiceSection = activity.getResources().getString(R.string.addressbook_publicservice);
            refreshSection(publicServices, publicServiceBucketItems, 8, publicServiceSection, publicServiceAdapterData);

        }
    }

    /**
     * Fires only when every kind is either not requested or answered empty, which makes the
     * combined mask 63. Example: type 3 gives disabledMask 60; empty contacts raise it to 61 and
     * empty departments to 63, which calls setLoading(true). An error never sets an empty bit, so
     * one failed kind keeps this from firing.
     */
    private void notifyIfComplete() {
        if ((disabledMask | emptyMask) == 63) {
            adapter.setLoading(true);
        }
    }


    /**
     * Zero until a file reply arrives, and zero again after resetAll.
     */
    public int getTotal() {
        return total;
    }

    /**
     * 根据类别获取某个Section当前已有的数据以备显示
     *
     * @param sectionType section类型，如2（联系人）、105（部门）、108（群组）、6（记录）、7（文件）、8（公共号）
     * @return ListData 标题节点以及此section的全部结果
     */
    public List<AddressBookNode> getSectionItems(int sectionType) {
        // Builds a new list on each call: a title node followed by every result of the kind,
        // uncapped. An unknown code yields an empty list with no title.
        List<AddressBookNode> data = new ArrayList<>();
        switch (sectionType) {
            case 105:
                addTitleNode(data, activity.getResources().getString(R.string.addressbook_department));
                data.addAll(departments);
                break;
            case 108:
                addTitleNode(data, CompanySettingsUtils.getInstance().isFeatureOne() ? activity.getResources().getString(R.string.addressbook_search_chatroom) :
                        activity.getResources().getString(R.string.addressbook_search_chatroom_not_discussion));
                data.addAll(chatrooms);
                break;
            case 2:
                addTitleNode(data, activity.getResources().getString(R.string.addressbook_contact));
                data.addAll(contacts);
                break;
            case 7:
                addTitleNode(data, activity.getResources().getString(R.string.addressbook_mydocument));
                data.addAll(documents);
                break;
            case 6:
                addTitleNode(data, activity.getResources().getString(R.string.addressbook_messagerecord));
                data.addAll(records);
                break;
            case 8:
                addTitleNode(data, activity.getResources().getString(R.string.addressbook_publicservice));
                data.addAll(publicServices);
                break;

            default:

        }
        return data;
    }


    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setAdapter(ContactListCallback adapter) {
        this.adapter = adapter;
    }

    /**
     * Requests the first page (offset 0, up to searchLimit items) for the requested kinds. Earlier
     * results are not cleared here, so new replies append to them unless resetAll runs first.
     */
    public void search(String query) {
        // 开启搜索请求
        searchEngine.search(query, 0, searchLimit);
    }

    /**
     * 同步外部UI上的调整的数据状态
     *
     * @param dataSources 搜索的结果集
     */

    public void updateGroupData(List<DataSource> dataSources) {
        // Copies item lists from outside data sources back into the buckets by each source's
        // position in the given list, using the groupItems order. Every entry must be an
        // ItemListAdapter. Sources with null or empty items leave their bucket as it was,
        // positions past 5 are ignored, and the adapter is not notified.
        if (dataSources != null) {
            for (DataSource source : dataSources) {
                ItemListAdapter DataSource = (ItemListAdapter) source;
                List<AddressBookNode> data = DataSource.getItems();
                if (data != null && data.size() > 0) {
                    int index = dataSources.indexOf(DataSource);
                    switch (index) {
                        // 联系人
                        case 0:
                            contactBucketItems.clear();
                            contactBucketItems.addAll(data);
                            contactAdapterData.setItems(contactBucketItems);
                            break;
                        // 部门
                        case 1:
                            departmentBucketItems.clear();
                            departmentBucketItems.addAll(data);
                            departmentAdapterData.setItems(departmentBucketItems);
                            break;
                        // 群组
                        case 2:
                            chatroomBucketItems.clear();
                            chatroomBucketItems.addAll(data);
                            chatroomAdapterData.setItems(chatroomBucketItems);
                            break;
                        // 记录
                        case 3:
                            recordBucketItems.clear();
                            recordBucketItems.addAll(data);
                            recordAdapterData.setItems(recordBucketItems);
                            break;
                        // 文件
                        case 4:
                            documentBucketItems.clear();
                            documentBucketItems.addAll(data);
                            documentAdapterData.setItems(documentBucketItems);
                            break;
                        // 公共号
                        case 5:
                            publicServiceBucketItems.clear();
                            publicServiceBucketItems.addAll(data);
                            publicServiceAdapterData.setItems(publicServiceBucketItems);
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Clears adapter contents, full results and buckets, cancels pending requests and resets
     * masks, flags and total. It then pushes the now-empty groups so the list clears on screen.
     */
    public synchronized void resetAll() {
        resetAdapterData();
        clearResultLists();
        clearState();
        adapter.setGroups(groupItems);
    }

    /**
     * Restores the full result lists by position, in the order getSectionSnapshot produces. Null
     * or empty lists keep that kind's current results and positions past 5 are ignored. Neither
     * buckets nor the adapter are updated, so the change shows only on the next rebuild or
     * getSectionItems call.
     */
    public void setSections(List<List<AddressBookNode>> datas) {
        if (datas != null) {
            for (List<AddressBookNode> data : datas) {
                if (data != null && data.size() > 0) {
                    int index = datas.indexOf(data);
                    switch (index) {
                        // 联系人
                        case 0:
                            contacts.clear();
                            contacts.addAll(data);
                            break;
                        // 部门
                        case 1:
                            departments.clear();
                            departments.addAll(data);

                            break;
                        // 群组
                        case 2:
                            chatrooms.clear();
                            chatrooms.addAll(data);
                            break;
                        // 记录
                        case 3:
                            records.clear();
                            records.addAll(data);
                            break;
                        // 文件
                        case 4:
                            documents.clear();
                            documents.addAll(data);
                            break;
                        // 公共号
                        case 5:
                            publicServices.clear();
                            publicServices.addAll(data);

                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Stops pending requests without clearing any results or state, unlike resetAll.
     */
    public void cancelSearch() {
        if (null != searchEngine) {
            searchEngine.cancelAll();
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made through it also change what this
     * manager pushes to the adapter.
     */
    public List<DataSource> getGroupItems() {
        return groupItems;
    }

    /**
     * 拷贝各个section的结果集
     *
     * @return 各个section的结果集
     */
    public List<List<AddressBookNode>> getSectionSnapshot() {
        // Copies each result list into a new list, so later appends do not change the snapshot,
        // though the node objects are shared. The local names shadow the fields, which is why the
        // sources are read through this.
        List<List<AddressBookNode>> datas = new ArrayList<>();
        List<AddressBookNode> contacts = new ArrayList<>();
        List<AddressBookNode> departments = new ArrayList<>();
        List<AddressBookNode> chatrooms = new ArrayList<>();
        List<AddressBookNode> records = new ArrayList<>();
        List<AddressBookNode> documents = new ArrayList<>();
        List<AddressBookNode> publicServices = new ArrayList<>();

        contacts.addAll(this.contacts);
        departments.addAll(this.departments);
        chatrooms.addAll(this.chatrooms);
        records.addAll(this.records);
        documents.addAll(this.documents);
        publicServices.addAll(this.publicServices);

        datas.add(contacts);
        datas.add(departments);
        datas.add(chatrooms);
        datas.add(records);
        datas.add(documents);
        datas.add(publicServices);

        return datas;

    }

}
