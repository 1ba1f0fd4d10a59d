/*
 * Lets the user pick one member of a chat as the reply target and hands that member back to the
 * calling screen. onCreate builds the list adapter through ChatSettingManager and then the search
 * bar, so every later path can feed lists into memberAdapter. Each onResume fetches group members,
 * drops the current user, sorts them by team role and shows them. Search results arrive through
 * loadCallback and replace the shown list in the same way. Tapping a member ends the activity with
 * result code 1010 and the member's id, nickname and portrait.
 */
package cn.norvavio.work.echat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.norvavio.work.base.contacts.addressbook.model.network.result.ChatroomUserListResult;
import cn.norvavio.work.base.contacts.addressbook.team.GroupMemberData;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.data.PubPreferences;
import cn.norvavio.work.base.util.ContactSorter;
import cn.norvavio.work.base.widget.adapter.DelegateSectionAdapter;
import cn.norvavio.work.base.widget.adapter.section.SectionDividerDecoration;
import cn.norvavio.work.echat.chatsetting.ChatSettingManager;
import cn.norvavio.work.echat.widgets.EchatToolbar;
import cn.norvavio.work.echat.widgets.SearchBarWrapper;
import cn.norvavio.work.echat.widgets.loader.ContactSearchLoader;
import cn.norvavio.work.echat.widgets.loader.LoadCallback;
import cn.norvavio.work.impub.BaseChatActivity;
import cn.norvavio.work.impub.network.bean.ChatroomUser;
import cn.norvavio.work.impub.network.request.ChatroomMembersHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EMemberSelectorActivity
    extends BaseChatActivity
{

    /**
     * Read from the "chat_id" extra in onCreate; every member load and the search loader are
     * scoped to it.
     */
    private String chatId;

    /**
     * Set once in onCreate; showMembers uses it to leave the current user out of search results.
     */
    private String currentUserId;

    private EchatToolbar toolbar;

    private RecyclerView recyclerView;

    private DelegateSectionAdapter listAdapter;

    /**
     * Builds listAdapter and receives every list change through loadMembers(listAdapter,
     * displayItems).
     */
    private ChatSettingManager memberAdapter;

    /**
     * initRecyclerView passes this list to listAdapter.setItems. onComplete, showMembers and the
     * show*List methods change it in place, while a successful loadMembers swaps in a new list;
     * every path then hands it to memberAdapter.loadMembers.
     */
    private ArrayList<Contact2> displayItems = new ArrayList<Contact2>();

    private SearchBarWrapper searchBar;

    /**
     * Last full member list from loadMembers, sorted and without the current user; onComplete
     * copies it back when a search ends without refresh, and its size sets the search loader's
     * size.
     */
    private List<UserInfo> members = new ArrayList<UserInfo>();

    /**
     * Attached to each ContactSearchLoader in initSearchBar; its result callback comes from
     * getData().
     */
    private LoadCallback<IResponseCtrl.ResultCallback> loadCallback = new LoadCallback()
    {
        @Override
        public void onStart()
        {

        }

        @Override
        public void onComplete(boolean refresh)
        {
            // With refresh set, only the adapter is redrawn; otherwise the shown list goes back to
            // the full member list, for example after the search text is cleared.
            if (refresh) {
                listAdapter.refresh();
            } else {
                displayItems.clear();
                displayItems.addAll(members);
                memberAdapter.loadMembers(listAdapter, displayItems);
            }
        }

        @Override
        public Object getData()
        {
            return createResultCallback();
        }

        public IResponseCtrl.ResultCallback createResultCallback()
        {
            // An error response and an empty response both end with an empty list; only a response
            // with data reaches showMembers.
            return new IResponseCtrl.ResultCallback<ChatroomMembersHolder>()
            {
                @Override
                public void onResult(ChatroomMembersHolder holder)
                {
                    if (!holder.isOk()) {
                        showErrorList();
                    } else if (!holder.hasData()) {
                        showEmptyList();
                    } else {
                        showMembers(holder);
                    }
                }
            };
        }
    };

    private ChatSettingManager.ChatSettingCallback itemClickListener = new ChatSettingManager.ChatSettingCallback()
    {
        // Used as the item-click hook: the chosen contact becomes the reply target instead of
        // being added anywhere.
        @Override
        public void onMemberAdded(Contact2 item)
        {
            super.onMemberAdded(item);
            Intent intent = new Intent();
            intent.putExtra("REPLY_ID", item.getContactId());
            intent.putExtra("REPLY_NAME", item.getNickname());
            intent.putExtra("REPLY_AVATAR", item.getPortrait());
            // The caller receives result code 1010 with the three REPLY_* extras, and the screen
            // closes right away.
            setResult(1010, intent);
            finish();
        }
    };

    /**
     * Builds a new search loader on every call: once in onCreate, when members is still empty and
     * the size is 0, and again after each successful load, so 12 loaded members give a loader size
     * of 12.
     */
    private void initSearchBar()
    {
        int size;
        if (members == null) {
            size = 50;
        } else {
            size = members.size();
        }
        ContactSearchLoader contactSearchLoader = new ContactSearchLoader(chatId, size, getRequestTag());

        contactSearchLoader.setCallback(loadCallback);
        searchBar.setSearchProxy(contactSearchLoader);
        searchBar.setCleanTextViewVisibility(View.GONE);
    }

    /**
     * onResume asks for offset 0 and count 3000. A failed or unsuccessful response changes
     * nothing, because onError is empty and the success branch needs a non-null model, a non-null
     * user list and isSuccess().
     */
    private void loadMembers(int offset, final int count)
    {
        GroupMemberData.getInstance().loadGroupMembers(chatId, offset, count,
            new ApiCallback<ChatroomUserListResult>()
            {

                @Override
                public void onSuccess(ChatroomUserListResult model)
                {
                    if (model != null && model.getChatroomUsers() != null && model.isSuccess()) {

                        String userId = SessionHolder.getUserId();

                        List<ChatroomUser> chatroomUsers = model.getChatroomUsers();

                        ArrayList<UserInfo> newUsers = new ArrayList<UserInfo>();

                        for (ChatroomUser chatroomUser : chatroomUsers) {

                            // The current user is never listed, so the returned list can hold one
                            // entry fewer than the server sent.
                            if (!chatroomUser.getUserId().equals(userId)) {

                                UserInfo userInfo = new UserInfo();
                                userInfo.setName(chatroomUser.getRealName());
                                userInfo.setContactId(chatroomUser.getUserId());
                                userInfo.setPortrait(chatroomUser.getAvatar());
                                userInfo.setTeamRole(chatroomUser.getTeamRole());
                                userInfo.setNickname(chatroomUser.getNickName());

                                newUsers.add(userInfo);
                            }
                        }

                        // Collections.sort is stable, so members with the same team role keep the
                        // server's order.
                        sortMembers(newUsers);

                        members = newUsers;
                        displayItems = new ArrayList<Contact2>(newUsers);
                        memberAdapter.loadMembers(listAdapter, displayItems);

                        // Rebuilt here so the search loader's size matches the member count just
                        // loaded.
                        initSearchBar();

                        // A full page may mean more members exist, so the list is fetched again
                        // with the configured maximum. Example: 3001 members including the current
                        // user give 3000 others, which equals count 3000 and triggers the reload.
                        if (count == newUsers.size()) {
                            // the page was full: reload up to the maximum member count
                            loadMembers(0, PubPreferences.getChatUserMaxCount());
                        }
                    }
                }

                @Override
                public void onError(String msg)
                {

                }
            });
    }

    /**
     * Converts search results into UserInfo items, skipping the current user, and sorts them with
     * ContactSorter rather than sortMembers before showing them.
     */
    private void showMembers(ChatroomMembersHolder holder)
    {
        List<Contact2> users = new ArrayList<Contact2>();
        for (ChatroomUser teamMember : holder.getMembers()) {
            String id = teamMember.getUserId();
            if (currentUserId.equals(id)) {
                continue;
            }
            UserInfo user = new UserInfo();
            user.setPortrait(teamMember.getAvatar());
            user.setName(teamMember.getRealName());
            user.setContactId(teamMember.getUserId());
            user.setTeamRole(teamMember.getTeamRole());
            user.setNickname(teamMember.getNickName());

            users.add(user);
        }
        ContactSorter.sortByTeamRole((List) users);

        displayItems.clear();
        displayItems.addAll(users);
        memberAdapter.loadMembers(listAdapter, displayItems);
    }

    /**
     * Orders by ascending team role; a null entry compares equal to anything. Example: roles 2, 0,
     * 1 become 0, 1, 2.
     */
    private void sortMembers(ArrayList<UserInfo> users)
    {
        if (users == null) {
            return;
        }
        Collections.sort(users, new Comparator<UserInfo>()
        {
            @Override
            public int compare(UserInfo lhs, UserInfo rhs)
            {
                if (lhs == null || rhs == null) {
                    return 0;
                }

                if (lhs.getTeamRole() == rhs.getTeamRole()) {
                    return 0;
                }

                return lhs.getTeamRole() < rhs.getTeamRole() ? -1 : 1;
            }
        });
    }

    private void showEmptyList()
    {

        ArrayList<Contact2> contact2s = new ArrayList<Contact2>();

        displayItems.clear();
        displayItems.addAll(contact2s);
        memberAdapter.loadMembers(listAdapter, displayItems);
    }

    /**
     * Shows the same empty list as showEmptyList; no error text is shown.
     */
    private void showErrorList()
    {
        ArrayList<Contact2> contact2s = new ArrayList<Contact2>();

        displayItems.clear();
        displayItems.addAll(contact2s);
        memberAdapter.loadMembers(listAdapter, displayItems);
    }

    /**
     * Must run before initSearchBar or any load, because those use memberAdapter and listAdapter.
     */
    private void initRecyclerView()
    {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        initDivider();
        memberAdapter = new ChatSettingManager(chatId, 4);
        memberAdapter.setCallback(itemClickListener);
        listAdapter = memberAdapter.createAdapter();

        // The adapter holds this list object, so changes made in place show up after a refresh.
        listAdapter.setItems(displayItems);
        recyclerView.setAdapter(listAdapter);
    }

    private void initDivider()
    {
        final int dividerColor = getResources().getColor(R.color.echat_line_divider);
        final SectionDividerDecoration dividerDecoration =
            new SectionDividerDecoration(this, dividerColor, 1f);
        dividerDecoration.setInsets(59, 0);
        recyclerView.addItemDecoration(dividerDecoration);
    }

    @Override
    protected String getRequestTag()
    {
        // A tag unique to this activity instance; initSearchBar passes it to the search loader.
        return String.valueOf(hashCode());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.echat_chatroom_member_sel_layout);

        chatId = getIntent().getStringExtra("chat_id");
        currentUserId = SessionHolder.getUserId();
        toolbar = (EchatToolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new DebouncedClickListener()
        {
            @Override
            protected void onDebouncedClick(View v)
            {
                finish();
            }
        });
        getSupportActionBar().setTitle("选择回复的人");

        recyclerView = (RecyclerView)findViewById(R.id.de_reply);
        // Called before initSearchBar so the adapters exist when search results arrive.
        initRecyclerView();

        searchBar = (SearchBarWrapper)findViewById(R.id.search_container);
        initSearchBar();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, so the list reloads each time the screen comes back to the
        // foreground.
        loadMembers(0, 3000);
    }
}
