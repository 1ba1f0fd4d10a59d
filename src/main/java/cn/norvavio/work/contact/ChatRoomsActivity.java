/*
 * Shows the current user's group chats in one of two modes, picked by the "session_type" extra,
 * where 13 means discussion mode. Every onResume, and every TeamEvent that arrives while resumed,
 * calls loadSessions. That method checks IM availability, then loads the team list and either
 * fills the adapter or shows the empty view. The toolbar's right button starts a contact selection
 * in discussion mode and opens a create-team menu otherwise. The activity is passed to the team
 * listener's onSuccess in onCreate and to its onFailure in onDestroy.
 */
package cn.norvavio.work.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.data.UserInfo;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.baseshare.emm.SelectionHolder;
import cn.norvavio.work.contact.list.ContactListAdapter;
import cn.norvavio.work.contact.adapter2.ContactItem;
import cn.norvavio.work.contact.widgets.ContactToolbar;
import cn.norvavio.work.impub.IMManager;
import cn.norvavio.work.impub.ResultCallback;
import cn.norvavio.work.impub.team.TeamListLoader;
import cn.norvavio.work.impub.team.bean.TeamBean;
import cn.norvavio.work.impub.team.e.TeamListCache;
import cn.norvavio.work.impub.team.message.TeamEvent;

import java.util.HashMap;
import java.util.List;

@Deprecated
public class ChatRoomsActivity extends ContactBaseActivity {
    private ListView listView;
    private View emptyStub;
    private TextView hintText;
    private ContactListAdapter adapter;
    private View anchorView;
    private PopupMenu popupMenu;
    /**
     * Defaults to 5, the same default initTitle uses when reading the extra, so an intent without
     * the extra gives the non-discussion mode.
     */
    private int sessionType = 5;
    /**
     * Keyed by team id, so a repeated id replaces the earlier bean; entries are only added or
     * replaced here.
     */
    private HashMap<String, TeamBean> teamsById = new HashMap<>();
    private int offset = 0;
    private int maxCount = Integer.MAX_VALUE;
    /**
     * True between onResume and onPause; it gates reloads triggered by TeamEvent.
     */
    private boolean resumed = false;

    private void loadTeams(String teamActivityId) {
        TeamListLoader.getInstance().loadTeamList(isDiscussionMode(), teamActivityId, "ChatRoomsActivity", new TeamListLoader.TeamListCallback() {
            @Override
            public void onTeamListResult(TeamListCache data, List<TeamBean> teams) {
                Log.d("ChatroomsFragment", "loadInnerIMData, ResponseCallback = " + System.currentTimeMillis());
                // A null or empty result only swaps in the empty view and leaves the adapter's
                // earlier data untouched, now hidden behind the gone list.
                if (teams == null || teams.isEmpty()) {
                    showEmptyState(true);
                    return;
                }
                showEmptyState(false);
                for (TeamBean team : teams) {
                    teamsById.put(team.getId(), team);
                }
                // The adapter is given the whole cache object, not the teams list that was just
                // indexed.
                adapter.setDataSource(ChatRoomsActivity.this, data, 3);
            }
        });
    }

    /**
     * Keeps exactly one of the empty stub and the list visible.
     */
    private void showEmptyState(boolean empty) {
        if (empty) {
            emptyStub.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyStub.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The menu is built on the first call and reused after that, so it stays bound to the first
     * anchor view it was given.
     */
    private PopupMenu getMoreMenu(View anchor) {
        if (popupMenu == null) {
            popupMenu = new PopupMenu(this, anchor);
            getMenuInflater().inflate(R.menu.toolbar_more_menu, popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // No item id is checked, so any item in the menu starts team creation.
                    IMManager.getInstance().getMessageCache().createTeam(ChatRoomsActivity.this);
                    return true;
                }
            });
        }
        return popupMenu;
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listview);
        emptyStub = findViewById(R.id.multi_session_empty_stub);

