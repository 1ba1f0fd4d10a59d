/*
 * Shows one category of selectable entries at a time in a sectioned RecyclerView. The categories
 * are recent chats, marked contacts, team sessions, discussions, chatrooms, a department or the
 * organization structure. Each loader asks SearchRepository for data under this class's request
 * tag. It then replaces items, pushes them into the section adapter, scrolls to the top and tells
 * the host's SelectListener which category is now showing. Entries lead to further categories
 * through onLoadStart, which cancels pending requests and switches on the item's UI contact type.
 * The host activity must implement SelectListener, and the arguments must carry the select type
 * and, optionally, a maximum selection count.
 */
package cn.norvavio.work.contact;


import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import cn.norvavio.work.base.contacts.common.widgets.BaseFragment;
import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.contacts.common.widgets.DimWatermarkDrawable;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.base.widget.adapter.ISectionAdapter;
import cn.norvavio.work.base.widget.adapter.datasource.DataSource;
import cn.norvavio.work.contact.database.beans.Department2;
import cn.norvavio.work.contact.adapter.ContactItemFactory;
import cn.norvavio.work.contact.holder.BaseContactHolder.ItemActionListener;
import cn.norvavio.work.contact.loaders.request.result.DepartmentMembersResult;
import cn.norvavio.work.contact.search.SearchFilter;
import cn.norvavio.work.contact.search.SearchRepository;
import cn.norvavio.work.impub.IMManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectFragment extends BaseFragment {

    private static final String TAG = "SelectFragment";
    /**
     * Builds the section adapter and turns each request result into the list of entries shown. It
     * is given both the item callback and the host listener.
     */
    private ContactItemFactory dataProvider;
    private RecyclerView recyclerView;
    private ISectionAdapter sectionAdapter;

    private SearchRepository requestLoader;
    private SelectListener listener;

    private int selectType;
    /**
     * Replaced wholesale by every loader; the initial empty list is the one handed to
     * createAdapter.
     */
    private List<DataSource> items = new ArrayList<>();
    private View markedGroupEmptyView;
    private View discussionEmptyView;

    /**
     * The cap on how many contacts may be selected; the default Integer.MAX_VALUE means no limit.
     */
    private int maxCount = Integer.MAX_VALUE;

    private void initViews(View view) {
        discussionEmptyView = view.findViewById(R.id.discussion_empty_stub);
        markedGroupEmptyView = view.findViewById(R.id.contact_marked_group_empty_stub);
        recyclerView = (RecyclerView) view.findViewById(R.id.listview);
        Bundle bundle = getArguments();
        // The arguments bundle must be set; the select type defaults to 0.
        selectType = bundle.getInt("select_type", 0);
        maxCount = bundle.getInt("select_max_count", Integer.MAX_VALUE);
        // The listener is already set because onAttach runs before onViewCreated, and callback is
        // a field initialised with the instance, so neither is null here.
        dataProvider = new ContactItemFactory(callback, listener, selectType, maxCount);
        requestLoader = new SearchRepository(getActivity(), selectType);
        sectionAdapter = dataProvider.createAdapter(items);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // The value 1 is LinearLayoutManager's vertical orientation.
        manager.setOrientation(1);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter((RecyclerView.Adapter) sectionAdapter.getAdapter());

        // The first screen shows recent chats.
        loadHome();

        // Both empty views start hidden. Only the marked-contacts and discussions loaders show
        // them, and only when their result is empty.
        discussionEmptyView.setVisibility(View.GONE);
        markedGroupEmptyView.setVisibility(View.GONE);

        // The background is made transparent only when the host is SelectActivity.
        if (getActivity() instanceof SelectActivity) {
            DimWatermarkDrawable.setTransparentBackground((ViewGroup) view);
        }
    }

    private void requestGroups(final String contactId, final String nickname, final int contactType) {
        Log.d(TAG, "requestGroupsData");
        requestLoader.loadPagedMembers(getRequestTag(), contactId,
                new SearchRepository.ResultCallback() {

                    @Override
                    public void onResult(ResultBase2 requestResult) {
                        LogHelper.logDebug(FliedDef.NORMAL,"requestGroupsData onReuselt");

                        // This list is built with the fixed type 6, not the fragment's select
                        // type. The selection is cleared before the new category is reported.
                        items = dataProvider.createChatroomList(getActivity(), requestResult, 6);
                        sectionAdapter.setItems(items);
                        sectionAdapter.refresh();
                        recyclerView.scrollToPosition(0);
                        listener.onSelectionCleared();
                        listener.onCategorySelected(contactId, nickname);
                    }


                });
    }

    private void requestRecent(String[] chats) {
        Log.d(TAG, "requestRecentData， recentIds = "+chats);
        String requestTag = getRequestTag();
        requestLoader.loadChatUsers(requestTag, chats,
                new SearchRepository.ResultCallback() {

                    @Override
                    public void onResult(ResultBase2 requestResult) {
                        // Only a successful result replaces the list; after a failure, the
                        // previous entries stay on screen.
                        if (requestResult.isOk()) {
                            items = dataProvider.createRecentItems(getActivity(), requestResult, selectType);
                            sectionAdapter.setItems(items);
                            sectionAdapter.refresh();
                            recyclerView.scrollToPosition(0);
                        }
                    }
                });
    }

    private void loadHome() {
        // load recent 50 chats
        String []chats = null;
        // Recipients come from the IM manager's chat listener; if none is registered, null is
        // passed on to the request.
        if (IMManager.getInstance().getChatMessageListener() != null) {
            chats = IMManager.getInstance().getChatMessageListener().getRecipients();
        }
        if (chats != null) {
            // At most the first 50 recipients are kept. For example, 80 recipients become 50, and
            // 12 stay 12.
            chats = Arrays.copyOf(chats, chats.length > 50 ? 50 : chats.length);
        }
        requestRecent(chats);
    }

    private void loadMarkedContacts() {
        Log.d(TAG, "requestMarkedContacts");
        final String requestTag = getRequestTag();
        requestLoader.loadEntities(requestTag, new SearchRepository.ResultCallback() {

            @Override
            public void onResult(ResultBase2 requestResult) {
                items = dataProvider.createContactItems(getActivity(), requestResult);
                // The empty view is shown, but the empty list is still installed so earlier
                // entries disappear.
                if (items.isEmpty()) {
                    markedGroupEmptyView.setVisibility(View.VISIBLE);
                }
                sectionAdapter.setItems(items);
                sectionAdapter.refresh();
                recyclerView.scrollToPosition(0);
                if (listener != null) {
                    // The "marked" id lets showCategory route back to this loader.
                    listener.onCategorySelected("marked",
                            getString(R.string.contact_marked_contacts));
                }
            }
        });
    }

    private void loadMarkedGroups() {
        Log.d(TAG, "requestMarkedGroupData");
        final String requestTag = getRequestTag();
        requestLoader.loadCompanyDetail(requestTag, new SearchRepository.ResultCallback() {
            @Override
            public void onResult(ResultBase2 requestResult) {
                items = dataProvider.createGroupItems(getActivity(), requestResult);
                sectionAdapter.setItems(items);
                sectionAdapter.refresh();
                recyclerView.scrollToPosition(0);
                // Uses the same "marked" id as the marked-contacts loader, so showCategory with
                // that id reloads marked contacts.
                listener.onCategorySelected("marked",
                        getString(R.string.contact_marked_group));
            }
        });
    }

    private void loadSessions() {
        Log.d(TAG, "requestSessionsData");
        final String requestTag = getRequestTag();
        // Team sessions are reported under the id "structure", which showCategory maps back to
        // loadSessions.
        requestLoader.addTeamMembers(requestTag, new SearchRepository.ResultCallback() {
            @Override
            public void onResult(ResultBase2 requestResult) {
                LogHelper.logDebug(FliedDef.NORMAL,"requestSessionsData onReuselt");
                items = dataProvider.loadTeamItems(getActivity(), requestResult);
                sectionAdapter.setItems(items);
                sectionAdapter.refresh();
                recyclerView.scrollToPosition(0);
                listener.onSelectionCleared();
                listener.onCategorySelected("structure",
                        getString(R.string.contact_multi_sessions));

            }
        });
    }

    private void loadDiscussions() {
        Log.d(TAG, "requestDicussionData");
        final String requestTag = getRequestTag();
        // Reports the id "discussion", which showCategory maps back to this loader.
        requestLoader.removeTeamMembers(requestTag, new SearchRepository.ResultCallback() {
            @Override
            public void onResult(ResultBase2 requestResult) {
                items = dataProvider.createTeamItems(getActivity(), requestResult);
                if (items.isEmpty()) {
                    discussionEmptyView.setVisibility(View.VISIBLE);
                }
                sectionAdapter.setItems(items);
                sectionAdapter.refresh();
                recyclerView.scrollToPosition(0);
                listener.onSelectionCleared();
                listener.onCategorySelected("discussion",
                        getString(R.string.contact_discussion));
            }
        });
    }

    public final void loadDepartment(final String departmentId, final String departmentName) {
        Log.d(TAG, "requestDepartmentData");
        final String requestTag = getRequestTag();
        // Without structure, no parent departments are reported, only this department.
        final boolean withStructure = false;
        requestLoader.loadMembers(requestTag, withStructure, departmentId,
                new SearchRepository.ResultCallback() {

                    @Override
                    public void onResult(ResultBase2 requestResult) {
                        items = dataProvider.createOrganizationItems(getActivity(), requestResult,
                                selectType);
                        sectionAdapter.setItems(items);
                        sectionAdapter.refresh();
                        recyclerView.scrollToPosition(0);
                        if (listener != null) {
                            listener.onCategorySelected(departmentId, departmentName);
                        }
                    }
                });
    }

    /**
     * When withStructure is true, the result must be a DepartmentMembersResult. Each parent
     * department is reported in order, then the structure itself, so the host receives the whole
     * chain. When it is false, the company id and name from SearchRepository are reported instead.
     * For example, onLoadStart type 3 calls this with "root" and false, so the company is
     * reported.
     */
    public void loadStructure(final String structureId, final String structureName, final boolean withStructure) {
        Log.d(TAG, "requestStructureData");
        final String requestTag = getRequestTag();
        requestLoader.loadMembers(requestTag, withStructure, structureId,
                new SearchRepository.ResultCallback() {
                    @Override
                    public void onResult(ResultBase2 requestResult) {
                        if (withStructure && listener != null) {
                            DepartmentMembersResult result = (DepartmentMembersResult) requestResult;
                            List<Department2> parents = result.getParentDepartments();
                            for (Department2 department : parents) {
                                listener.onCategorySelected(department.getContactId(),
                                        department.getNickname());
                            }
                            listener.onCategorySelected(structureId, structureName);
                        } else {
                            listener.onCategorySelected(SearchRepository.companyId, SearchRepository.companyName);
                        }
                        items = dataProvider.createOrganizationItems(getActivity(), requestResult,
                                selectType);
                        sectionAdapter.setItems(items);
                        sectionAdapter.refresh();
                        recyclerView.scrollToPosition(0);
                    }
                });
    }

    /**
     * Passed to the item factory; it receives paging, check and navigation events from the list
     * entries.
     */
    private ItemActionListener callback = new ItemActionListener() {


        @Override
        public void onItemsChanged(int start, List<SearchFilter> contactItems, boolean hasMore) {
            if (listener != null) {
                // The selected count is read before the host learns of the new page. The remaining
                // quota is then computed: with maxCount 10 and 3 selected, 7 is passed to
                // addItems.
                int selectedCount = listener.getSelectedCount();
                listener.onContactsLoaded(contactItems, hasMore);
                int count = maxCount - selectedCount;
                sectionAdapter.addItems(recyclerView, start, count, hasMore);
            }
        }

        @Override
        public void onCheckChanged(CompoundButton view, SearchFilter contact, boolean checked) {
            if (listener != null) {
                // The host receives the contact on every check change, whichever way the box
                // moved.
                listener.onContactSelected(contact);
            }
        }

        @Override
        public void onLoadStart(Contact2 contact) {
            discussionEmptyView.setVisibility(View.GONE);
            markedGroupEmptyView.setVisibility(View.GONE);

            // Every loader uses the same tag, so pending requests from the previous category are
            // cancelled before the new one loads.
            String requestTag = getRequestTag();
            RequestLoader2.getInstance().cancelByTag(requestTag);
            // Types 0 and 11 open a department, the latter with its parent chain. Type 3 opens the
            // root structure, 5 sessions, 10 chatrooms, 12 marked contacts and 13 discussions; any
            // other type does nothing.
            switch (contact.getUIContactType()) {
                case 0:
                    loadDepartment(contact.getContactId(), contact.getNickname());
                    break;
                case 3:
                    loadStructure("root", null, false);
                    break;
                case 5:
                    loadSessions();
                    break;
                case 10:
                    requestGroups(contact.getContactId(), contact.getNickname(), contact.getContactType());
                    break;
                case 11:
                    loadStructure(contact.getContactId(), contact.getNickname(), true);
                    break;
                case 12:
                    loadMarkedContacts();
                    break;
                case 13:
                    loadDiscussions();
                    break;
                default:
                    break;
            }
        }
    };

    public void refreshList() {
        if (sectionAdapter != null) {
            sectionAdapter.refresh();
        }
    }

    public void showCategory(String departmentId, String nickName) {
        // Accepts the category ids this fragment reports to the host; any other id is treated as a
        // department id.
        if ("home".equals(departmentId)) {
            loadHome();
        } else if ("marked".equals(departmentId)) {
            loadMarkedContacts();
        } else if ("structure".equals(departmentId)) {
            loadSessions();
        } else if ("discussion".equals(departmentId)) {
            loadDiscussions();
        } else {
            loadDepartment(departmentId, nickName);
        }
    }

    /**
     * Loads the same paged member data as the chatroom loader, but builds entries with the
     * fragment's select type. It reports the structure when withStructure is true, and the company
     * otherwise.
     */
    public void loadFiltered(final String structureId, final String nickname, final boolean withStructure) {
        final String requestTag = getRequestTag();
        requestLoader.loadPagedMembers(requestTag, structureId,
                new SearchRepository.ResultCallback() {
                    @Override
                    public void onResult(ResultBase2 requestResult) {
                        if (withStructure && listener != null) {
                            listener.onCategorySelected(structureId, nickname);
                        } else {
                            listener.onCategorySelected(SearchRepository.companyId, SearchRepository.companyName);
                        }
                        items = dataProvider.createChatroomItems(getActivity(), requestResult, selectType);
                        sectionAdapter.setItems(items);
                        sectionAdapter.refresh();
                        recyclerView.scrollToPosition(0);
                    }
                });
    }

    /**
     * Only hides the empty views and cancels pending requests; it does not reload any category.
     */
    public void refresh() {
        markedGroupEmptyView.setVisibility(View.GONE);
        discussionEmptyView.setVisibility(View.GONE);
        String requestTag = getRequestTag();
        RequestLoader2.getInstance().cancelByTag(requestTag);
    }

    @Override
    public void onLoadData() {
        if (sectionAdapter != null) {
            sectionAdapter.refresh();
        }
    }

    @Override
    protected String getRequestTag() {
        // A constant tag shared by every instance, which lets one cancel reach all of this
        // fragment's loaders.
        return SelectFragment.class.getSimpleName();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // SelectListener.
        listener = (SelectListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup parent,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contactrcv_fragment_structure_sliding, parent, false);
        return view;
    }

    @Override
    public void onDestroy() {
        if (requestLoader != null) {
            // The repository exists only once the view has been created, so it is released only
            // then.
            requestLoader.release();
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing the fragment again refreshes the adapter without requesting data.
        if (!hidden) {
            onLoadData();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * The contract the host activity must meet. It tracks the selection, decides which contacts
     * can be picked or unpicked, and receives the category currently shown.
     */
    public interface SelectListener {
        void onContactSelected(SearchFilter contact);

        void onCategorySelected(String categoryId, String categoryName);

        boolean canSelectContact(SearchFilter contact);
        boolean canDeselectContact(SearchFilter contact);

        /**
         * Receives each loaded page of contacts and its hasMore flag from onItemsChanged.
         */
        void onContactsLoaded(List<SearchFilter> departments, boolean isRetreat);

        void onSelectionCleared();

        /**
         * Used with maxCount to work out how many more contacts may be selected.
         */
        int getSelectedCount();
    }
}
