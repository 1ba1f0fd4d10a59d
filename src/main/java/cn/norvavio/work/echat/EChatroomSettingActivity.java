/*
 * Backs the settings screen of one group conversation, which is either a discussion or a chat
 * room, and reacts to live group events. onCreate reads the chat id and any passed Chatroom and
 * registers for EventBus messages. Each onResume then loads team info, and bindTeamBean turns it
 * into the shared chatroom and creates the grid adapter once. The adapter reports taps through the
 * ChatSettingListener methods below. These open dialogs, pickers or EChatUsersActivity, or build a
 * ServerGroup from teamBean and send it through TeamInfoData.updateTeamGroup with a numeric
 * operation code. Picker results come back through onActivityResult under request codes 300, 3 and
 * 11. Group operation messages trigger member reloads and team refreshes, all of which write the
 * same fields: chatroom, teamBean, users, checkedUserIds, settingAdapter and isDiscussion.
 */
package cn.norvavio.work.echat;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvavio.cloud.activity.FileBrowserActivity;
import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.cloud.vfs.ComponentRegistry;
import cn.norvavio.cloud.vfs.IFileComponent;
import cn.norvavio.work.addressbook.converter.AddressBookConverter;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.DecodedId;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.contacts.addressbook.type.ChatTypes;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroup;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ChatroomUserListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.StatusResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.TeamResult;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookRepository;
import cn.norvavio.work.base.contacts.addressbook.team.GroupMemberData;
import cn.norvavio.work.base.contacts.addressbook.team.TeamInfoData;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.dataloader.result.NormalResult;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.material.LoadingDialog;
import cn.norvavio.work.base.stats.EventTracker;
import cn.norvavio.work.base.util.EmojiFilterUtil;
import cn.norvavio.work.base.util.TextWidthUtil;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.base.widget.CustomDialog;
import cn.norvavio.work.baseshare.emm.SelectionHolder;
import cn.norvavio.work.echat.avatarpicker.AvatarPickerActivity;
import cn.norvavio.work.echat.chatsetting.ChatRoomSettingAdapter;
import cn.norvavio.work.echat.chatsetting.ChatSettingListener;
import cn.norvavio.work.echat.chatsetting.ChatSettingView;
import cn.norvavio.work.echat.chatsetting.DiscussionRoomSettingAdapter;
import cn.norvavio.work.echat.message2.StarFilterManager;
import cn.norvavio.work.echat.message2.SelectedUsers;
import cn.norvavio.work.echat.message2.StarMessageStore;
import cn.norvavio.work.echat.holder.Flags;
import cn.norvavio.work.echat.message.groupmessage.GroupBaseMessage;
import cn.norvavio.work.echat.message.groupmessage.UserLeaveGroupMessage;
import cn.norvavio.work.echat.widgets.EchatToolbar;
import cn.norvavio.work.impub.IMManager;
import cn.norvavio.work.impub.network.bean.Chatroom;
import cn.norvavio.work.impub.network.bean.ChatroomUser;
import cn.norvavio.work.impub.network.request.StringListHolder;
import cn.norvavio.work.impub.network.requests.ChatroomStarListRequest;
import cn.norvavio.work.impub.network.requests.UpdateChatroomStarRequest;
import cn.norvavio.work.impub.network.requests.members.ChatRoomUserUtil;
import cn.norvavio.work.impub.network.requests.members.GroupMemberLoader;
import cn.norvavio.work.impub.team.bean.TeamBean;
import cn.norvavio.work.impub.utils.ChatroomUtils;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;
import cn.norvavio.work.yunsdk.model.group.GetGroupByContactRequest;
import cn.norvavio.work.yunsdk.model.group.GetGroupByContactResult;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.GroupNotificationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class EChatroomSettingActivity extends BaseActivity implements ChatSettingListener {

  /**
   * Log tag for the activity-start catch blocks and for updateTeamData's debug line.
   */
  private static String TAG = "EChatroomSettingActivity";
  //传入的
  private String chatId;

  /**
   * Starts as the parcel passed under CHAT_ROOM_INFO, which may be null. It is replaced by
   * bindTeamBean whenever team info arrives, and onResume puts an empty Chatroom here if it is
   * still null. Most listener methods dereference it without a check.
   */
  private Chatroom chatroom;
  /**
   * Display slice of the members: loadChatroomUsers refills it with at most maxDisplayUsers
   * entries, and onDiscussionUpgraded hands it to the new adapter.
   */
  private ArrayList<UserInfo> users = new ArrayList<>();
  /**
   * Caps both the member page requested from the server and the users list. It is also the size
   * above which openUserPicker and openMemberList pass a rebuilt Chatroom copy instead of the live
   * one.
   */
  private int maxDisplayUsers = 20;

  private EchatToolbar toolbar;
  /**
   * Created once by initAdapter and replaced only in onDiscussionUpgraded. The span lookup reads
   * this field on every call, so it follows the swap.
   */
  private ChatSettingView settingAdapter;

  //添加一个status，记录当前是讨论组状态，还是聊天室状态
  private volatile boolean isDiscussion = false;

  //群成员ids
  private List<String> memberIds = new ArrayList<>();
  private boolean isEditable = true;

  /**
   * Latest TeamBean from loadChatroomInfo, updateTeamData or onDiscussionUpgraded, and null until
   * the first of these succeeds. Every update request starts from a ServerGroup converted from it.
   */
  private TeamBean teamBean;

  /**
   * Starred member ids fetched in openMemberPicker before the picker opens with request code 11.
   * onActivityResult diffs the picker result against it and replaces it after a successful update.
   */
  private ArrayList<String> checkedUserIds;

  /**
   * 添加编辑群名称的对话框
   */
  private void showEditNameDialog() {
    // Name editor: prefills the current subject and keeps Save disabled until an edit makes the
    // text pass the width check.
    final EditText editText = new EditText(this);
    editText.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));

    // The subject is prefilled only when ChatroomUtils.needsSubjectPrefix returns false for the
    // chatroom; otherwise the field starts empty.
    String beforeName = "";
    if (chatroom != null && !ChatroomUtils.needsSubjectPrefix(chatroom)) {
      beforeName = chatroom.getSubject().trim();
    }

    editText.setText(beforeName);
    // Selects the whole prefill so that typing replaces it. With an empty prefill this is the
    // range 0 to 0.
    editText.setSelection(0, beforeName.length());

    final CustomDialog dialog = new CustomDialog(this);
    Window window = dialog.getWindow();
    // Resize mode lets the dialog shrink above the soft keyboard instead of being covered by it.
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    dialog.setPositiveButton(R.string.public_save, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        String groupName = editText.getText().toString().trim();

        // A name that is empty after trimming sends nothing and shows a toast, picking discussion
        // or chat room wording by isDiscussion.
        if (TextUtils.isEmpty(groupName)) {

          if (EChatroomSettingActivity.this.isDiscussion) {
            ToastUtil.showToastRes(BaseApplication.getInstance(), R.string.echat_discussion_create_noname);
          } else {
            ToastUtil.showToastRes(BaseApplication.getInstance(), R.string.echat_chatroom_create_noname);
          }

        } else if (teamBean != null) {
          // When teamBean is still null the click does nothing. Otherwise the current team is
          // converted, only its name is overwritten, and the result is sent with operation code
          // 10. A success toast appears only for a successful result; errors are ignored.
          ServerGroup serverGroup = AddressBookConverter.fromTeamBeanToServerGroup(teamBean);
          serverGroup.setName(groupName);

          TeamInfoData.getInstance().updateTeamGroup(10, serverGroup, teamBean,
              new ApiCallback<ResultBase>() {
                @Override
                public void onSuccess(ResultBase result) {

                  if (result != null && result.isSuccess()) {
                    ToastUtil.showToastResWithDuration(EChatroomSettingActivity.this, R.string.echat_operate_success, Toast.LENGTH_SHORT);
                  }

                }

                @Override
                public void onError(String err) {
                }
              });
        }

      }
    });
    dialog.setNegativeButton(R.string.public_cancel, null);
    // Save starts disabled and only the TextWatcher below can enable it, so the user must change
    // the text at least once before saving.
    dialog.setPositiveEnabled(false);
    if (isDiscussion) {
      dialog.setTitleText(getResources().getString(R.string.echat_motify_discussion_name));
    } else {
      dialog.setTitleText(getResources().getString(R.string.echat_motify_chat_name));
    }

    dialog.setCustomContent(editText);
    dialog.show();

    // Filters are attached after show(). The name filters toast on emoji, forbidden characters or
    // overflow instead of accepting them.
    editText.setFilters(nameFilters);
    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Each edit re-evaluates TextWidthUtil.isValidLength, so a name that becomes invalid
        // disables Save again.
        boolean isValid = TextWidthUtil.isValidLength(s.toString());
        dialog.setPositiveEnabled(isValid);
      }
    });
  }

  /**
   * 添加编辑群描述的对话框
   */
  private void showEditDescriptionDialog() {
    // Admin description editor: the header shows the signed-in user's avatar and nickname from
    // SessionHolder above an editable field prefilled with the current description.
    LayoutInflater inflater = getLayoutInflater();
    View view = inflater.inflate(R.layout.echat_reset_chatroom_description_layout, null);
    ImageView myPortrait = (ImageView) view.findViewById(R.id.my_portrait);
    TextView myName = (TextView) view.findViewById(R.id.my_name);

    final EditText editText = (EditText) view.findViewById(R.id.show_edit_description);

    String description = "";
    if (chatroom != null) {
      description = chatroom.getDescription();
    }

    // A null description becomes an empty string, so setText and setSelection(length) never see
    // null. The cursor ends up after the last character.
    description = description == null ? "" : description;
    //回填上次的描述
    editText.setText(description);
    editText.setSelection(description.length());

    String myNick = SessionHolder.getNickname();
    String cloudUrl = SessionHolder.getSession().userInfo.pic;
    // The loader is given the session avatar URL, the nickname and a placeholder drawable for the
    // portrait view.
    RequestLoader2.getInstance().getImageLoader().load(cloudUrl, myNick, myPortrait, R.drawable.contacts_public_user_default_loading_ic);
    myName.setText(myNick);

    final CustomDialog dialog = new CustomDialog(this);
    dialog.setPositiveButton(R.string.public_save, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        String description = editText.getText().toString();

        // The notice is sent untrimmed with operation code 9, while teamBean is read as it is at
        // click time.
        ServerGroup serverGroup = AddressBookConverter.fromTeamBeanToServerGroup(teamBean);
        serverGroup.setNotice(description);

        TeamInfoData.getInstance().updateTeamGroup(9, serverGroup, teamBean,
            new ApiCallback<ResultBase>() {
              @Override
              public void onSuccess(ResultBase result) {
                if (result != null && result.isSuccess()) {
                  ToastUtil.showToastResWithDuration(EChatroomSettingActivity.this, R.string.echat_operate_success, Toast.LENGTH_SHORT);
                }
              }

              @Override
              public void onError(String err) {

              }
            });

        // The tracking event fires on every Save click, before the request result is known.
        EventTracker.track(new String[]{"contacts_myteam_announce"}); //公告提交 点击事件

      }
    });
    dialog.setNegativeButton(R.string.public_cancel, null);
    // As in the name dialog, Save stays off until the watcher sees a change.
    dialog.setPositiveEnabled(false);
    dialog.setTitleText(getResources().getString(R.string.echat_motify_chat_description));

    dialog.setCustomContent(view);
    dialog.show();

    editText.setFilters(descriptionFilters);
    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Only non-blank text enables Save, so clearing the description or leaving only spaces
        // cannot be submitted.
        String trim = s.toString().trim();
        boolean isValid = !TextUtils.isEmpty(trim);
        dialog.setPositiveEnabled(isValid);
      }
    });
  }

  /**
   * Ignores a null bean. Otherwise it replaces chatroom with a new Chatroom built from the bean,
   * lets initAdapter choose the adapter type on its first call only, and pushes the new chatroom
   * to the adapter. User ids and admins set by loadChatroomUsers are not copied over.
   */
  private void bindTeamBean(TeamBean teamBean) {
    if (teamBean != null) {
      chatroom = new Chatroom(teamBean);
      initAdapter(teamBean.isSupportedType());
      settingAdapter.setChatroom(chatroom);
    }
  }

  /**
   * 选择user
   */
  private void openUserPicker(ArrayList<UserInfo> users) {
    // Opens EChatUsersActivity in mode 2 with the given users, non-editable, with the owner's id
    // in the disabled set.
    Boolean editable = false;
    HashSet<String> disableContact = new HashSet<>();
    disableContact.add(chatroom.getOwner());

    Chatroom chatroom = this.chatroom;
    // Above maxDisplayUsers, a copy of chatroom is passed with null as its third constructor
    // argument, while the other fields come from the getters. The subject is passed in two
    // positions.
    if (memberIds.size() > maxDisplayUsers) {
      chatroom = new Chatroom(this.chatroom.getDescription(), this.chatroom.getAdmin(), null,
          this.chatroom.getMemberInviteEnabled(), this.chatroom.getMemberExitEnabled(),
          this.chatroom.getId(), this.chatroom.getType(), this.chatroom.getSubject(),
          this.chatroom.getAvatar(), this.chatroom.getSubject(), this.chatroom.getMarked(),
          this.chatroom.getUserCount(), this.chatroom.getMemberType(), this.chatroom.getMyRole());
    }

    Intent intent = EChatUsersActivity.createIntent(chatId, chatroom, 2, users, editable, disableContact, null);
    intent.setClass(this, EChatUsersActivity.class);
    startActivity(intent);
  }

  /**
   * 启动通讯录
   */
  private void launchContactPicker(List<String> memberIds) {
    // Starts the address book selector with request code 300, which onActivityResult handles. The
    // current member ids travel through SelectionHolder, not through the intent.
    boolean needSystemBook = false;
    try {
      SelectionHolder.setItems(memberIds);
      Intent intent = AddressBookIntents.selectIntent(needSystemBook);

      intent.putExtra("group_id", chatId);
      intent.putExtra("need_load_userIds", true);

      startActivityForResult(intent, 300);
    } catch (Exception e) {
      // If building or starting the intent throws, the stored ids are cleared so they don't linger
      // for a later selector.
      SelectionHolder.clearItems();
      e.printStackTrace();
    }
  }

  /**
   * 加载chatroom用户
   */
  private void loadChatroomUsers(final boolean needsSubjectPrefix, int limit) {

    // Requests members from offset 0 up to limit. On success it rebuilds users, the chatroom's id
    // and admin arrays, and the adapter's data. Failures and thrown exceptions are only logged or
    // ignored.
    GroupMemberData.getInstance().loadGroupMembers(chatId, 0, limit, new ApiCallback<ChatroomUserListResult>() {
      @Override
      public void onSuccess(ChatroomUserListResult r) {
        try {
          if (r != null && r.getChatroomUsers() != null && r.isSuccess()) {
            List<ChatroomUser> chatroomUserList = r.getChatroomUsers();
            // users is cleared only after a successful, non-null response, so a failed load keeps
            // the previous list on screen.
            users.clear();
            int size = chatroomUserList.size();
            String[] ids = null;
            List<String> admins = new ArrayList<>();

            String chatroomName = SessionHolder.getSession().userInfo.nickname;

            boolean nameDuplicated = false;
            if (!needsSubjectPrefix) {
              nameDuplicated = true;
            }

            // ids stays null for an empty member list; the arrays on chatroom are then left
            // unchanged.
            if (size > 0) {
              ids = new String[size];
            }

            for (int i = 0; i < size; i++) {
              ChatroomUser chatroomUser = chatroomUserList.get(i);
              String id = chatroomUser.getUserId();
              ids[i] = id;

              // Admins are ordered by role: role 1 is inserted at the front and role 2 appended.
              // For members a (2), b (1), c (2), the admins array becomes [b, a, c].
              int teamRole = chatroomUser.getTeamRole();
              if (teamRole == 1) {
                admins.add(0, id);
              } else if (teamRole == 2) {
                admins.add(id);
              }

              // Every member's id goes into ids, but only the first maxDisplayUsers members become
              // UserInfo entries. With 35 members and a cap of 20, ids has 35 entries and users
              // has 20.
              if (users.size() < maxDisplayUsers) {
                String realName = chatroomUser.getRealName();
                String avatar = chatroomUser.getAvatar();
                String nickName = chatroomUser.getNickName();
                int memberType = chatroomUser.getMemberType();

                UserInfo us = new UserInfo();
                us.setPortrait(avatar);
                us.setName(realName);
                us.setContactId(id);
                us.setTeamRole(teamRole);
                us.setNickname(nickName);
                us.setMemberType(memberType);
                users.add(us);
              }
              String currentUserId = SessionHolder.getUserId();
              Log.i("tobias", "currentUserId:" + currentUserId);
              // 只用非自己的用户拼接群名
              if (!chatroomUser.getUserId().equals(currentUserId)) {
                if (!nameDuplicated && needsSubjectPrefix) {
                  Pair<Boolean, String> pair = ChatroomUtils.buildChatroomName(chatroomName, chatroomUser.getRealName());
                  nameDuplicated = (boolean) pair.first;
                  chatroomName = pair.second;
                }
              }
            }

            // The ids and admins arrays are written only when at least one member came back, then
            // the updated chatroom is pushed to the adapter.
            if (ids != null) {
              chatroom.setUserIds(ids);
              String[] mAdmins = new String[admins.size()];
              chatroom.setAdmins(admins.toArray(mAdmins));
              settingAdapter.setChatroom(chatroom);
            }
            if (!users.isEmpty() && users.size() == chatroom.getUserIds().length) {

            }
            // The adapter receives the list even when empty, which clears the member cells.
            settingAdapter.setUsers(users);
          }
        } catch (Exception e) {
          // Any exception in the success path, including from the adapter, is caught and logged
          // here, so the rest of the update is skipped silently.
          Log.e("tobias",
              "loadChatroomUsers:" + e.getMessage().toString());

        }
      }

      @Override
      public void onError(String err) {
      }
    });
  }

  /**
   * True only for a UserLeaveGroupMessage whose user id list contains the signed-in user. Other
   * message types and a null id list give false.
   */
  private boolean isUserKicked(GroupBaseMessage message) {
    if (message instanceof UserLeaveGroupMessage) {
      int[] ids = ((UserLeaveGroupMessage) message).getUser_ids();

      // The session user id is compared as an int, so Integer.valueOf throws NumberFormatException
      // if it is not numeric.
      int rongId = Integer.valueOf(SessionHolder.getUserId());

      if (ids != null) {
        for (int rids : ids) {
          if (rids == rongId) {
            return true;
          }
        }
      }

      return false;
    }

    return false;
  }

  /**
   * Posts RefreshGroupEvent carrying the team id on RongContext's event bus, which is a different
   * bus from the EventBus.getDefault() this activity subscribes to.
   */
  private void postRefreshGroupEvent(TeamBean teamBean) {
    Event.RefreshGroupEvent groupEvent = new Event.RefreshGroupEvent(teamBean.getId());
    RongContext.getInstance().getEventBus().post(groupEvent);
  }

  /**
   * Runs its body only while no adapter exists, so later team loads cannot switch between the
   * discussion and chat room layouts. onDiscussionUpgraded swaps the adapter itself instead.
   */
  private void initAdapter(boolean isDiscussion) {
    if (settingAdapter == null) {
      this.isDiscussion = isDiscussion;
      String title = "";
      if (isDiscussion) {
        title = getResources().getString(R.string.chat_discussion_setting_title);
        settingAdapter = new DiscussionRoomSettingAdapter(null, null);
      } else {
        title = getResources().getString(R.string.chat_setting_title);
        settingAdapter = new ChatRoomSettingAdapter(null, null);
      }

      // The action bar title matches the chosen adapter type, and resetActionBarTitle restores the
      // chat room title after an upgrade.
      getSupportActionBar().setTitle(title);

      settingAdapter.setListener(this);
      RecyclerView detailView = (RecyclerView) findViewById(R.id.detail_view);

      detailView.setHasFixedSize(true);

      final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 6);
      // Section rows and editable positions take a span of getSpanCount(); all other cells take one of the
      // six columns, so member cells sit six to a row.
      gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          if (settingAdapter.isSectionPosition(position) || settingAdapter.canEditPosition(position)) {
            return gridLayoutManager.getSpanCount();
          }
          return 1;
        }
      });

      detailView.setLayoutManager(gridLayoutManager);
      detailView.setAdapter((RecyclerView.Adapter) settingAdapter);
      detailView.setItemAnimator(new DefaultItemAnimator());
    }
  }

  /**
   * Always loads the first maxDisplayUsers members; the boolean is passed straight on as
   * loadChatroomUsers' first argument.
   */
  private void loadMembers(boolean nameDuplicated) {
    loadChatroomUsers(nameDuplicated, maxDisplayUsers);
  }

  /**
   * 展示退出对话框
   */
  private void showExitDialog(boolean isAdmin) {
    // Exit confirmation: discussions get one message, while chat rooms pick the admin or user
    // wording from isAdmin.
    final CustomDialog dialog = new CustomDialog(this);
    if (isDiscussion) {
      dialog.setTitle(R.string.exit_discussion);
      dialog.setMessage(R.string.exit_discussion_for_user);

    } else {
      dialog.setTitle(R.string.exit_chatroom);

      dialog.setMessage(isAdmin ? R.string.exit_chatroom_for_admin
          : R.string.exit_chatroom_for_user);
    }
    dialog.setNegativeButton(R.string.public_cancel, null);
    dialog.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        String id = SessionHolder.getUserId();
        String nickName = SessionHolder.getSession().userInfo.nickname;

        // The signed-in owner sends updateTeamGroup with operation code 5. Anyone else sends
        // updateMemberRole with operation code 10 and their own id parsed as a long.
        if (id.equals(chatroom.getOwner())) {
          ServerGroup serverGroup = AddressBookConverter.fromTeamBeanToServerGroup(teamBean);
          TeamInfoData.getInstance().updateTeamGroup(5, serverGroup, teamBean,
              new ApiCallback<ResultBase>() {
                @Override
                public void onSuccess(ResultBase result) {

                  if (result != null && result.isSuccess()) {
                    ToastUtil.showToastResWithDuration(EChatroomSettingActivity.this, R.string.echat_operate_success, Toast.LENGTH_SHORT);
                  }

                }

                @Override
                public void onError(String err) {
                }
              });

        } else {
          // Long.parseLong throws on a non-numeric session id, and the empty ApiCallback means the
          // outcome is not reported.
          GroupMemberData.getInstance().updateMemberRole(10, chatId, Long.parseLong(id), new ApiCallback<ResultBase>());
        }

      }
    });
    dialog.show();
  }

  /**
   * Admins get the editable description dialog. Everyone else gets a read-only view of the same
   * layout with only a Close button.
   */
  private void showDescriptionView(boolean isAdmin) {
    if (isAdmin) {
      showEditDescriptionDialog();
    } else {
      LayoutInflater inflater = getLayoutInflater();
      View view = inflater.inflate(R.layout.echat_reset_chatroom_description_layout, null);

      ImageView myPortrait = (ImageView) view.findViewById(R.id.my_portrait);
      TextView myName = (TextView) view.findViewById(R.id.my_name);
      View line = view.findViewById(R.id.divier);

      // Portrait, name and divider are hidden because the read-only view shows only the text.
      myPortrait.setVisibility(View.GONE);
      myName.setVisibility(View.GONE);
      line.setVisibility(View.GONE);

      final EditText editText = (EditText) view.findViewById(R.id.show_edit_description);

      String description = "";
      if (chatroom != null) {
        description = chatroom.getDescription();
      }

      //回填上次的描述
      editText.setText(description == null ? "" : description);
      // Removing the key listener stops typing while still displaying the text.
      editText.setKeyListener(null);
      editText.setFilters(descriptionFilters);

      final CustomDialog dialog = new CustomDialog(this);
      dialog.setPositiveButton(R.string.public_close, null);

      dialog.setTitleText(getResources().getString(R.string.echat_chatroom_description));
      dialog.setCustomContent(view);
      dialog.show();
    }
  }

  /**
   * Name input filters built with a width limit of 40 + 2 = 42. Each callback shows a toast for
   * the rejected input kind.
   */
  private InputFilter[] nameFilters = TextWidthUtil.createNameFilters(40 + 2, new TextWidthUtil.FilterCallback() {
    @Override
    public void onSpecialChar() {
      ToastUtil.showToastRes(getHostContext(), R.string.contact_not_support_input_emoji);
    }

    @Override
    public void onForbiddenChar() {
      ToastUtil.showToastRes(getHostContext(), R.string.contact_not_support_input_symbol);
    }

    @Override
    public void onOverflow() {
      ToastUtil.showToastRes(getHostContext(), R.string.contact_echat_reach_max_len);
    }
  });
  /**
   * Description filters: the first rejects forbidden characters with an emoji toast, and the
   * second caps text width at 120 * 5 = 600 with a length toast.
   */
  private InputFilter[] descriptionFilters = {
      EmojiFilterUtil.forbiddenCharFilter(new Runnable() {
        @Override
        public void run() {
          ToastUtil.showToastRes(getHostContext(), R.string.contact_not_support_input_emoji);
        }
      }),
      new TextWidthUtil.MaxWidthFilter(120 * 5, new Runnable() {
        @Override
        public void run() {
          ToastUtil.showToastRes(getHostContext(), R.string.contact_echat_description_reach_max_len);
        }
      }),
  };

  /**
   * 读取前界面传入的群id
   */
  private void readIntent() {
    // Must run before any request, because every loader and update below keys on chatId.
    Intent startIntent = this.getIntent();
    this.chatId = startIntent.getStringExtra("CHAT_ID");
    // The raw CHAT_ID extra is normalized through ContactIdCodec, so all later decodeId calls see
    // the same form.
    this.chatId = ContactIdCodec.normalizeId(this.chatId);

    // Tells the shared member loader which group to fetch, ahead of onAddClick starting it.
    GroupMemberLoader.getInstance().setGroupId(chatId);

    // May be null when the extra is absent; onResume then substitutes an empty Chatroom.
    this.chatroom = startIntent.getParcelableExtra("CHAT_ROOM_INFO");

    users.clear();
  }

  /**
   * The toolbar becomes the action bar, whose title initAdapter sets. Its debounced navigation
   * click finishes the activity.
   */
  private void initToolbar() {
    toolbar = (EchatToolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    toolbar.setNavigationOnClickListener(new DebouncedClickListener() {
      @Override
      protected void onDebouncedClick(View v) {
        finish();
      }
    });
  }

  /**
   * 一进群刷新群信息
   */
  private void loadChatroomInfo() {
    // Uses the cached team load. On success it stores teamBean and binds it. Errors are ignored,
    // leaving any previous state.
    TeamInfoData.getInstance().loadTeamInfoWithCache(chatId, new ApiCallback<TeamResult>() {
      @Override
      public void onSuccess(TeamResult result) {
        if (result != null && result.getTeam() != null) {
          teamBean = result.getTeam();
          bindTeamBean(result.getTeam());

          // Members are reloaded only when the result's flag is set, so a plain load of team info
          // does not refresh members.
          if (result.isFlag()) {
            LogHelper.logDebug(FliedDef.NORMAL, "loadChatroomUsers in loadChatroomInfo");
            reloadUsers();
          }
        }

      }

      @Override
      public void onError(String err) {
      }
    });
  }

  private void updateTeamData() {
    LogHelper.logDebug(FliedDef.NORMAL, "update updateTeamData");
    // Fetches team info through refreshTeamInfo, binds it and announces it through
    // postRefreshGroupEvent. Members are not reloaded here; callers that need that also call
    // loadMembers.
    TeamInfoData.getInstance().refreshTeamInfo(chatId, new ApiCallback<TeamResult>() {
      @Override
      public void onSuccess(TeamResult result) {

        if (result != null && result.getTeam() != null) {

          LogHelper.logDebug(FliedDef.TEAMUPDATE, TAG + ": updateTeamData has result");

          teamBean = result.getTeam();

          //回填当前的chatroom
          bindTeamBean(result.getTeam());
          postRefreshGroupEvent(result.getTeam());
        }

      }

      @Override
      public void onError(String err) {

      }
    });
  }

  /**
   * 刷新群成员
   */
  private void reloadUsers() {
    // Passes false as loadChatroomUsers' first argument.
    loadMembers(false);
  }

  /**
   * 升级到群
   * 弹窗升级
   */
  private CustomDialog upgradeDialog;

  /**
   * The upgrade dialog is built lazily once and reused. Cancel only dismisses; OK dismisses and
   * then calls upgradeToTeam.
   */
  private CustomDialog getUpgradeDialog() {
    if (upgradeDialog == null) {
      upgradeDialog = new CustomDialog(this);
      upgradeDialog.setTitleText(R.string.echat_discussion_upgrade_dialog_title);
      upgradeDialog.setMessage(R.string.echat_discussion_upgrade_dialog_tips);
      upgradeDialog.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          upgradeDialog.dismiss();
        }
      });
      upgradeDialog.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          upgradeDialog.dismiss();
          upgradeToTeam();
        }
      });
    }
    return upgradeDialog;
  }

  private void upgradeToTeam() {
    ServerGroup serverGroup = AddressBookConverter.fromTeamBeanToServerGroup(teamBean);
    // Sends operation code 7 with the current team. Only a successful result shows the toast and
    // rebuilds the screen through onDiscussionUpgraded.
    TeamInfoData.getInstance().updateTeamGroup(7, serverGroup, teamBean,
        new ApiCallback<ResultBase>() {
          @Override
          public void onSuccess(ResultBase result) {

            if (result != null && result.isSuccess()) {
              ToastUtil.showToastResWithDuration(EChatroomSettingActivity.this, R.string.echat_operate_success, Toast.LENGTH_SHORT);
              onDiscussionUpgraded();
            }

          }

          @Override
          public void onError(String err) {

          }
        });

    // Tracked on every upgrade attempt, before the request completes.
    EventTracker.track(new String[]{"contacts_groupchats_tobeteam"}); //升级到团队 点击事件
  }

  /**
   * 升级成功后重建视图
   */
  private void onDiscussionUpgraded() {
    // Also triggered by the UpGradeDiscussion group message. Because isDiscussion is cleared
    // below, the second of the two triggers finds it false and returns early, so the screen is
    // rebuilt once.
    LogHelper.logDebug(FliedDef.NORMAL, "onUngradeSuccess:mIsDiscussion:" + isDiscussion);
    //重新刷新视图模型
    TeamInfoData.getInstance().refreshTeamInfo(chatId, new ApiCallback<TeamResult>() {
      @Override
      public void onSuccess(TeamResult result) {
        if (result != null && result.getTeam() != null) {
          teamBean = result.getTeam();

          // teamBean is already updated, but the rebuild goes ahead only if the screen is still a
          // discussion and the new type is TYPE_3 or TYPE_2.
          if (!isDiscussion || !(teamBean.getType() == ChatTypes.TYPE_3 || teamBean.getType() == ChatTypes.TYPE_2)) {
            return;
          }

          isDiscussion = false;

          // A new chat room adapter replaces the discussion one and keeps the current users. The
          // span lookup reads the settingAdapter field, so its spans follow the new adapter.
          settingAdapter = new ChatRoomSettingAdapter(null, null);
          settingAdapter.setListener(EChatroomSettingActivity.this);
          settingAdapter.setUsers(users);
          RecyclerView detailView = (RecyclerView) findViewById(R.id.detail_view);
          detailView.setAdapter((RecyclerView.Adapter) settingAdapter);

          // reloadUsers, the file component update and the title reset all run before
          // bindTeamBean. bindTeamBean then finds an adapter and does not call initAdapter again.
          reloadUsers();
          updateFileContactType();
          resetActionBarTitle();

          //回填当前的chatroom
          bindTeamBean(result.getTeam());
          // Announces the refreshed team id, as updateTeamData does.
          postRefreshGroupEvent(result.getTeam());
        }
      }

      @Override
      public void onError(String err) {
      }
    });

  }

  /**
   * Restores the chat room title after an upgrade, because initAdapter won't run again to set it.
   */
  private void resetActionBarTitle() {
    //更改标题
    String title = getResources().getString(R.string.chat_setting_title);
    getSupportActionBar().setTitle(title);
  }

  private void updateFileContactType() {
    // Skipped for an empty chat id. Otherwise every entry under the my-groups root whose contact
    // id equals the decoded contact value gets contact type "3".
    if (!TextUtils.isEmpty(chatId)) {
      DecodedId decodeId = ContactIdCodec.decodeId(chatId);
      IFileComponent myGroupsRoot = ComponentRegistry.getInstance().getMyGroupsRoot();
      List<IFileComponent> datas = myGroupsRoot.getListFiles(null);
      for (IFileComponent data : datas) {
        // getContactid() is called on each entry, so an entry with a null contact id would throw
        // here.
        if (data.getContactid().equals(decodeId.contactValue)) {
          data.setContactType("3");
        }
      }
    }
  }

  private void showClearRecordsDialog() {
    CustomDialog customDialog = new CustomDialog(this);
    customDialog.setTitle(R.string.exit_chatroom);
    customDialog.setMessage(R.string.clean_chat_records);
    customDialog.setNegativeButton(R.string.public_cancel, null);
    customDialog.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Clears the GROUP conversation for chatId through RongIM. onSuccess casts its argument to
        // Boolean and forwards it, and the local star store for the chat is cleared only after
        // that success.
        RongIM.getInstance().clearMessages(Conversation.ConversationType.GROUP, chatId, new RongIMClient.ResultCallback() {
          public void onRecordsCleared(Boolean aBoolean) {
            StarMessageStore.getInstance().clearStars(chatId);
          }

          @Override
          public void onError(RongIMClient.ErrorCode e) {
            ToastUtil.showToastResWithDuration(getHostContext(), R.string.echat_delete_chat_records_error, Toast.LENGTH_SHORT);
          }

          @Override
          public void onSuccess(Object o) {
            onRecordsCleared((Boolean) o);
          }
        });
      }
    });

    customDialog.show();
  }

  @Override
  public void onAddClick() {
    // The listener is added before start() so the first batch cannot be missed. It removes itself
    // after launching the selector, so each tap opens the selector once.
    GroupMemberLoader.getInstance().addListener(memberListener);
    GroupMemberLoader.getInstance().start();
  }

  @Override
  public void onMuteChanged() {

  }

  @Override
  public void onLeaveGroup() {

  }

  @Override
  public void onReportClick() {

  }

  @Override
  public void onDescriptionEdit(boolean isAdmin) {
    showDescriptionView(isAdmin);
  }

  @Override
  public void setStarred(final boolean isStarred) {
    // Toggles the favorite state for the decoded contact value, which must parse as a long. On
    // success the adapter is told through setAdmin(isStarred), and a toast reports either outcome.
    DecodedId decodeId = ContactIdCodec.decodeId(chatroom.getId());
    AddressBookRepository.getInstance().getService().toggleFavorite(Long.parseLong(decodeId.contactValue),
        isStarred,
        new ApiCallback<StatusResult>() {
          @Override
          public void onSuccess(StatusResult result) {
            if (result.isSuccess()) {
              // A response with isSuccess() false leaves the adapter unchanged and shows the
              // matching error toast.
              settingAdapter.setAdmin(isStarred);
              ToastUtil.showToastRes(EChatroomSettingActivity.this, isStarred ? R.string.contact_add_star_success : R.string.contact_cancel_star_success);
            } else {
              ToastUtil.showToastRes(EChatroomSettingActivity.this, isStarred ? R.string.contact_add_star_error : R.string.contact_cancel_star_error);
            }
          }

          @Override
          public void onError(String err) {
            ToastUtil.showToastRes(EChatroomSettingActivity.this, isStarred ? R.string.contact_add_star_error : R.string.contact_cancel_star_error);
          }
        });
  }

  @SuppressLint("LongLogTag")
  @Override
  public void onRemoveClick() {
    try {
      // An admin or owner of a chat whose decoded contact type is 2 gets the members from
      // ChatRoomUserUtil, with arguments 0, 100 and the room's user count, before the picker
      // opens. Everyone else gets the adapter's capped list.
      if (chatroom.currentUserIsAdminOrOwner() && ContactIdCodec.decodeId(chatroom.getId()).contactType == 2) {
        ChatRoomUserUtil.loadChatRoomUsers(chatId, 0, 100, chatroom.getUserCount(), getRequestTag(), false,
            new ChatRoomUserUtil.UserListCallback() {
              @Override
              public void onFailure() {
              }

              @Override
              public void onSuccess(ArrayList<UserInfo> userInfos) {
                openUserPicker(userInfos);
              }
            }, true);
      } else {
        openUserPicker(settingAdapter.getUsers());
      }
    } catch (Exception ex) {
      Log.e(TAG, "start activity execption");
      ex.printStackTrace();
      // On a start failure the shared SelectedUsers state is cleared so it doesn't linger for a
      // later screen.
      SelectedUsers.clearUsers();
    }
  }

  @SuppressLint("LongLogTag")
  @Override
  public void openMemberList() {
    ArrayList<UserInfo> users = settingAdapter.getUsers();

    Chatroom chatroom = this.chatroom;
    // The same rebuilt copy as in openUserPicker, but triggered by the room's reported user count
    // instead of memberIds.
    if ((int) this.chatroom.getUserCount() > maxDisplayUsers) {
      chatroom = new Chatroom(this.chatroom.getDescription(), this.chatroom.getAdmin(), null,
          this.chatroom.getMemberInviteEnabled(), this.chatroom.getMemberExitEnabled(),
          this.chatroom.getId(), this.chatroom.getType(), this.chatroom.getSubject(),
          this.chatroom.getAvatar(), this.chatroom.getSubject(), this.chatroom.getMarked(),
          this.chatroom.getUserCount(), this.chatroom.getMemberType(), this.chatroom.getMyRole());
    }

    try {
      // Mode 1 opens the plain member list with the adapter's users.
      Intent intent = EChatUsersActivity.createIntent(chatId, chatroom, 1, users);
      intent.setClass(this, EChatUsersActivity.class);
      startActivity(intent);
    } catch (Exception ex) {
      Log.e(TAG, "start activity execption");
      SelectedUsers.clearUsers();
    }
  }

  @SuppressLint("LongLogTag")
  @Override
  public void openMemberSelection() {
    Boolean editable = false;
    HashSet<String> disableContact = new HashSet<>();
    // The owner is placed in the disabled set for the mode 3 selection screen.
    disableContact.add(chatroom.getOwner());

    try {
      Intent intent = EChatUsersActivity.createIntent(chatId, chatroom, 3, settingAdapter.getUsers(), editable, disableContact);

      intent.setClass(this, EChatUsersActivity.class);
      startActivity(intent);
    } catch (Exception ex) {
      Log.e(TAG, "start activity execption");
      SelectedUsers.clearUsers();
    }
  }

  @Override
  public void onClearRecords() {
    showClearRecordsDialog();
  }

  @Override
  public void onCreateGroupClick() {
    getUpgradeDialog().show();
  }

  @Override
  public void onExitRequested(boolean isAdmin) {

    if (chatroom != null) {
      showExitDialog(isAdmin);
    }
  }

  @Override
  public void openChatRecords() {
    Intent intent = new Intent();
    intent.putExtra("chat_id", chatId);
    // conversationType is set to GROUP in onCreate before any click can reach here.
    intent.putExtra("conversation_type", conversationType.getName());
    intent.setClass(this, EChatRecordsActivity.class);
    startActivity(intent);
  }

  @Override
  public void openConversation() {
    // The subject falls back to an empty string when chatroom is null. The activity finishes after
    // the slide transition, so the conversation replaces this screen.
    IMManager.getInstance().getMessageCache().openStreamByFlag(this, chatId, chatroom != null ? chatroom.getSubject() : "", true);
    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    this.finish();
  }

  @Override
  public void openGroupFiles() {
    // The loading dialog is dismissed in both request callbacks.
    LoadingDialog.show(this);
    DecodedId decodedId = ContactIdCodec.decodeId(chatId);

    String contactType;
    TeamBean teamBean = TeamInfoData.getInstance().getCachedTeamForced(chatId);
    if (teamBean != null) {
      contactType = String.valueOf(teamBean.getType());
    } else {
      contactType = String.valueOf(decodedId.contactType);
    }

    String contactId = decodedId.contactValue;
    // A decoded id with an empty contact value returns before any request is sent. Otherwise the
    // value must parse as a long.
    if (TextUtils.isEmpty(contactId)) {
      return;
    }
    GetGroupByContactRequest request = new GetGroupByContactRequest(Long.parseLong(contactId));
    CloudClient.getApiClient().send(request, new RequestCallback<GetGroupByContactRequest, GetGroupByContactResult>() {

      @Override
      public void onError(GetGroupByContactRequest request, ClientException exception,
                          ServiceException serviceException) {
        LoadingDialog.dismiss(EChatroomSettingActivity.this);
        ToastUtil.showToastRes(EChatroomSettingActivity.this, R.string.public_network_connect_timeout);
      }

      @Override
      public void onSuccess(GetGroupByContactRequest request, GetGroupByContactResult result) {
        LoadingDialog.dismiss(EChatroomSettingActivity.this);
        // Only a group with a positive id opens the file browser. A null result or a missing group
        // shows the same timeout toast as a network error.
        if (result != null && result.getGroupInfo() != null && result.getGroupInfo().getId() > 0) {
          GroupInfo groupInfo = result.getGroupInfo();
          Intent intent = FileBrowserActivity.createIntent(EChatroomSettingActivity.this, groupInfo, 0);
          startActivity(intent);
        } else {
          Log.e("Conversation", "can not find group!");
          ToastUtil.showToastRes(EChatroomSettingActivity.this, R.string.public_network_connect_timeout);
        }
      }
    });
  }

  @Override
  public void openMemberPicker() {
    // Fetches the starred ids before opening the picker, so checkedUserIds is set by the time
    // request code 11 returns.
    ChatroomStarListRequest request = new ChatroomStarListRequest(chatId);
    request.addResultCallback(new IResponseCtrl.ResultCallback<StringListHolder>() {
      @Override
      public void onResult(StringListHolder holder) {
        // The picker opens when the star list request succeeds. With no starred members it opens
        // with nobody checked.
        if (holder.isOk()) {
          checkedUserIds = holder.hasData() ? holder.getValues() : new ArrayList<String>();
          settingAdapter.setSelectedIds(checkedUserIds);

          // Preselection covers only users in the adapter's list, so starred members beyond the
          // display cap are not shown as checked.
          ArrayList<UserInfo> checkedUsers = new ArrayList<>();
          for (UserInfo userInfo : settingAdapter.getUsers()) {
            if (checkedUserIds.contains(userInfo.getContactId())) {
              checkedUsers.add(userInfo);
            }
          }

          // Mode 4 opens the selection screen with the current users and the preselected starred
          // ones.
          Intent intent = EChatUsersActivity.createIntent(chatId, chatroom, 4,
              settingAdapter.getUsers(), false, null, checkedUsers);
          intent.setClass(EChatroomSettingActivity.this, EChatUsersActivity.class);
          startActivityForResult(intent, 11);
        }
      }
    });
    RequestLoader2.getInstance().addRequest(request);
  }

  /**
   * One-shot bridge from GroupMemberLoader to the address book selector, registered by onAddClick.
   */
  private final GroupMemberLoader.MemberListener memberListener = new GroupMemberLoader.MemberListener() {
    @Override
    public void onLoadFinished() {
      LogHelper.logDebug(FliedDef.NORMAL, "getuserids onFirst finish");
    }

    @Override
    public void onMembersLoaded(List<String> ids) {
      LogHelper.logDebug(FliedDef.NORMAL, "getuserids onfirst update:" + ids.size());
      // The loaded ids become the selection passed to the selector, and the listener is detached
      // right after so later loads do not open it again.
      launchContactPicker(ids);
      GroupMemberLoader.getInstance().removeListener(memberListener);
    }
  };

  @Override
  public void pickAvatar() {
    Intent intent = new Intent();
    intent.setClass(this, AvatarPickerActivity.class);
    intent.putExtra("avatar", chatroom.getAvatar());
    startActivityForResult(intent, 3);
  }

  @Override
  public void editName() {
    showEditNameDialog();
  }

  @Override
  protected String getRequestTag() {
    // The identity hash as a string, used in onRemoveClick to tag member requests.
    return "" + hashCode();
  }

  @Override
  protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled results and results without data are dropped for every request code.
    if (resultCode == RESULT_CANCELED || data == null) {
      return;
    }

    if (requestCode == 300) {
      // The map keys are the selected contact ids. An empty or missing map sends nothing.
      HashMap<String, UserInfo> selectedUsers = (HashMap<String, UserInfo>) data.getSerializableExtra("select_ids");

      if (selectedUsers != null && selectedUsers.size() > 0) {
        String[] selectedIds = new String[selectedUsers.size()];
        selectedUsers.keySet().toArray(selectedIds);

        //对id做一下转换
        long[] ids = AddressBookConverter.parseIds(selectedIds);

        // The selected ids are converted to longs and sent with operation code 9. On success the
        // first page of members is reloaded.
        GroupMemberData.getInstance().updateMembers(9, chatId, ids, new ApiCallback<ResultBase>() {
          @Override
          public void onSuccess(ResultBase result) {

            if (result != null && result.isSuccess()) {
              LogHelper.logDebug(FliedDef.NORMAL, "onActivityResult loadChatroomUsers");
              loadMembers(ChatroomUtils.needsSubjectPrefix(chatroom));
            }
          }

          @Override
          public void onError(String err) {

          }
        });

      }

    } else if (requestCode == 3) {
      // An empty avatar is ignored. Otherwise the ServerGroup id is set from the decoded chat id
      // before operation code 8 is sent.
      String avatar = data.getStringExtra("avatar");
      if (!TextUtils.isEmpty(avatar)) {
        ServerGroup serverGroup = AddressBookConverter.fromTeamBeanToServerGroup(teamBean);
        serverGroup.setAvatar(avatar);
        serverGroup.setId(Long.parseLong(ContactIdCodec.decodeId(chatId).contactValue));


        TeamInfoData.getInstance().updateTeamGroup(8, serverGroup, teamBean,
            new ApiCallback<ResultBase>() {
              @Override
              public void onSuccess(ResultBase result) {

                if (result != null && result.isSuccess()) {
                  ToastUtil.showToastResWithDuration(EChatroomSettingActivity.this, R.string.echat_operate_success, Toast.LENGTH_SHORT);
                }

              }

              @Override
              public void onError(String err) {

              }
            });
      }
    } else if (requestCode == 11) {
      // Returns the full set of users the picker left checked, not just the changes.
      ArrayList<UserInfo> selectedUsers = data.getParcelableArrayListExtra("checkedUsers");

      if (selectedUsers != null) {
        ArrayList<String> toAdd = new ArrayList<>();
        ArrayList<String> toRemove = new ArrayList<>();
        ArrayList<String> allChosenUserIds = new ArrayList<>();

        //加星的用户id列表
        for (UserInfo userInfo : selectedUsers) {
          String contactId = userInfo.getContactId();
          // Builds the difference from the previous stars. With previous [a, b] and returned [b,
          // c]: toAdd is [c], toRemove is [a], and the new full set is [b, c].
          if (!checkedUserIds.contains(contactId)) {
            toAdd.add(contactId);
          }
          allChosenUserIds.add(contactId);
        }
        //移除加星的用户id列表
        for (String checked : checkedUserIds) {
          if (!allChosenUserIds.contains(checked)) {
            toRemove.add(checked);
          }
        }

        // An unchanged selection sends no request.
        if (toAdd.size() == 0 && toRemove.size() == 0) {
          return;
        }

        //开始update
        final UpdateChatroomStarRequest request = new UpdateChatroomStarRequest(chatId, toAdd, toRemove);

        // The new set is captured as done and applied only after a successful update, so
        // checkedUserIds still reflects the server on failure.
        final ArrayList<String> done = allChosenUserIds;

        request.addResultCallback(new IResponseCtrl.ResultCallback<NormalResult>() {
          @Override
          public void onResult(NormalResult result) {
            if (result.isOk()) {
              checkedUserIds = done;
              settingAdapter.setSelectedIds(checkedUserIds);

              // With the star filter on and at least one star, Flags carries the enabled state.
              // With no stars left, Flags(false) is posted. Otherwise, with the filter off and
              // some stars, nothing is posted.
              if (StarFilterManager.getInstance().isEnabled() &&
                  checkedUserIds.size() > 0) {
                RongContext.getInstance().getEventBus().post(new Flags(StarFilterManager.getInstance().isEnabled()));
              } else if (checkedUserIds.size() == 0) {
                RongContext.getInstance().getEventBus().post(new Flags(false));
              }
            }
          }
        });
        RequestLoader2.getInstance().addRequest(request);
      }
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.echat_chatroom_setting_layout);
    // readIntent must precede onResume's loads because they key on chatId.
    readIntent();
    initToolbar();

    // Set here and read by openChatRecords.
    conversationType = Conversation.ConversationType.GROUP;
    // the group operation messages that the chat module's receiver posts (onEventMainThread)
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onDestroy() {
    // Unregistering before super.onDestroy stops group messages from reaching a destroyed
    // activity.
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  /**
   * 处理群操作消息
   */
  @NeededForReflection
  public void onEventMainThread(GroupBaseMessage message) {
    // Dispatches group operations: membership changes reload members and usually team info, while
    // name, description, avatar and rights changes refresh only team info. A switch on a null
    // operation string throws NullPointerException, and unlisted operations are ignored.
    String operation = message.getOperation();
    switch (operation) {
      case "UpdateGroupMember":
        loadMembers(ChatroomUtils.needsSubjectPrefix(chatroom));
        updateTeamData();
        break;
      case "EnterGroup":
        loadMembers(ChatroomUtils.needsSubjectPrefix(chatroom));
        updateTeamData();
        break;
      case "QuitGroup":
        loadMembers(ChatroomUtils.needsSubjectPrefix(chatroom));
        break;
      case "TransGroupRright":
        updateTeamData();
        break;
      case "KickedGroup":  //被踢退群
        // When the signed-in user is among the kicked ids nothing is refreshed; only kicks of
        // other users trigger reloads.
        if (!isUserKicked(message)) {
          updateTeamData();
          loadMembers(ChatroomUtils.needsSubjectPrefix(chatroom));
        }
        break;
      case "ModifyGroupName":
        updateTeamData();
        break;
      case "ModifyGroupDescription":
        updateTeamData();
        break;
      case "UpGradeDiscussion":  //讨论组升级
        // Runs the same rebuild as a local upgrade; its isDiscussion check keeps a repeat from
        // rebuilding twice.
        onDiscussionUpgraded();
        break;
      case "ModifyGroupAvatar":  //群设置更新了群头像
        updateTeamData();
        break;
    }
  }

  @NeededForReflection
  public void onEventMainThread(GroupNotificationMessage message) {
    LogHelper.logDebug(FliedDef.NORMAL, "GroupNotificationMessage:" + message.getOperation());
    // For this message type only QuitGroup, TransGroupRright, ModifyGroupName and
    // ModifyGroupDescription refresh team info; the other listed cases do nothing.
    switch (message.getOperation()) {
      case "EnterGroup":
        break;
      case "QuitGroup":
        updateTeamData();
        break;
      case "TransGroupRright":
        updateTeamData();
        break;
      case "KickedGroup":
        break;
      case "ModifyGroupName":
        updateTeamData();
        break;
      case "ModifyGroupDescription":
        updateTeamData();
        break;
      case "UpGradeDiscussion":
        break;
      case "ModifyGroupAvatar":
        break;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Each resume resets the shared member loader before team info loads again.
    GroupMemberLoader.getInstance().reset();

    // A placeholder keeps listener methods and member loads from seeing a null chatroom until
    // bindTeamBean replaces it.
    if (chatroom == null) {
      chatroom = new Chatroom();
    }
    // Team info is reloaded on every resume, including returns from pickers, so edits made
    // elsewhere show up.
    loadChatroomInfo();
  }
}