        hintText = (TextView) findViewById(R.id.hint);
        // This relies on initTitle having already set sessionType, which onCreate ensures by
        // calling it before initViews.
        if (isDiscussionMode()) {
            hintText.setText(R.string.contact_discussion_empty_hint);
        } else {
            hintText.setText(R.string.contact_multi_sessions_empty_hint);
        }
        initAdapter();
    }

    private void initAdapter() {
        listView.setDivider(null);
        adapter = new ContactListAdapter();
        listView.setAdapter(adapter);
        adapter.setListener(new ContactListAdapter.ContactActionListener() {
            @Override
            public void onItemClick(ContactItem item) {
                // Discussion mode opens the chat through openStreamExtra, and the other mode
                // through openStream, with the same id and nickname.
                if (isDiscussionMode()) {
                    IMManager.getInstance().getMessageCache().openStreamExtra(ChatRoomsActivity.this, item.getContactId(),
                            item.getNickname());
                } else {
                    IMManager.getInstance().getMessageCache().openStream(ChatRoomsActivity.this, item.getContactId(),
                            item.getNickname());
                }
            }
        });
    }

    private void loadSessions() {
        IMManager.getInstance().getMessageCache().checkImAvailable(this, new ResultCallback() {
            @Override
            public void onResult(boolean loaded, String imSessionId) {
                // When IM is available, the session id from the check is passed to the team
                // loader; otherwise the empty view is shown.
                if (loaded) {
                    loadTeams(imSessionId);
                } else {
                    showEmptyState(true);
                }
            }
        });
    }

    private void initTitle() {
        // Values other than 5 and 13 leave the toolbar title unchanged and still count as
        // non-discussion mode.
        sessionType = getIntent().getIntExtra("session_type", 5);
        if (sessionType == 5) {
            getSupportActionBar().setTitle(R.string.contact_multi_sessions_my);
        } else if (sessionType == 13) {
            getSupportActionBar().setTitle(R.string.contact_multi_sessions_tmp);
        }
    }

    /**
     * Preselects the current user's contact id, then opens the address book picker with request
     * code 1, which onActivityResult matches. Any exception, such as one from a missing session,
     * is printed and swallowed, and nothing is launched.
     */
    private void startAddContact() {
        try {
            Session ss = SessionStorage.getSession();
            UserInfo info = ss.userInfo;
            cn.norvavio.work.base.contacts.common.beans.UserInfo userInfo = new cn.norvavio.work
                    .base.contacts.common.beans.UserInfo(
                    info.userid, info.nickname, info.pic);

            SelectionHolder.setItemsFromArray(new String[]{userInfo.getContactId()});
            startActivityForResult(AddressBookIntents.selectIntent(true), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean isDiscussionMode() {
        return sessionType == 13;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed selection from startAddContact goes on to create a chat room.
        if (requestCode != 1 || resultCode != RESULT_OK) {
            return;
        }
        // If the result has no "select_ids" extra, null is passed on to createChatroom.
        HashMap selectIds = (HashMap) data.getSerializableExtra("select_ids");
        IMManager.getInstance().getChatRoomManager().createChatroom(this, selectIds);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_chatrooms_activity);

        ContactToolbar toolbar = (ContactToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // This call is paired with onFailure(this) in onDestroy.
        IMManager.getInstance().getTeamListener().onSuccess(this);

        initTitle();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // IM state is checked only once, at creation, so no add button appears if IM was not ready
        // then, even if it becomes ready later.
        if (IMManager.getInstance().isInitialized()) {
            toolbar.setRightButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isDiscussionMode()) {
                        startAddContact();
                    } else {
                        getMoreMenu(v).show();
                    }
                }
            }, R.drawable.public_menu_add);
        }

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IMManager.getInstance().getTeamListener().onFailure(this);
    }

    /**
     * Found and called by name through reflection. Events that arrive while paused are dropped,
     * but onResume reloads anyway.
     */
    @NeededForReflection
    public void onEventMainThread(TeamEvent e) {
        if (resumed) {
            loadSessions();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before loading so that events arriving during the load also trigger a
        // reload.
        resumed = true;
        loadSessions();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, gain or loss, and looks up the layout and reapplies its
        // background each time.
        anchorView = findViewById(R.id.chatrooms_layout);
        setWaterBackground(anchorView);
    }
}
