/*
 * Shows the member list of a chat room and lets the user act on it according to a start mode read
 * from the launching intent: open a contact picker and add the picked people, remove checked
 * members on the server or just hand them back, give one member the manager role, or return
 * checked users to the receipt-create screen. createIntent packs the arguments into extras and
 * puts the initial users into the static SelectedUsers holder, which onCreate reads once and
 * clears. users is the loaded window of members, and displayedUsers is the copy handed to
 * ChatSettingManager, which owns the adapter, the checked contacts and their contact map.
 * Pull-to-refresh and load-more fetch further pages through ChatRoomUserUtil, search runs through
 * ContactSearchLoader, and EventBus role updates arrive between onCreate and onDestroy.
 */
package cn.norvavio.work.echat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroupMember;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.TeamResult;
import cn.norvavio.work.base.contacts.addressbook.team.GroupMemberData;
import cn.norvavio.work.base.contacts.addressbook.team.TeamInfoData;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.util.ContactSorter;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.base.widget.adapter.DelegateSectionAdapter;
import cn.norvavio.work.base.widget.adapter.HeaderFooterAdapter;
import cn.norvavio.work.base.widget.adapter.ISectionAdapter;
import cn.norvavio.work.base.widget.adapter.refresh.PullRefreshListener;
import cn.norvavio.work.base.widget.adapter.section.SectionDividerDecoration;
import cn.norvavio.work.addressbook.converter.AddressBookConverter;
import cn.norvavio.work.baseshare.emm.SelectionHolder;
import cn.norvavio.work.echat.chatsetting.ChatSettingManager;
import cn.norvavio.work.echat.message.groupmessage.GroupBaseMessage;
import cn.norvavio.work.echat.message.groupmessage.GroupMemberInfoUpdateMessage;
import cn.norvavio.work.echat.message.groupmessage.Member;
import cn.norvavio.work.echat.message.groupmessage.MembersInfo;
import cn.norvavio.work.echat.message2.SelectedUsers;
import cn.norvavio.work.echat.widgets.EchatToolbar;
import cn.norvavio.work.echat.widgets.SearchBarWrapper;
import cn.norvavio.work.echat.widgets.loader.ContactSearchLoader;
import cn.norvavio.work.echat.widgets.loader.LoadCallback;
import cn.norvavio.work.impub.BaseChatActivity;
import cn.norvavio.work.impub.network.bean.Chatroom;
import cn.norvavio.work.impub.network.bean.ChatroomUser;
import cn.norvavio.work.impub.network.request.ChatroomMemberArrayHolder;
import cn.norvavio.work.impub.network.request.ChatroomMembersHolder;
import cn.norvavio.work.impub.network.requests.members.ChatRoomUserUtil;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class EChatUsersActivity extends BaseChatActivity {

  /**
   * Members loaded so far, kept sorted by ContactSorter.sortByTeamRole after adds and removes;
   * loadedOffset tracks where this window ends on the server.
   */
  private List<UserInfo> users = new ArrayList<>();
  /**
   * The list actually given to ChatSettingManager: rebuilt as a copy of users after each load or
   * edit, or filled with search results, so a search never changes users.
   */
  private List<Contact2> displayedUsers = new ArrayList<>();
  private Boolean isStaticStatus = true;
  private View emptyView;
  private SearchBarWrapper searchBar;
  private String chatId;
  private RecyclerView usersView;
  /**
   * Picks the mode: 1 add, 2 or 5 remove (5 returns the checked users instead of removing them), 3
   * change manager, 4 receipt; defaults to 1 when the extra is absent.
   */
  private int startOptType; // 来源哪个请求
  private HashSet<String> staticStatusUsers;
  private ArrayList<UserInfo> checkedUsers;
  private PullRefreshListener loadMoreHelper;
  private View headerView;
  private TextView searchEmptyView;
  private boolean hasHeader = false;
  /**
   * Server offset just past the last loaded member: starts at the count of users passed in, grows
   * by each load-more page (capped at userCount), and shrinks by dataStart on refresh (floored at
   * 0) and by each removal.
   */
  private int loadedOffset = 0;
  /**
   * Most members requested by a single page load.
   */
  private final int pageSize = 100;
  /**
   * Total member count from loadChatroomInfo; zero until that response arrives, decremented on
   * each onMemberRemoved, and used to cap loadedOffset and to detect the end of the list.
   */
  private long userCount;
  private HeaderFooterAdapter headerAdapter;
  private ISectionAdapter userAdapter;
  private EchatToolbar toolbar;
  private ChatSettingManager chatSettings;
  private Chatroom chatroom;
  /**
   * Callback for ContactSearchLoader; the ResultCallback handed out by getData routes server
   * search results into the list, and onComplete restores the full list when there was no result.
   */
  private LoadCallback<IResponseCtrl.ResultCallback> searchListener = new LoadCallback() {
    @Override
    public void onStart() {
      searchEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void onComplete(boolean hasSearchResult) {
      searchEmptyView.setVisibility(View.GONE);
      // A search hit has already been put into the adapter by the result callback, so only a
      // refresh is needed; otherwise the list goes back to every loaded member, with checkedUsers
      // applied again.
      if (hasSearchResult) {
        userAdapter.refresh();
      } else {
        displayedUsers.clear();
        displayedUsers.addAll(users);
        chatSettings.loadMembersWithContacts(userAdapter, displayedUsers, checkedUsers);
      }
    }

    @Override
    public Object getData() {
      return createResultCallback();
    }

    /**
     * Callback when contact searched
     */
    public IResponseCtrl.ResultCallback createResultCallback() {
      return new IResponseCtrl.ResultCallback<ChatroomMembersHolder>() {
        @Override
        public void onResult(ChatroomMembersHolder data) {
          // Three outcomes: a failed response empties the list, an ok response with no members
          // shows the empty-search hint, anything else is converted and shown.
          if (!data.isOk()) {
            clearUsers();
          } else if (!data.hasData()) {
            showEmptyResult();
          } else {
            onChatroomUsersLoaded(data);
          }
        }
      };
    }
  };

  /**
   * Each overload delegates to the seven-argument version, filling absent values with null and
   * isStaticStatus with true.
   */
  public static Intent createIntent(String chatId, Chatroom chatroom, int optType,
      ArrayList<UserInfo> users, boolean isStaticStatus, HashSet<String> staticStatusUsers) {
    return createIntent(chatId, chatroom, optType, users, isStaticStatus, staticStatusUsers, null);
  }

  public static Intent createIntent(String chatId, Chatroom chatroom, int optType,
      ArrayList<UserInfo> users) {
    return createIntent(chatId, chatroom, optType, users, true, null, null);
  }

  public static Intent createIntent(String chatId, int optType,
      ArrayList<UserInfo> users, boolean isStaticStatus, HashSet<String> staticStatusUsers,
      ArrayList<UserInfo> checkedUsers) {
    return createIntent(chatId, null, optType, users, isStaticStatus, staticStatusUsers,
        checkedUsers);
  }

  /**
   * The intent has no component, so the caller sets the target class. The users list is not an
   * extra: it goes into SelectedUsers, which onCreate reads and then clears.
   */
  public static Intent createIntent(String chatId, Chatroom chatroom, int optType,
      ArrayList<UserInfo> users, boolean isStaticStatus, HashSet<String> staticStatusUsers,
      ArrayList<UserInfo> checkedUsers) {
    Intent chatIntent = new Intent();
    chatIntent.putExtra("chat_id", chatId);
    chatIntent.putExtra("CHAT_ROOM_INFO", chatroom);
    chatIntent.putExtra("start_opt_type", optType);
    SelectedUsers.setUsers(users);
    chatIntent.putExtra("is_static_status_by_mode", isStaticStatus);
    chatIntent.putExtra("static_status_users", staticStatusUsers);
    chatIntent.putParcelableArrayListExtra("checked_list", checkedUsers);
    return chatIntent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.echat_users_layout);
    // Enables onEventMainThread; paired with the unregister in onDestroy.
    EventBus.getDefault().register(this);
    Intent it = getIntent();
    // Read arguments from intent
    chatId = it.getStringExtra("chat_id");
    chatroom = it.getParcelableExtra("CHAT_ROOM_INFO");
    startOptType = it.getIntExtra("start_opt_type", 1);
    // Pre-loaded users hide the empty view and set loadedOffset to their count, so the first
    // load-more continues right after them.
    if (!SelectedUsers.getUsers().isEmpty()) {
      findViewById(R.id.users_empty_view).setVisibility(View.GONE);
      users.addAll(SelectedUsers.getUsers());
      loadedOffset = users.size();
    }
    // Cleared unconditionally, so this list cannot show up in a later launch of the screen.
    SelectedUsers.clearUsers();
    if (!users.isEmpty()) {
      displayedUsers.addAll(users);
    }
    isStaticStatus = it.getBooleanExtra("is_static_status_by_mode", true);
    // If the extra is not a HashSet, the exception is swallowed and staticStatusUsers stays null.
    try {
      staticStatusUsers = (HashSet<String>) it.getSerializableExtra("static_status_users");
    } catch (Exception e) {
    }
    checkedUsers = it.getParcelableArrayListExtra("checked_list");
    // setup ui components
    initSearchBar(it);
    initToolbar();
    initSearchProxy();
    initViews();
  }

  private void initSearchBar(Intent it) {
    searchBar = (SearchBarWrapper) findViewById(R.id.search_container);
    String whoLaunch = it.getStringExtra("WHO_LAUNCH");
    // When the WHO_LAUNCH extra names the create screen, the search bar is hidden and hasHeader
    // stays false, which also keeps initListViews from showing the empty view.
    if (!TextUtils.isEmpty(whoLaunch) && "EChatroomCreateActivity".equalsIgnoreCase(whoLaunch)) {
      hasHeader = false;
      searchBar.setVisibility(View.GONE);
    } else {
      hasHeader = true;
    }
    searchEmptyView = (TextView) findViewById(R.id.search_empty_view);
  }

  private void setupAdapter(LinearLayoutManager manager) {
    // This local shadows the chatId field and holds the type passed to ChatSettingManager:
    // receipt, change-manager and remove modes each get their own value, any other mode gets 3.
    // Those three modes start with the right button disabled; for remove and change-manager,
    // onCountChanged turns it back on once something is checked.
    int chatId = 3;
    if (isReceiptMode()) {
      chatId = 2;
      toolbar.setRightButtonEnable(false);
    } else if (isChangeManagerMode()) {
      chatId = 1;
      toolbar.setRightButtonEnable(false);
    } else if (isRemoveMode()) {
      chatId = 6;
      toolbar.setRightButtonEnable(false);
    }
    chatSettings = new ChatSettingManager(chatId, this.chatId, chatroom);
    chatSettings.setCallback(new ChatSettingManager.ChatSettingCallback() {
      @Override
      public void onMemberRemoved(Contact2 contact2) {
        userAdapter.removeItem(contact2);
        userCount -= 1;
        userAdapter.refresh();
      }

      @Override
      public void onTypeChanged(int i) {
        int realCount = userAdapter.getItems().size();
        int i1 = hasHeader ? 1 : 0;
        userAdapter.refresh();
      }

      @Override
      public void onCountChanged(int count) {
        // count is the number of checked contacts; for example, checking 2 members in remove mode
        // enables the button, and updateRightButton then shows "(2)".
        if (isRemoveMode() || isChangeManagerMode()) {
          toolbar.setRightButtonEnable(count != 0);
        }
        if (isRemoveMode()) {
          updateRightButton();
        }
      }

      @Override
      public void onMemberAdded(Contact2 contact2) {
        openUserProfile(contact2.getNickname(), contact2.getContactId());
      }
    });
    // The adapter must be created before HeaderFooterAdapter wraps it, and the cast needs
    // createAdapter to return a DelegateSectionAdapter. The pre-loaded users are shown at once,
    // while loadChatroomInfo fills chatroom and userCount asynchronously.
    userAdapter = chatSettings.createAdapter();
    headerAdapter = new HeaderFooterAdapter((DelegateSectionAdapter) userAdapter, manager);
    chatSettings.loadMembersWithContacts(userAdapter, displayedUsers, checkedUsers);
    loadChatroomInfo();
    usersView.setAdapter(headerAdapter);
  }

  /**
   * Applies team roles from a group-update event to both users and checkedUsers, comparing every
   * member against every user, then rebuilds the shown list from users.
   */
  private void updateMemberRoles(MembersInfo data) {
    if (data == null || data.getMembers() == null) {
      return;
    }
    if (users != null && !users.isEmpty()) {
      for (UserInfo userInfo : users) {
        for (Member member : data.getMembers()) {
          // Ids are compared as strings, so a member user id of 42 matches contact id "42".
          if (String.valueOf(member.getUser_id()).equals(userInfo.getContactId())) {
            userInfo.setTeamRole(member.getTeam_role());
          }
        }
      }
    }
    if (checkedUsers != null && !checkedUsers.isEmpty()) {
      for (UserInfo userInfo : checkedUsers) {
        for (Member member : data.getMembers()) {
          if (String.valueOf(member.getUser_id()).equals(userInfo.getContactId())) {
            userInfo.setTeamRole(member.getTeam_role());
          }
        }
      }
    }
    // A fresh copy of users replaces whatever is shown, including any current search results.
    displayedUsers = new ArrayList<>(users);
    if (chatSettings != null) {
      chatSettings.updateRoles(data.getMembers());
    }
    chatSettings.loadMembersWithContacts(userAdapter, displayedUsers, checkedUsers);
  }

  /**
   * Turns server search results into UserInfo, sorts them by team role and shows them with
   * loadMembers, which is not given checkedUsers; users itself is untouched, so ending the search
   * restores the full list.
   */
  private void onChatroomUsersLoaded(ChatroomMembersHolder result) {
    List<UserInfo> results = new ArrayList<>();
    for (ChatroomUser user : result.getMembers()) {
      UserInfo userInfo = new UserInfo();
      userInfo.setPortrait(user.getAvatar());
      userInfo.setName(user.getRealName());
      userInfo.setContactId(user.getUserId());
      userInfo.setTeamRole(user.getTeamRole());
      userInfo.setNickname(user.getNickName());
      userInfo.setMemberType(user.getMemberType());
      results.add(userInfo);
    }
    ContactSorter.sortByTeamRole(results);
    displayedUsers.clear();
    displayedUsers.addAll(results);
    chatSettings.loadMembers(userAdapter, displayedUsers);
  }

  /**
   * Each removed id is looked up in the contact map, and the matching object is removed from users
   * by equals, so the map and the list must hold matching objects.
   */
  private void onRemoveSuccess(ChatroomMemberArrayHolder result, List<String> removedUsers) {
    if (removedUsers == null) {
      return;
    }
    for (String userId : removedUsers) {
      Contact2 removedUser = chatSettings.getContactMap().get(userId);
      users.remove(removedUser);
    }
    ContactSorter.sortByTeamRole(users);
    displayedUsers = new ArrayList<>(users);
    chatSettings.loadMembersWithContacts(userAdapter, displayedUsers, checkedUsers);
  }

  /**
   * The right button dispatches by mode: mode 5 finishes with the checked users, mode 2 removes
   * them on the server.
   */
  private void setupRightButton(String rightText) {
    toolbar.setRightText(rightText, new DebouncedClickListener() {
      @Override
      public void onDebouncedClick(View v) {
        if (isAddMode()) {
          openContactPicker();
        } else if (isRemoveMode()) {
          if (isRemoveOnlyMode()) {
            finishWithCheckedUsers();
          } else {
            removeSelectedUsers();
          }
        } else if (isChangeManagerMode()) {
          changeManager();
        } else if (isReceiptMode()) {
          returnToReceiptCreate();
        }
      }
    });
  }

  /**
   * Merges a fetched page into users. Only the window [start, end) reported by the listener is
   * kept; a refresh prepends the page, and a load-more appends it. For example, keeping 200 items
   * and prepending 100 on refresh gives 300 users and a scroll position of 200 + 100 = 300.
   */
  private void applyLoadResult(ArrayList<UserInfo> resultData, int start, int end,
      boolean isLoadMore,
      int dataStart) {
    int position = 0;
    LogHelper
        .logDebug(FliedDef.NORMAL,
            "onResult orinlistLength:" + users.size() + "| start:" + start +
                "| end:" + end + "| resultDatalen:" + resultData.size());
    // users becomes a subList view of the previous list, and the following adds go through that
    // view.
    users = users.subList(start, end);
    if (!isLoadMore) {
      users.addAll(0, resultData);
      // dataStart, from loadChatroomUsers, is the number of items trimmed off when users was cut
      // to the window.
      loadedOffset -= dataStart;
      if (loadedOffset < 0) {
        loadedOffset = 0;
      }
      position = (end - start) + resultData.size();
    } else {
      users.addAll(resultData);
      loadedOffset += resultData.size();
      // The cap keeps loadedOffset from passing userCount, since handleEdgeLoad only tests the two
      // for equality.
      if (loadedOffset > userCount) {
        loadedOffset = (int) userCount;
      }
      loadMoreHelper.hideLoadMore();
    }
    LogHelper.logDebug(FliedDef.NORMAL, "resutl data size:" + users.size());
    displayedUsers = new ArrayList<>(users);
    chatSettings.loadMembersWithContacts(userAdapter, displayedUsers, checkedUsers);
    loadMoreHelper.finishRefresh();
    usersView.scrollToPosition(position);
  }

  /**
   * Only picked ids whose contact-map entry is a UserInfo are added; ids missing from the map are
   * skipped. The result is then re-sorted by team role and shown.
   */
  private void addUsers(List<String> data) {
    if (data == null) {
      return;
    }
    for (String userId : data) {
      Contact2 addedUser = chatSettings.getContactMap().get(userId);
      if (addedUser instanceof UserInfo) {
        LogHelper.logDebug(FliedDef.USER_CHAT_LIST, "onAddData");
        users.add((UserInfo) addedUser);
      }
    }
    ContactSorter.sortByTeamRole(users);
    displayedUsers = new ArrayList<>(users);
    chatSettings.loadMembersWithContacts(userAdapter, displayedUsers, checkedUsers);
  }

  /**
   * A computed limit of 0 means there is nothing to fetch, so the loading state is ended and true
   * tells the caller to stop.
   */
  private boolean handleEmptyLoad(int requestlength, boolean isLoadMore) {
    boolean hasEmpty = false;
    if (requestlength == 0) {
      hasEmpty = true;
      finishLoadState(isLoadMore);
    }

    return hasEmpty;
  }

  /**
   * A refresh at offset 0, or a load-more at offset equal to userCount, has nothing beyond it; for
   * example, with userCount 250 and loadedOffset 250, a load-more stops here. Before
   * loadChatroomInfo answers, userCount is 0, so a load-more only stops here if loadedOffset is 0
   * too.
   */
  private boolean handleEdgeLoad(boolean isLoadMore) {
    boolean isEdge = true;
    if ((loadedOffset == 0) && !isLoadMore) {
      finishRefresh();
    } else if ((loadedOffset == userCount) && isLoadMore) {
      finishLoadMore();
    } else {
      isEdge = false;
    }

    return isEdge;
  }

  private void setupLayoutManager(LinearLayoutManager manager) {
    usersView.setLayoutManager(manager);
    usersView.setItemAnimator(new DefaultItemAnimator());
  }

  private void finishLoadState(boolean isLoadMore) {
    LogHelper.logDebug(FliedDef.USER_CHAT_LIST, "finishLoadState :" + isLoadMore);
    if (loadMoreHelper != null) {
      loadMoreHelper.setRefreshing(isLoadMore);
    }
  }

  private void initToolbar() {
    toolbar = (EchatToolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // Remove mode (2 or 5) gets the remove title; every other mode gets the show-users title.
    int titleId = isRemoveMode() ? R.string.chat_remove_user_title : R.string.chat_show_users_title;
    getSupportActionBar().setTitle(getResources().getString(titleId));
    int bgId = isRemoveMode() ? R.drawable.red_shape_bg : R.drawable.green_shape_bg;
    setupNavigation();
    String rightText = getActionButtonText();
    // Add mode opens the picker only for a chat that exists; the create screen's list (no chat id
    // yet) adds through its own screen.
    if (!isAddMode() || chatId != null) {
      setupRightButton(rightText);
    }
  }

  /**
   * The text is chosen in priority order: remove, add, receipt, change manager, otherwise save.
   * The remove text is a format string whose count slot is left empty here and filled later by
   * updateRightButton.
   */
  private String getActionButtonText() {
    int rightTextId = isRemoveMode() ? R.string.chat_remove_user
        : (isAddMode() ? R.string.chat_add_user
            : (isReceiptMode() ? R.string.done
                : (isChangeManagerMode() ? R.string.echat_change_mgr_right : R.string.public_save)));
    String rightText = getResources().getString(rightTextId);
    if (isRemoveMode()) {
      rightText = String.format(rightText, "");
    }

    return rightText;
  }

  private void setupNavigation() {
    toolbar.setNavigationOnClickListener(new DebouncedClickListener() {
      @Override
      protected void onDebouncedClick(View view) {
        finish();
      }
    });
  }

  /**
   * Puts the contact ids of the loaded members into SelectionHolder, then starts the address-book
   * picker with request code 1, which onActivityResult handles; on any exception the holder is
   * cleared.
   */
  private void openContactPicker() {
    final List<UserInfo> usersList = users;

    // An anonymous ArrayList subclass whose instance initializer fills the list with each member's
    // contact id.
    List<String> ids = new ArrayList<String>() {
      {
        int count = usersList.size();

        for (int i = 0; i < count; i++) {
          UserInfo userInfo = usersList.get(i);
          add(userInfo.getContactId());
        }
      }
    };
    String[] ret = new String[ids.size()];
    ids.toArray(ret);
    try {
      new Bundle();
      SelectionHolder.setItemsFromArray(ret);
      startActivityForResult(AddressBookIntents.selectIntent(false), 1);
    } catch (Exception e) {
      e.printStackTrace();
      SelectionHolder.clearItems();
    }
  }

  /**
   * Builds the result from every UserInfo in the contact map, reusing checkedUsers or creating it;
   * the order follows HashMap iteration. If the map is null, checkedUsers is returned as it was
   * passed in.
   */
  private void finishWithCheckedUsers() {
    HashMap<String, Contact2> userMap = chatSettings.getContactMap();
    if (userMap != null) {
      if (checkedUsers != null) {
        checkedUsers.clear();
      } else {
        checkedUsers = new ArrayList<>();
      }

      for (Contact2 contact : userMap.values()) {
        if (contact instanceof UserInfo) {
          UserInfo userInfo = (UserInfo) contact;
          checkedUsers.add(userInfo);
        }
      }
    }
    Intent result = new Intent();
    result.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    result.putParcelableArrayListExtra("checkedUsers", checkedUsers);
    setResult(Activity.RESULT_OK, result);
    finish();
  }

  /**
   * Sends the checked ids to the server; only a successful response updates the screen: remove
   * locally, clear the search text, reset the checked contacts, refresh the button and move
   * loadedOffset back. An error leaves everything as it was.
   */
  private void removeSelectedUsers() {
    HashSet<String> ids = chatSettings.getContactIds();

    String[] ret = new String[ids.size()];
    ids.toArray(ret);
    final String[] fids = ret;
    // Converts the string contact ids into the longs the member API takes.
    long[] longIds = AddressBookConverter.parseIds(ret);
    GroupMemberData.getInstance().updateMembers(10, chatId, longIds,
        new ApiCallback<ResultBase>() {
          @Override
          public void onSuccess(ResultBase data) {
            if (data != null && data.isSuccess()) {
              ToastUtil.showToastResWithDuration(EChatUsersActivity.this,
                  R.string.echat_operate_success, Toast.LENGTH_SHORT);
              onRemoveSuccess(null, Arrays.asList(fids));
              // clear old search text
              searchBar.setSearchText("");
              chatSettings.resetContacts(userAdapter);
              updateRightButton();
              // For example, removing 3 members with loadedOffset 100 leaves 97, so the next
              // load-more asks for the right server offset.
              loadedOffset -= fids.length;
            }
          }

          @Override
          public void onError(String userMsg) {
          }
        });
  }

  /**
   * Uses the first id in HashSet iteration order; the button only works with a non-zero count, so
   * ret[0] exists. The member is sent with team role 1, and the screen closes only after a
   * successful response.
   */
  private void changeManager() {
    HashSet<String> ids = chatSettings.getContactIds();

    String[] ret = new String[ids.size()];
    ids.toArray(ret);
    ChatroomUser user = new ChatroomUser();
    user.setId(chatId);
    user.setUserId(ret[0]);
    user.setTeamRole(1);
    ServerGroupMember member = AddressBookConverter.toServerGroupMember(user);
    GroupMemberData.getInstance().updateGroupMember(11, member,
        new ApiCallback<ResultBase>() {
          @Override
          public void onSuccess(ResultBase data) {
            if (data != null && data.isSuccess()) {
              ToastUtil.showToastResWithDuration(EChatUsersActivity.this,
                  R.string.echat_operate_success, Toast.LENGTH_SHORT);
              finish();
            }
          }

          @Override
          public void onError(String userMsg) {
            super.onError(userMsg);
          }
        });
  }

  /**
   * Collects the checked users the same way as finishWithCheckedUsers; the result intent names
   * EReceiptCreateActivity, and setResult delivers it to the caller.
   */
  private void returnToReceiptCreate() {
    HashMap<String, Contact2> userMap = chatSettings.getContactMap();
    if (userMap != null) {
      if (checkedUsers != null) {
        checkedUsers.clear();
      } else {
        checkedUsers = new ArrayList<>();
      }

      for (Contact2 contact : userMap.values()) {
        if (contact instanceof UserInfo) {
          UserInfo userInfo = (UserInfo) contact;
          checkedUsers.add(userInfo);
        }
      }
    }
    Intent result = new Intent(this, EReceiptCreateActivity.class);
    result.putParcelableArrayListExtra("checkedUsers", checkedUsers);
    setResult(Activity.RESULT_OK, result);
    finish();
  }

  /**
   * Clears both the shown list and the adapter items, then shows the empty-search hint; clearUsers
   * does the same without touching the adapter items or showing the hint.
   */
  private void showEmptyResult() {
    ArrayList<UserInfo> resultData = new ArrayList<>();

    displayedUsers.clear();
    displayedUsers.addAll(resultData);
    userAdapter.getItems().clear();
    chatSettings.loadMembers(userAdapter, displayedUsers);
    searchEmptyView.setVisibility(View.VISIBLE);
  }

  private void clearUsers() {
    ArrayList<UserInfo> resultData = new ArrayList<>();

    displayedUsers.clear();
    displayedUsers.addAll(resultData);
    chatSettings.loadMembers(userAdapter, displayedUsers);
  }

  /**
   * The loader is scoped to this chat and to this instance's request tag.
   */
  private void initSearchProxy() {
    ContactSearchLoader contactSearchLoader =
        new ContactSearchLoader(chatId, getRequestTag());

    contactSearchLoader.setCallback(searchListener);
    searchBar.setSearchProxy(contactSearchLoader);
    searchBar.setCleanTextViewVisibility(View.GONE);
  }

  /**
   * Must run after setupAdapter, because the footer is set on headerAdapter. While search text is
   * present, refresh and load-more only end their indicator, since the list then holds search
   * results rather than a server window.
   */
  private void initListViews() {
    if (hasHeader) {
      emptyView.setVisibility(View.VISIBLE);
    }
    headerView = findViewById(R.id.header_view);
    View footerView = LayoutInflater.from(this).inflate(R.layout.echat_user_list_footer, null);
    headerAdapter.setFooterView(footerView);
    loadMoreHelper = new PullRefreshListener(headerView, footerView) {
      @Override
      public void onRefresh(int start, int end) {
        if (searchBar != null && searchBar.hasSearchText()) {
          loadMoreHelper.finishRefresh();
        } else {
          loadChatroomUsers(start, end, false);
        }
      }

      @Override
      public void onLoadMore(int start, int end) {
        if (searchBar != null && searchBar.hasSearchText()) {
          loadMoreHelper.hideLoadMore();
        } else {
          loadChatroomUsers(start, end, true);
        }
      }
    };
    usersView.addOnScrollListener(loadMoreHelper);
  }

  private void initDivider() {
    SectionDividerDecoration divider =
        new SectionDividerDecoration(this, getResources().getColor(R.color.echat_line_divider), 1.0F);
    divider.setInsets(59, 0);
    divider.setSkipLast();
    usersView.addItemDecoration(divider);
  }

  private void initScrollListener() {
    usersView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // An idle list calls loadMoreMembers; any other scroll state calls refreshMembers.
        switch (newState) {
          case RecyclerView.SCROLL_STATE_IDLE:
            chatSettings.loadMoreMembers();
            break;
          default:
            chatSettings.refreshMembers();
            break;
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }
    });
  }

  /**
   * The divider and scroll listener go on first, then the adapter and layout manager, and last the
   * pull-refresh listener that needs headerAdapter.
   */
  private void initViews() {
    emptyView = findViewById(R.id.empty_view);
    usersView = (RecyclerView) findViewById(R.id.show_users);
    LinearLayoutManager manager = new LinearLayoutManager(this);
    manager.setOrientation(LinearLayoutManager.VERTICAL);
    initDivider();
    initScrollListener();
    setupAdapter(manager);
    setupLayoutManager(manager);
    initListViews();
  }

  /**
   * With 3 checked contacts the text becomes the remove label formatted with "(3)" and the button
   * is enabled; with 0 the slot is empty and the button is disabled.
   */
  private void updateRightButton() {
    String text = getResources().getString(R.string.chat_remove_user);
    int count = chatSettings.getContactIds().size();
    boolean enabled = count != 0;
    text = String.format(text, enabled ? "(" + count + ")" : "");
    toolbar.setRightButtonText(text);
    toolbar.setRightButtonEnable(enabled);
  }

  private boolean isAddMode() {
    return (startOptType == 1);
  }

  private boolean isRemoveMode() {
    return (startOptType == 2 || startOptType == 5);
  }

  private boolean isRemoveOnlyMode() {
    return (startOptType == 5);
  }

  public boolean isChangeManagerMode() {
    return (startOptType == 3);
  }

  public boolean isReceiptMode() {
    return (startOptType == 4);
  }

  /**
   * Works out the server range for a page. A load-more starts at loadedOffset with pageSize. A
   * refresh covers the loadedOffset - startlength members before the window: if fewer than
   * pageSize, it fetches them all from 0, else the pageSize just before. For example, loadedOffset
   * 350 with 100 users gives offset 150 and limit 100; loadedOffset 150 with 100 users gives
   * offset 0 and limit 50.
   */
  private void loadChatroomUsers(final int start, final int end, final boolean isLoadMore) {
    LogHelper.logDebug(FliedDef.USER_CHAT_LIST, "loadChatroomUsers");
    if (handleEdgeLoad(isLoadMore)) {
      return;
    }
    final int startlength = users.size();
    int reqeustLen = end - start;
    // Number of items that applyLoadResult will drop when it cuts users to [start, end).
    final int dataStart = startlength - reqeustLen;
    int limit, reqeustOffset;
    if (isLoadMore) {
      reqeustOffset = loadedOffset;
      limit = pageSize;
    } else {
      if (pageSize > (loadedOffset - startlength)) {
        limit = loadedOffset - startlength;
        if (limit < 0) {
          limit = 0;
        }
        reqeustOffset = 0;
      } else {
        reqeustOffset = loadedOffset - startlength - pageSize;
        limit = pageSize;
      }
    }
    if (handleEmptyLoad(limit, isLoadMore)) {
      return;
    }
    LogHelper.logDebug(FliedDef.NORMAL,
        "startRequst: mPrevisOffset:" + loadedOffset + " | reqeustOffset:" + reqeustOffset +
            " | limit" + limit + " | isLoadMore:" + isLoadMore + " | " +
            "listsize:" + displayedUsers.size());
    ChatRoomUserUtil.UserListCallback callback = new ChatRoomUserUtil.UserListCallback() {
      @Override
      public void onFailure() {
        finishLoadState(isLoadMore);
      }

      @Override
      public void onSuccess(ArrayList<UserInfo> data) {
        // A null page ends the matching indicator and leaves the list unchanged.
        if (data == null) {
          if (isLoadMore) {
            loadMoreHelper.hideLoadMore();
          } else {
            loadMoreHelper.finishRefresh();
          }
          return;
        }
        applyLoadResult(data, start, end, isLoadMore, dataStart);
      }
    };
    // Short-circuiting means chatroom is read only in remove mode; it must then be set, either
    // from the intent or by loadChatroomInfo.
    boolean showRemoveIcon =
        isRemoveMode() && chatroom.currentUserIsAdminOrOwner() &&
            ContactIdCodec.decodeId(chatroom.getId()).contactType == 2;
    ChatRoomUserUtil.loadChatRoomUsers(chatId, reqeustOffset, limit, userCount,
        getRequestTag(), false, callback, showRemoveIcon);
  }

  private void finishLoadMore() {
    if (loadMoreHelper != null) {
      loadMoreHelper.hideLoadMore();
    }
  }

  private void finishRefresh() {
    if (loadMoreHelper != null) {
      loadMoreHelper.finishRefresh();
    }
  }

  /**
   * On success, replaces chatroom and sets userCount from the team data; an error leaves both
   * unchanged.
   */
  private void loadChatroomInfo() {
    TeamInfoData.getInstance().loadTeamInfo(chatId, new ApiCallback<TeamResult>() {
      @Override
      public void onSuccess(TeamResult data) {
        if (data != null && data.getTeam() != null) {
          chatroom = new Chatroom(data.getTeam());
          userCount = chatroom.getUserCount();
        }
      }

      @Override
      public void onError(String userMsg) {
      }
    });
  }

  public void openUserProfile(String nickname, String userId) {
    try {
      Intent intent = AddressBookIntents.userDetailIntent(Long.parseLong(userId));

      startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The tag is taken from hashCode, so it belongs to this instance; the search loader and page
   * requests use it.
   */
  @Override
  protected String getRequestTag() {
    return hashCode() + "";
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Called by EventBus through reflection on the main thread. Only "UpdateGroupMember" is handled,
   * and the cast assumes that operation always comes as a GroupMemberInfoUpdateMessage.
   */
  @NeededForReflection
  public void onEventMainThread(GroupBaseMessage event) {
    LogHelper.logDebug(FliedDef.NORMAL, "EChatUsersActivity GroupBaseMessage:" + event.getOperation());
    switch (event.getOperation()) {
      case "UpdateGroupMember":
        GroupMemberInfoUpdateMessage userMessage = (GroupMemberInfoUpdateMessage) event;
        MembersInfo data = userMessage.getMembers();
        updateMemberRoles(data);
        break;
    }
  }

  /**
   * Request code 1 comes from openContactPicker. The keys of the select_ids map are the picked
   * contact ids and its values are ignored; the ids are sent to the server and added locally only
   * after a successful response.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode != RESULT_CANCELED && data != null) {
      switch (requestCode) {
        case 1: {
          HashMap<String, Object> results =
              (HashMap<String, Object>) data.getSerializableExtra("select_ids");
          if (results != null && results.size() > 0) {
            String[] ret = new String[results.size()];
            results.keySet().toArray(ret);
            final String[] fids = ret;
            long[] longIds = AddressBookConverter.parseIds(ret);

            GroupMemberData.getInstance().updateMembers(9, chatId, longIds,
                new ApiCallback<ResultBase>() {
                  @Override
                  public void onSuccess(ResultBase data) {
                    if (data != null && data.isSuccess()) {
                      ToastUtil.showToastResWithDuration(EChatUsersActivity.this,
                          R.string.echat_operate_success, Toast.LENGTH_SHORT);
                      addUsers(Arrays.asList(fids));
                    }
                  }

                  @Override
                  public void onError(String userMsg) {
                  }
                });
          }
          break;
        }
      }
    }
  }
}
