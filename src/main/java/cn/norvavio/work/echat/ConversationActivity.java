/*
 * Hosts one chat conversation, private or group, whose type and target id come from the launching
 * URI's last path segment and targetId query parameter. Lifecycle methods load the title and
 * member count (team info for groups, contact info for private chats), route audio, and start a
 * five-minute timer that refreshes the private peer's online status. Results arrive through
 * request callbacks and through event-bus handlers registered in onCreate and unregistered in
 * onDestroy. Those handlers update shared fields such as title, userCount, chatUserInfo and
 * conStatus before redrawing the toolbar. A starred-message banner above the list is rebuilt by
 * refreshRunnable when the star store changes or the activity resumes, and onActivityResult
 * completes mentions, forwards and chatroom creation started from this screen.
 */
package cn.norvavio.work.echat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvavio.cloud.CloudGroupManager;
import cn.norvavio.cloud.activity.FileBrowserActivity;
import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.DecodedId;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.TeamResult;
import cn.norvavio.work.base.contacts.addressbook.team.TeamInfoData;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.data.PubPreferences;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.material.LoadingDialog;
import cn.norvavio.work.base.stats.EventTracker;
import cn.norvavio.work.base.util.AvatarUtils;
import cn.norvavio.work.base.util.TypeCheckUtils;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.echat.chatsetting.NewEPrivateChatSettingActivity;
import cn.norvavio.work.echat.conversation.AudioRouter;
import cn.norvavio.work.echat.holder.Flags;
import cn.norvavio.work.echat.message.cloudfile.CloudFileMessage;
import cn.norvavio.work.echat.message.groupmessage.GroupBaseMessage;
import cn.norvavio.work.echat.message2.StarFilterManager;
import cn.norvavio.work.echat.message2.StarMessageStore;
import cn.norvavio.work.echat.message2.StarMessageStore.StarMessage;
import cn.norvavio.work.echat.model.ConversationStatus;
import cn.norvavio.work.echat.widgets.CustomConversationFragment;
import cn.norvavio.work.echat.widgets.CustomMessageListFragment;
import cn.norvavio.work.echat.widgets.EchatToolbarExt;
import cn.norvavio.work.echat.widgets.list.EChatMessageAdapter;
import cn.norvavio.work.echat.widgets.provider.input.EchatTextInputProvider;
import cn.norvavio.work.impub.IMManager;
import cn.norvavio.work.impub.chat.cache.UserInfoLoader;
import cn.norvavio.work.impub.chat.chatroom.ChatroomInfo2;
import cn.norvavio.work.impub.network.request.IdListHolder;
import cn.norvavio.work.impub.network.request.StringListHolder;
import cn.norvavio.work.impub.network.request.UserInfoListHolder;
import cn.norvavio.work.impub.network.requests.ChatroomStarListRequest;
import cn.norvavio.work.impub.network.requests.CheckOnlineRequest;
import cn.norvavio.work.impub.network.requests.GetIMUserInfoRequest;
import cn.norvavio.work.impub.team.bean.TeamBean;
import cn.norvavio.work.impub.team.message.TeamEvent;
import cn.norvavio.work.impub.utils.AccountIdUtils;
import cn.norvavio.work.impub.utils.ConversationPrefs;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;
import cn.norvavio.work.yunsdk.model.group.GetGroupByContactRequest;
import cn.norvavio.work.yunsdk.model.group.GetGroupByContactResult;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.cache.userinfo.RongUserInfoManager;
import io.rong.imkit.manager.AudioPlayManager;
import io.rong.imkit.mention.IMentionedInputListener;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.ConversationInfo;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.LinkTextView;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imkit.widget.provider.TextInputProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.BriefMessageInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConversationActivity extends BaseActivity {

    /**
     * Main-thread handler, created in onCreate, that defers star-banner refreshes and scrolls to a
     * later pass of the message loop; it holds the activity only weakly.
     */
    private Handler uiHandler;

    private TextView starMessageView = null;
    /**
     * Rebuilds the starred-message banner from the latest star for targetId and shifts the message
     * list down by the banner's height so the first row stays visible below it; nothing happens
     * until the message-list fragment is attached.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (chatFragment.getMessageListFragment().isAdded()) {
                ListView listView = (ListView) chatFragment.getMessageListFragment().getView().findViewById(R.id.rc_list);
                final StarMessage starMessage = StarMessageStore.getInstance().getLatestStar(targetId);
                if (starMessage != null) {
                    starMessageView.setVisibility(View.VISIBLE);
                    // The banner text and the sender id are both parsed out of the star's stored
                    // content string.
                    String text = StarMessageStore.extractMessageId(starMessage.content);
                    String userId = StarMessageStore.extractTargetId(starMessage.content);
                    UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(userId);
                    if (userInfo != null) {
                        // The banner reads "name: text"; if the sender has since been renamed, the
                        // old prefix is swapped for the cached name, e.g. "Ann: hi" becomes "Bea:
                        // hi". String.replace swaps every occurrence of that prefix, not only the
                        // leading one.
                        String curStarTitle = text.split(": ")[0];
                        if (!TextUtils.equals(curStarTitle, userInfo.getName())) {
                            text = text.replace(curStarTitle, userInfo.getName());
                        }
                    }
                    starMessageView.setText(text);
                    // The sender id stored as the tag lets the UserInfo event handler find this
                    // banner when that sender is renamed.
                    starMessageView.setTag(StarMessageStore.extractTargetId(starMessage.content));
                    starMessageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (starMessage != null) {
                                Message rcMessage = new Message();
                                // Only the numeric message id is filled in, and that is what the
                                // jump handler scrolls to; a non-numeric stored id makes parseInt
                                // throw NumberFormatException.
                                rcMessage.setMessageId(Integer.parseInt(starMessage.messageId));
                                RongContext.getInstance().getEventBus().post(new Event.JumpSpecialPositionEvent(rcMessage));
                            }
                        }
                    });
                    if (listView != null) {
                        // 未测量时使用默认高度
                        int starMess = 87;
                        // Example: a banner measured at 120 px pads the list top by 120; before
                        // its first layout the measured height is 0 and the 87 px fallback is
                        // used.
                        if (starMessageView.getMeasuredHeight() > 0) {
                            starMess = starMessageView.getMeasuredHeight();
                        }
                        listView.setPadding(listView.getPaddingLeft(), starMess, listView.getPaddingRight(), listView.getPaddingBottom());
                    }
                } else {
                    starMessageView.setVisibility(View.GONE);
                    if (listView != null) {
                        // With no star the top padding goes back to 0, so no blank gap is left
                        // where the banner was.
                        listView.setPadding(listView.getPaddingLeft(), 0, listView.getPaddingRight(), listView.getPaddingBottom());
                    }
                }
                // Runs on every refresh, including when there is no star, so bubbles highlighted
                // for an earlier star are reset to plain.
                highlightStarredMessages(listView, starMessage);

                chatFragment.getMessageListFragment().getAdapter().notifyDataSetChanged();
                // Disabling transcript mode keeps the list from scrolling to the bottom in
                // response to the data-set change just made.
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            }
        }
    };


    /**
     * Looked up from the layout by applyIntent; null until handleIntent runs in onCreate.
     */
    private CustomConversationFragment chatFragment = null;

    /**
     * Last known online state of the private peer plus when it was set; null means unknown and
     * makes the next refreshOnlineStatus query at once.
     */
    private ConversationStatus conStatus;

    /**
     * Drives the periodic online-status refresh; replaced by initStatusHandler each time the
     * status tasks start.
     */
    private Handler timerHandler;

    /**
     * Profile of the private-chat peer from loadContactInfo; passed to the private settings screen
     * and compared with UserInfo events to detect renames.
     */
    private cn.norvavio.work.base.contacts.common.beans.UserInfo chatUserInfo;

    /**
     * Conversation id from the intent's targetId query; event handlers compare incoming ids with
     * it so they act only on this chat.
     */
    private String targetId;

    private Message lastMessage = null;

    private String title;

    private EchatToolbarExt toolbar;

    /**
     * Group member count; -1 until a team result or Group event supplies one, which keeps
     * isOverUserLimit false for any configured maximum of -1 or more.
     */
    private int userCount = -1;

    /**
     * Set true in onResume and false in onPause; read only in a debug log.
     */
    private boolean resumed = false;

    /**
     * Turns forward results into toasts: what 0 means success, 1 means failure. The handler uses
     * the looper of the thread that constructs the activity, so the toasts run there whichever
     * thread the send callback uses.
     */
    private Handler sendResultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showToastResWithDuration(ConversationActivity.this, R.string.echat_transmit_success, Toast.LENGTH_SHORT);
                    break;
                case 1:

                    ToastUtil.showToastResWithDuration(ConversationActivity.this, R.string.echat_send_failure, Toast.LENGTH_SHORT);
                    break;
            }
            return false;
        }
    });

    /**
     * Rewrites an id whose decoded contact type is kind one into the "3_" form, e.g. a decoded
     * value 42 becomes "3_42"; other ids are left as they are.
     */
    private void normalizeTargetId() {
        DecodedId decodedId = ContactIdCodec.decodeId(targetId);
        if (TypeCheckUtils.isKindOne(decodedId.contactType)) {
            targetId = "3_" + decodedId.contactValue;
        }
    }

    private void handleIntent(Intent intent) {
        applyIntent(intent, false);
    }

    private void applyIntent(Intent intent, boolean initUri) {
        if (intent != null && intent.getData() != null) {
            // The last path segment names the type, e.g. ".../conversation/group" gives GROUP; a
            // name that is not an enum constant makes valueOf throw IllegalArgumentException.
            conversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.US));
            title = intent.getData().getQueryParameter("title");
            if (!TextUtils.isEmpty(title)) {
                getSupportActionBar().setTitle(title);
            }
            targetId = intent.getData().getQueryParameter("targetId");
            FragmentManager fragmentManager = getSupportFragmentManager();
            chatFragment = (CustomConversationFragment) fragmentManager.findFragmentById(R.id.fragment_conversation);
            if (initUri) {
                Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                        .appendPath("conversation").appendPath(conversationType.getName().toLowerCase())
                        .appendQueryParameter("targetId", targetId).build();
                chatFragment.setUri(uri);
            }
        }
    }

    /**
     * Walks only the visible rows, resetting each text bubble to its plain left or right drawable
     * by direction, then giving the row whose message id equals the star's id the star drawable.
     * Rows without a LinkTextView under android.R.id.text1 are skipped.
     */
    private void highlightStarredMessages(final ListView listView, final StarMessage message) {
        int begin = listView.getFirstVisiblePosition();
        if (listView.getLastVisiblePosition() <= (listView.getCount() - 1)) {
            for (int i = begin; i <= listView.getLastVisiblePosition(); i++) {
                UIMessage uiMessage = (UIMessage) listView.getItemAtPosition(i);
                if (uiMessage != null) {
                    // getChildAt counts from the first visible row, so position i maps to child i
                    // - begin; e.g. with rows 10 to 14 visible, position 12 is child 2.
                    View v = listView.getChildAt(i - begin);
                    if (v != null) {
                        LinkTextView textView = (LinkTextView) v.findViewById(android.R.id.text1);
                        if (textView != null) {
                            if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
                                textView.setBackgroundResource(R.drawable.rc_ic_bubble_right);
                            } else {
                                textView.setBackgroundResource(R.drawable.rc_ic_bubble_left);
                            }
                            // A null star leaves every visible bubble plain; ids are compared as
                            // strings, the UI message id being converted with String.valueOf.
                            if (message != null && message.messageId.equals(String.valueOf(uiMessage.getMessageId()))) {
                                if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
                                    textView.setBackgroundResource(R.drawable.echat_ic_bubble_rightstar);
                                } else {
                                    textView.setBackgroundResource(R.drawable.echat_ic_bubble_leftstar);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handler that reaches the activity only through a WeakReference, so queued messages don't
     * keep a destroyed activity reachable; messages are handled only while the reference still
     * resolves.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<ConversationActivity> activityRef;

        public ActivityHandler(ConversationActivity activity) {
            super();
            activityRef = new WeakReference<ConversationActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if (activityRef.get() != null) {
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Fetches the private peer's profile. On success the title becomes the name and the Rong user
     * cache gets the id, the nickname (or the name when the nickname is empty) and the avatar;
     * otherwise loadConversationTitle supplies a fallback title.
     */
    private void loadContactInfo(String contactId) {
        GetIMUserInfoRequest request = new GetIMUserInfoRequest(contactId);
        // The tag from getRequestTag groups this request under this activity instance.
        request.setTag(getRequestTag());
        request.addResultCallback(new IResponseCtrl.ResultCallback<UserInfoListHolder>() {
            @Override
            public void onResult(UserInfoListHolder holder) {
                if (holder.isOk() && holder.hasData()) {
                    final List<cn.norvavio.work.base.contacts.common.beans.UserInfo> list = holder.getUsers();
                    // Only the first user in the result is used, since the request carries one
                    // contact id.
                    chatUserInfo = list.get(0);
                    title = chatUserInfo.getName();
                    getSupportActionBar().setTitle(title);
                    String avatar = chatUserInfo.getPortrait();
                    String nickname = chatUserInfo.getNickname();
                    nickname = TextUtils.isEmpty(nickname) ? chatUserInfo.getName() : nickname;
                    UserInfo info = new UserInfo(chatUserInfo.getContactId(), nickname, avatar == null ? null : Uri.parse(avatar));
                    RongIM.getInstance().refreshUserInfoCache(info);
                } else {
                    loadConversationTitle();
                }
            }
        });
        RequestLoader2.getInstance().addRequest(request);
    }

    /**
     * Any change in the star store reposts the banner refresh through uiHandler so it runs on a
     * later main-loop pass.
     */
    @NeededForReflection
    public void onEventMainThread(StarMessageStore messageStore) {
        uiHandler.post(refreshRunnable);
    }

    /**
     * Forwards one content to one target: contact type 4 goes out as a private message, every
     * other type as a group message, and group targets that UserInfoLoader marks as large teams
     * are dropped with only a debug log. Nothing is sent when RongIM.getInstance() returns null.
     */
    private void sendForwardMessage(final String targetId, final MessageContent retransmissionContent) {
        if (RongIM.getInstance() != null) {
            Conversation.ConversationType type;
            final DecodedId decodedId = ContactIdCodec.decodeId(targetId);
            if (decodedId.contactType != 4) {
                type = Conversation.ConversationType.GROUP;
                if (isMaxUserCountReached(targetId)) {
                    LogHelper.logDebug(FliedDef.CONVERSATION, "normal msg reach max usercount");
                    return;
                }
            } else {
                type = Conversation.ConversationType.PRIVATE;
            }
            final Message message = Message.obtain(targetId, type, retransmissionContent);
            // Only cloud-file messages get custom push text, built from the sender's nickname, a
            // forward label and the file name; any other content passes null.
            String pushContent = null;
            if (retransmissionContent instanceof CloudFileMessage) {
                CloudFileMessage cloudFileMessage = (CloudFileMessage) retransmissionContent;
                String fileForward = getString(R.string.echat_cloudfilemessage_forward_file);
                pushContent = String.format(getString(R.string.echat_cloudfile_message_push_content), SessionStorage.getSession().userInfo.nickname, fileForward, cloudFileMessage.getFile().getFname());
            }
            RongIM.getInstance().sendMessage(message, pushContent, null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {

                }

                @Override
                public void onSuccess(Message message) {
                    // The cloud-file grant happens only after the send is confirmed, so a failed
                    // send grants nothing.
                    sendResultHandler.sendEmptyMessage(0);
                    forwardCloudFile(decodedId, retransmissionContent);
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    sendResultHandler.sendEmptyMessage(1);
                }
            });
        }
    }

    /**
     * Contact type 4, the same value sendForwardMessage routes as a private conversation.
     */
    private boolean isTeamType(DecodedId decodedId) {
        return decodedId.contactType == 4;
    }

    /**
     * Adds the recipient's decoded value to the cloud group of the forwarded file: addUsersToGroup
     * for type 4, addContactsToGroup otherwise. Non-file contents and files lacking a group or
     * file id are skipped, and any exception is printed and swallowed, leaving the already-sent
     * message in place.
     */
    private void forwardCloudFile(DecodedId decodedId, MessageContent retransmissionContent) {
        if (retransmissionContent instanceof CloudFileMessage) {
            CloudFileMessage cloudFileMessage = (CloudFileMessage) retransmissionContent;
            String groupId = cloudFileMessage.getFile().getGroupid();
            String fileId = cloudFileMessage.getFile().getFileid();
            try {
                if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(fileId)) {
                    String[] ids = new String[1];
                    ids[0] = decodedId.contactValue;
                    if (isTeamType(decodedId)) {
                        CloudGroupManager.getInstance().addUsersToGroup(groupId, fileId, ids);
                    } else {
                        CloudGroupManager.getInstance().addContactsToGroup(groupId, fileId, ids);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only on events naming this group chat: type 2 closes the screen, type 1 reloads team
     * info through the cache path.
     */
    @NeededForReflection
    public void onEventMainThread(TeamEvent event) {
        if (targetId.equals(event.getName()) && isGroupConversation()) {
            if (event.getType() == 2) {
                finish();
            } else if (event.getType() == 1) {
                // the event follows the team's storing in the cache (TeamCache.put): a refresh
                // from the server here would store it again, and so on without end
                loadTeamInfo(event.getName(), true);
            }
        }
    }

    /**
     * Only group chats get the team-file button; every other type hides it.
     */
    private void setupTeamToolbar(final TeamBean team) {
        if (conversationType == Conversation.ConversationType.GROUP) {
            setupTeamFileButton(team);
        } else {
            toolbar.getCSBtn().setVisibility(View.GONE);
        }
    }

    /**
     * Updates the max-user input hint from the current userCount. For non-group chats the hint is
     * first cleared and then set again from isOverUserLimit, so the later value is the one that
     * remains.
     */
    private void refreshInputState() {
        if (conversationType != Conversation.ConversationType.GROUP) {
            chatFragment.updateReachMaxHint(false, isDiscussionChat());
        }
        LogHelper.logDebug(FliedDef.CONVERSATION, "updateInputSate resume state:" + resumed);
        if (chatFragment != null) {
            chatFragment.updateReachMaxHint(isOverUserLimit(), isDiscussionChat());
        }
    }

    /**
     * Clears the max-user hint; called from onResume for private chats.
     */
    private void updateInputState() {
        if (chatFragment != null) {
            chatFragment.updateReachMaxHint(false, isDiscussionChat());
        }
    }

    private void handleNewIntent(Intent intent) {
        applyIntent(intent, true);
    }

    /**
     * A request for an id other than the current targetId is dropped as stale, but an empty
     * targetId lets any id through. Errors are ignored and leave the toolbar as it was. From the
     * cache, the team stored there is shown as it is; otherwise it is also refreshed from the
     * server.
     */
    private void loadTeamInfo(String id, boolean fromCache) {
        if (!isTargetChanged(id)) {
            ApiCallback<TeamResult> callback = new ApiCallback<TeamResult>() {
                @Override
                public void onSuccess(TeamResult teamResult) {
                    if (teamResult != null && teamResult.getTeam() != null) {
                        TeamBean team = teamResult.getTeam();
                        setupTeamToolbar(team);
                        title = team.getName();

                        // Example: team "Ops" with 12 members is titled "Ops(12)"; a count of 0 or
                        // below shows just "Ops".
                        int userCount = team.getMemberCount();
                        if (userCount <= 0) {
                            getSupportActionBar().setTitle(title);
                        } else {
                            getSupportActionBar().setTitle(title + "(" + userCount + ")");
                        }
                        String avatar = team.getAvatar();
                        // The default avatar key is used unless the team has a non-empty avatar of
                        // its own.
                        ChatroomInfo2 info = new ChatroomInfo2(team.getId(), team.getName(), Uri.parse(AvatarUtils.getDefaultAvatarKey()),
                                team.getMemberCount(), team.getType());
                        if (!TextUtils.isEmpty(avatar)) {
                            info.setAvatar(Uri.parse(avatar));
                        }
                        // userCount has to be stored before refreshInputState, which reads it
                        // through isOverUserLimit.
                        ConversationActivity.this.userCount = info.getUserCount();
                        refreshInputState();
                    }
                }

                @Override
                public void onError(String s) {
                }
            };
            if (fromCache) {
                TeamInfoData.getInstance().loadTeamInfo(id, callback);
            } else {
                TeamInfoData.getInstance().loadTeamInfoWithCache(id, callback);
            }
        }
    }

    /**
     * Makes the toolbar's file button open the cloud file browser for the group tied to this chat:
     * the decoded contact value is parsed as a long and resolved to a group. A found group (id
     * above 0) opens FileBrowserActivity, while an error or missing group shows the timeout toast;
     * the loading dialog is dismissed on both paths.
     */
    private void setupTeamFileButton(final TeamBean bean) {
        toolbar.getCSBtn().setVisibility(View.VISIBLE);
        toolbar.getCSBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String teamId;
                DecodedId decodedId = ContactIdCodec.decodeId(targetId);
                if (bean != null) {
                    int type = bean.getType();
                    teamId = String.valueOf(type);
                } else {
                    teamId = String.valueOf(decodedId.contactType);
                }

                if (!TextUtils.isEmpty(decodedId.contactValue)) {
                    LoadingDialog.show(ConversationActivity.this);
                    // Long.parseLong throws NumberFormatException when the contact value is not
                    // numeric.
                    GetGroupByContactRequest request = new GetGroupByContactRequest(Long.parseLong(decodedId.contactValue));
                    CloudClient.getApiClient().execute(request, new RequestCallback<GetGroupByContactRequest, GetGroupByContactResult>() {
                        @Override
                        public void onError(GetGroupByContactRequest request, ClientException exception, ServiceException serviceException) {
                            LoadingDialog.dismiss(ConversationActivity.this);
                            ToastUtil.showToastRes(ConversationActivity.this, R.string.public_network_connect_timeout);
                        }

                        @Override
                        public void onSuccess(final GetGroupByContactRequest request, GetGroupByContactResult result) {
                            LoadingDialog.dismiss(ConversationActivity.this);
                            if (result != null && result.getGroupInfo() != null && result.getGroupInfo().getId() > 0) {
                                GroupInfo response = result.getGroupInfo();
                                final Intent intent = FileBrowserActivity.createIntent(ConversationActivity.this, response, 0);
                                startActivity(intent);
                            } else {
                                Log.e("Conversation", "QingVirtualFileSystem can not find group!");
                                ToastUtil.showToastRes(ConversationActivity.this, R.string.public_network_connect_timeout);
                            }
                        }
                    });
                }
                // The click is tracked even when the contact value is empty and no request is
                // made.
                EventTracker.track(new String[]{"message_team_files"});
            }
        });

        // Runs after the button was made visible, so it can hide it again for supported-type teams
        // and kind-one ids.
        updateCSButton();
    }

    /**
     * Example: targetId "3_42" against id "3_7" counts as changed, against "3_42" it does not.
     */
    private boolean isTargetChanged(String id) {
        return !TextUtils.isEmpty(targetId) && !targetId.equals(id);
    }

    private void initTargetId() {
        targetId = getIntent().getData().getQueryParameter("targetId");
    }

    @Override
    protected String getRequestTag() {
        return hashCode() + "";
    }

    /**
     * Large-team check by id alone, independent of userCount, so it works for forward targets that
     * are other chats.
     */
    private static boolean isMaxUserCountReached(String chatFromId) {
        return UserInfoLoader.getInstance().isLargeTeam(chatFromId);
    }

    /**
     * Binds the toolbar as the action bar: navigation finishes the activity, and the more button
     * opens the group or private settings screen for targetId, other types only tracking the
     * click. Debounced listeners filter out rapid repeated taps.
     */
    private void initViews() {
        toolbar = (EchatToolbarExt) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                finish();
            }
        });

        toolbar.setRightImage(R.drawable.public_more_button, new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                Intent intent = new Intent();
                if (conversationType == Conversation.ConversationType.GROUP) {
                    intent.setClass(ConversationActivity.this, EChatroomSettingActivity.class);
                    intent.putExtra("CHAT_ID", targetId);
                    intent.putExtra("chat_is_discussion", isDiscussionChat());
                    startActivity(intent);
                } else if (conversationType == Conversation.ConversationType.PRIVATE) {
                    intent.setClass(ConversationActivity.this, NewEPrivateChatSettingActivity.class);
                    intent.putExtra("CHAT_ID", targetId);
                    intent.putExtra("CHAT_USER_INFO", chatUserInfo);
                    startActivity(intent);
                }
                EventTracker.track(new String[]{"message_conversation_details"});
            }
        });
        starMessageView = (TextView) findViewById(R.id.star_message);
    }

    /**
     * Hides the file button when the forced-cache team is of a supported type or when targetId
     * decodes to a kind-one contact, and shows it otherwise, including when decoding yields null.
     */
    private void updateCSButton() {
        TeamBean team = TeamInfoData.getInstance().getCachedTeamForced(targetId);
        if (team != null && team.isSupportedType()) {
            toolbar.getCSBtn().setVisibility(View.GONE);
        } else {
            DecodedId decodedId = ContactIdCodec.decodeId(targetId);
            if (decodedId != null && TypeCheckUtils.isKindOne(decodedId.contactType)) {
                toolbar.getCSBtn().setVisibility(View.GONE);
            } else {
                toolbar.getCSBtn().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Private chats are never discussions; for other types a cached team of supported type or a
     * kind-one decoded id marks one, and an id that decodes to null yields false.
     */
    private boolean isDiscussionChat() {
        if (conversationType != Conversation.ConversationType.PRIVATE) {
            TeamBean team = TeamInfoData.getInstance().getCachedTeamForced(targetId);
            if (team != null && team.isSupportedType()) {
                return true;
            } else {
                DecodedId decodedId = ContactIdCodec.decodeId(targetId);
                if (decodedId != null) {
                    return TypeCheckUtils.isKindOne(decodedId.contactType);
                }
            }
        }
        return false;
    }

    /**
     * Fallback title taken from the stored Rong conversation when the contact lookup fails; an
     * empty title or an error leaves the current title unchanged.
     */
    private void loadConversationTitle() {
        RongIM.getInstance().getConversation(conversationType, targetId, new RongIMClient.ResultCallback() {

            @Override
            public void onSuccess(Object object) {
                updateConversation((Conversation) object);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }

            private void updateConversation(Conversation conversation) {
                if (conversation != null) {
                    Conversation.ConversationType conversationType = conversation.getConversationType();
                    // UIConversation applies the type's gather state when deriving the display
                    // title.
                    UIConversation uiConversation = UIConversation.obtain(conversation, RongContext.getInstance().getConversationGatherState(conversationType.getName()));
                    if (!TextUtils.isEmpty(uiConversation.getUIConversationTitle())) {
                        title = uiConversation.getUIConversationTitle();
                        getSupportActionBar().setTitle(title);
                    }
                }
            }

        });
    }

    private boolean isGroupChat() {
        return conversationType == Conversation.ConversationType.GROUP;
    }

    /**
     * mention 事件监听
     */
    private void setupMentionInput() {
        final InputProvider.MainInputProvider mainInputProvider = RongContext.getInstance().getPrimaryInputProvider();
        // Mentions and enter-to-send are wired only when the primary input provider is the custom
        // Echat provider; otherwise nothing is installed.
        if (mainInputProvider instanceof EchatTextInputProvider) {
            RongMentionManager.getInstance().setCurUserId(SessionStorage.getSession().userid);
            RongMentionManager.getInstance().setMentionedInputListener(new IMentionedInputListener() {
                @Override
                public boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId) {
                    // Group chats open the member picker under request code 1, answered in
                    // onActivityResult; returning true marks the mention input as handled for
                    // every type.
                    if (conversationType == Conversation.ConversationType.GROUP) {
                        Intent intent = new Intent(ConversationActivity.this, EMemberSelectorActivity.class);
                        intent.putExtra("selector_conversation_type", conversationType.toString());
                        intent.putExtra("chat_id", targetId);
                        startActivityForResult(intent, 1);
                    }
                    return true;
                }
            });
            final EchatTextInputProvider inputProvider = (EchatTextInputProvider) mainInputProvider;
            inputProvider.setCertainCharListener(new TextInputProvider.CertainCharListener() {
                @Override
                public void onCertainCharInput(String inputChar, String before) {
                    // When the character reported as before is a newline and the enter-to-send
                    // preference is on, the input is published as a message.
                    if (TextUtils.equals("\n", before) && ConversationPrefs.isEnterSendMsg()) {
                        inputProvider.publish();
                    }
                }
            });
        }
    }

    /**
     * Strictly greater than the configured maximum counts as over, e.g. 501 against 500 is over
     * while 500 is not.
     */
    private boolean isOverUserLimit() {
        int desUserCount = userCount;
        LogHelper.logDebug(FliedDef.CONVERSATION, "des user count:" + desUserCount);
        int customMaxCount = PubPreferences.getChatUserMaxCount();
        return desUserCount > customMaxCount;
    }

    private boolean isGroupConversation() {
        return conversationType == Conversation.ConversationType.GROUP;
    }

    /**
     * Removes this conversation's entry from the kit's current-conversation list; only the first
     * entry matching both type and targetId is removed.
     */
    private void unregisterCurrentConversation() {
        List<ConversationInfo> curConversationInfos = RongContext.getInstance().getCurrentConversationList();
        for (ConversationInfo info : curConversationInfos) {
            if (conversationType == info.getConversationType() && info.getTargetId() != null && info.getTargetId().equals(targetId)) {
                RongContext.getInstance().unregisterConversationInfo(info);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == 1010) {
                if (data != null && data.hasExtra("REPLY_ID") && data.hasExtra("REPLY_NAME")) {
                    String replyId = data.getStringExtra("REPLY_ID");
                    String name = data.getStringExtra("REPLY_NAME");
                    String uri = data.getStringExtra("REPLY_AVATAR");
                    // The picked member becomes a mention in the input; a missing avatar extra
                    // gives a null portrait.
                    RongMentionManager.getInstance().mentionMember(new UserInfo(replyId, name, uri == null ? null : Uri.parse(uri)));
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // The soft keyboard is toggled now, and 300 ms later the main input view
                        // is re-activated through a delayed post on that view.
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    final InputProvider.MainInputProvider provider = RongContext.getInstance().getPrimaryInputProvider();
                    if (provider != null && provider.getInputView() != null) {
                        provider.getInputView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                provider.getInputView().onProviderActive(provider.getContext(), true);
                            }
                        }, 300);
                    }
                }
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getBundleExtra("select_custom_data");
            if (bundle != null) {
                Parcelable implicitContent = bundle.getParcelable("key_retransmission_content");
                if (implicitContent != null) {
                    MessageContent retransmissionContent = (MessageContent) implicitContent;
                    // Only the map's keys are used as target ids; each gets its own send, so
                    // success and failure toasts appear once per target.
                    HashMap<String, String> selectIds = (HashMap<String, String>) data.getSerializableExtra("select_ids");
                    Iterator<Map.Entry<String, String>> iterator = selectIds.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> map = iterator.next();
                        final String targetId = map.getKey();
                        sendForwardMessage(targetId, retransmissionContent);
                    }
                }
            }
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            HashMap<String, String> selectMap = (HashMap<String, String>) data.getSerializableExtra("select_ids");
            // The selected ids go directly to the chatroom manager together with this activity as
            // context.
            IMManager.getInstance().getChatRoomManager().createChatroom(this, selectMap);
        }
    }

    /**
     * Order matters here: the layout must be set before initViews finds the toolbar, initViews
     * before initStatusTasks uses it, uiHandler before any event can post refreshRunnable, and
     * handleIntent before later handlers touch chatFragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        conversationType = Conversation.ConversationType.valueOf(getIntent().getData().getLastPathSegment().toUpperCase(Locale.US));
        targetId = getIntent().getData().getQueryParameter("targetId");
        normalizeTargetId();
        title = getIntent().getData().getQueryParameter("title");
        setContentView(R.layout.echat_conversation);
        uiHandler = new ActivityHandler(this);
        initTargetId();
        initViews();
        initStatusTasks();
        handleIntent(getIntent());
        setupMentionInput();
        StarFilterManager.getInstance().reset();
        // Paired with setChatFlag(false) in onDestroy.
        RongIM.getInstance().setChatFlag(true);
        // Local contact-change broadcasts are copied into the Rong user cache by userInfoReceiver
        // until onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(userInfoReceiver, new IntentFilter("global_contact_user_changed"));
        // the kit's events reach the onEventMainThread handlers below until onDestroy
        RongContext.getInstance().getEventBus().register(this);
    }

    /**
     * Starts a quoted reply: in a group above the member limit only a log line is written;
     * otherwise the main input provider is restored if another is active, an open menu is animated
     * away, and the reference is set before the keyboard opens.
     */
    public void setInputReference(String senderUserId, String senderNickname, String originalMessageContent, int messageType, BriefMessageInfo extra, ArrayList<BriefMessageInfo> data) {
        if (isGroupChat() && isOverUserLimit()) {
            LogHelper.logDebug(FliedDef.CONVERSATION, "normal msg reach max usercount");
        } else {
            // A primary provider of any other type makes this cast throw ClassCastException.
            EchatTextInputProvider provider = (EchatTextInputProvider) RongContext.getInstance().getPrimaryInputProvider();
            if (RongContext.getInstance().getPrimaryInputProvider() != provider.getInputView().getMainProvider()) {
                provider.getInputView().setInputProvider(RongContext.getInstance().getPrimaryInputProvider(), RongContext.getInstance().getSecondaryInputProvider());
            }
            if (provider.getInputView().isMenuShow()) {
                provider.getInputView().changeToInputAnimation(provider.getInputView());
            }
            provider.setReference(senderUserId, senderNickname, originalMessageContent, messageType, extra, data);
            provider.showKeyboard();
        }
    }

    /**
     * Audio goes to normal mode, then the proximity sensor is re-enabled and speaker mode set, the
     * same settings onResume uses outside call mode. The status timer is stopped by a queued 10002
     * message, so it takes effect when that message is handled.
     */
    @Override
    protected void onDestroy() {
        AudioRouter.setNormalMode(this);
        AudioPlayManager.getInstance().setUserSensor(true);
        AudioRouter.setSpeakerMode(this);
        RongIM.getInstance().setChatFlag(false);
        cancelStatusRefresh();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(userInfoReceiver);
        // Unregistering here ends event delivery before the activity's views are torn down in
        // super.onDestroy.
        RongContext.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Toggles the special-attention filter; pending message ids are cleared in both directions.
     * Enabling fetches this chat's attention list and, only if it is non-empty, switches the
     * adapter to filter mode 1, hides the input and shows a show-all bar whose click posts
     * Flags(false); an empty list shows a toast and leaves the filter off. Disabling returns to
     * mode 0 and restores the input.
     */
    @NeededForReflection
    public void onEventMainThread(Flags flags) {
        MessageListAdapter adapter = chatFragment.getMessageListFragment().getAdapter();
        if (adapter instanceof EChatMessageAdapter) {
            EChatMessageAdapter chatMessageAdapter = (EChatMessageAdapter) adapter;
            final InputProvider.MainInputProvider provider = RongContext.getInstance().getPrimaryInputProvider();
            // The show-all bar is found in the input view's parent layout, not in the message
            // list.
            final View view = ((View) provider.getInputView().getParent()).findViewById(R.id.follow_show_all_message);
            ListView listView = (ListView) chatFragment.getMessageListFragment().getView().findViewById(R.id.rc_list);
            if (chatFragment.getMessageListFragment() instanceof CustomMessageListFragment) {
                CustomMessageListFragment messageListFragment = (CustomMessageListFragment) chatFragment.getMessageListFragment();
                messageListFragment.getPendingMessageIds().clear();
                messageListFragment.updateShowAllButton();
            }
            if (flags.getEnabled()) {
                ChatroomStarListRequest request = new ChatroomStarListRequest(targetId);
                request.addResultCallback(new IResponseCtrl.ResultCallback<StringListHolder>() {
                    @Override
                    public void onResult(StringListHolder holder) {
                        if (holder.isOk() && holder.hasData()) {
                            final ArrayList<String> list = holder.getValues();
                            if (list.size() == 0) {
                                ToastUtil.showToastString(ConversationActivity.this, "请先在团队信息界面设置特别关注人");
                            } else {
                                StarFilterManager.getInstance().setFilterEnabled(flags.getEnabled());
                                chatMessageAdapter.setFilterMode(1, list, listView, flags.getVisible());
                                provider.getInputView().setVisibility(View.GONE);
                                view.setVisibility(View.VISIBLE);
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        RongContext.getInstance().getEventBus().post(new Flags(false));
                                    }
                                });
                            }
                        }
                    }
                });
                RequestLoader2.getInstance().addRequest(request);
            } else {
                StarFilterManager.getInstance().setFilterEnabled(flags.getEnabled());
                chatMessageAdapter.setFilterMode(0, null, listView, flags.getVisible());
                provider.getInputView().setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When the discussion shown here is upgraded, the id is rebuilt as the GROUP type value, an
     * underscore and the message id, and team info is reloaded through the server path with
     * fromCache false.
     */
    @NeededForReflection
    public void onEventMainThread(GroupBaseMessage baseMessage) {
        if ("UpGradeDiscussion".equals(baseMessage.getOperation())) {
            String tempTeamId = Conversation.ConversationType.GROUP.getValue() + "_" + baseMessage.getId();
            if (isGroupConversation() && tempTeamId.equals(targetId)) {
                loadTeamInfo(tempTeamId, false);
            }
        }
    }

    /**
     * Posts Flags(false, false) to leave the attention filter first, then queues the scroll on
     * uiHandler so it runs on a later loop pass instead of inside the current event dispatch.
     */
    @NeededForReflection
    public void onEventMainThread(Event.JumpSpecialPositionEvent event) {
        Flags flags = new Flags(false, false);
        RongContext.getInstance().getEventBus().post(flags);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (chatFragment != null) {
                    chatFragment.scrollToMessageId(event.msgId);
                }
            }
        });
    }

    /**
     * A recalled message that is starred in this chat is unstarred in the store.
     */
    @NeededForReflection
    public void onEventMainThread(final Event.MessageRecallEvent event) {
        if (StarMessageStore.getInstance().containsMessage(targetId, String.valueOf(event.getMessageId()))) {
            StarMessageStore.getInstance().setStarred(targetId
                            , String.valueOf(event.getMessageId())
                            , 1
                            , ""
                            , false
            );
        }
    }

    /**
     * Same unstarring as for local recalls, applied to recalls from the other side.
     */
    @NeededForReflection
    public void onEventMainThread(final Event.RemoteMessageRecallEvent event) {
        if (StarMessageStore.getInstance().containsMessage(targetId, String.valueOf(event.getMessageId()))) {
            StarMessageStore.getInstance().setStarred(targetId
                            , String.valueOf(event.getMessageId())
                            , 1
                            , ""
                            , false
            );
        }
    }

    @NeededForReflection
    public void onEventMainThread(Event.RefreshGroupEvent event) {

    }

    /**
     * Group updates set title and userCount; e.g. "Ops" with 8 users becomes "Ops(8)", and the
     * input hint is then rechecked against the new count.
     */
    @NeededForReflection
    public void onEventMainThread(final Group group) {
        if (group != null) {
            title = group.getName();
            userCount = group.getUserCount();
            if (userCount > 0) {
                getSupportActionBar().setTitle(title + "(" + group.getUserCount() + ")");
            } else {
                getSupportActionBar().setTitle(title);
            }
            refreshInputState();
        }
    }

    /**
     * Two effects: in a private chat, a new name for the peer retitles the screen and is stored in
     * chatUserInfo; and if the star banner is showing and tagged with this user's id, its "name: "
     * prefix is replaced by the new name.
     */
    @NeededForReflection
    public void onEventMainThread(final UserInfo event) {
        if (Conversation.ConversationType.PRIVATE == conversationType
                && chatUserInfo != null && chatUserInfo.getContactId().equals(event.getUserId())
                && !chatUserInfo.getName().equals(event.getName())) {
            title = event.getName();
            chatUserInfo.setName(title);
            getSupportActionBar().setTitle(title);
        }
        if (starMessageView.getVisibility() == View.VISIBLE) {
            if (TextUtils.equals((String) starMessageView.getTag(), event.getUserId())) {
                //refresh
                String text = (String) starMessageView.getText();
                String curStarTitle = text.split(": ")[0];
                if (!TextUtils.equals(curStarTitle, event.getName())) {
                    text = text.replace(curStarTitle, event.getName());
                    starMessageView.setText(text);
                }
            }
        }
    }

    @NeededForReflection
    public void onEventMainThread(Event.SyncReadStatusEvent event) {
        RongIM.getInstance().getUnreadCount(conversationType, targetId, new RongIMClient.ResultCallback() {

            @Override
            public void onSuccess(Object object) {
                handleUnreadCount((Integer) object);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }

            private void handleUnreadCount(Integer count) {
                count.intValue();
            }

        });
    }

    /**
     * A message from the private peer shows they are online: conStatus becomes ONLINE with the
     * current time, created if absent, and the toolbar is redrawn. Group chats and peers
     * recognised by AccountIdUtils skip this, and the fresh timestamp holds off the next online
     * query for 5000 ms.
     */
    @NeededForReflection
    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        UIMessage uiMessage = UIMessage.obtain(event.getMessage());
        if (uiMessage != null) {
            String senderId = uiMessage.getSenderUserId();
            if (conversationType == Conversation.ConversationType.PRIVATE) {
                if (!AccountIdUtils.isValidAccount(targetId)) {
                    if (senderId.equals(targetId)) {
                        if (conStatus != null && conStatus.getLoginStatus() != ConversationStatus.LoginStatus.ONLINE) {
                            conStatus.setLoginStatus(ConversationStatus.LoginStatus.ONLINE);
                            conStatus.setTimestamp(System.currentTimeMillis());
                        }
                        if (conStatus == null) {
                            conStatus = new ConversationStatus();
                            conStatus.setTimestamp(System.currentTimeMillis());
                            conStatus.setLoginStatus(ConversationStatus.LoginStatus.ONLINE);
                        }
                        toolbar.setConStatus(conStatus);
                        getSupportActionBar().setTitle(title);
                    }
                }
            }
        }
    }

    /**
     * In audio-call mode, playing audio switches the route back to normal mode.
     */
    @NeededForReflection
    public void onEventMainThread(Event.PlayAudioEvent event) {
        if (ConversationPrefs.isAudioCallMode()) {
            AudioRouter.setNormalMode(this);
        }
    }

    /**
     * A new intent reuses this instance for another chat: the fragment URI is rebuilt with initUri
     * true, the previous peer's status is cleared, and the status refresh restarts for the new
     * target.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNewIntent(intent);
        resetStatus();
        initStatusTasks();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // The conversation is taken out of the kit's current list while the screen is paused.
        unregisterCurrentConversation();
    }

    /**
     * Reloads state on every resume: groups through the server path of loadTeamInfo, private chats
     * either through loadContactInfo or, for valid accounts, by disabling the right image. The
     * star banner is then refreshed and audio routed, call mode turning the sensor flag off and
     * using communication mode, otherwise speaker mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (conversationType == Conversation.ConversationType.GROUP) {
            loadTeamInfo(targetId, false);
        } else if (conversationType == Conversation.ConversationType.PRIVATE) {
            if (AccountIdUtils.isValidAccount(targetId)) {
                toolbar.setRightImageState(false, false);
                // The mail assistant is tracked when the trimmed title equals its localized name.
                if (!TextUtils.isEmpty(title) && getString(R.string.echat_service_mail_assistant).equals(title.trim())) {
                    EventTracker.track(new String[]{"mail_assistant"});
                }
            } else {
                loadContactInfo(targetId);
            }
            toolbar.getCSBtn().setVisibility(View.GONE);
            updateInputState();
        }
        uiHandler.post(refreshRunnable);
        if (ConversationPrefs.isAudioCallMode()) {
            AudioPlayManager.getInstance().setUserSensor(false);
            AudioRouter.setCommunicationMode(this);
        } else {
            AudioPlayManager.getInstance().setUserSensor(true);
            AudioRouter.setSpeakerMode(this);
        }
        RongContext.getInstance().setIsBriefMode(false);
    }

    /**
     * Copies id, name and avatar from the broadcast into RongUserInfoManager, which
     * refreshRunnable reads for banner names; a missing avatar extra gives a null portrait.
     */
    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "global_contact_user_changed".equals(intent.getAction())) {
                String userId = intent.getStringExtra("im_user_id");
                String userName = intent.getStringExtra("im_user_name");
                String avatarUri = intent.getStringExtra("im_user_avatar");
                UserInfo info = new UserInfo(userId, userName, avatarUri == null ? null : Uri.parse(avatarUri));
                RongUserInfoManager.getInstance().setUserInfo(info);
            }
        }
    };

    /**
     * The immediate refresh comes first, then a fresh timerHandler, then the first delayed tick;
     * scheduling needs timerHandler, which is null before the first initStatusHandler.
     */
    private void initStatusTasks() {
        refreshOnlineStatus();
        initStatusHandler();
        scheduleStatusRefresh();
    }

    /**
     * A null status makes the next refreshOnlineStatus query immediately instead of waiting out
     * the 5000 ms window.
     */
    private void resetStatus() {
        conStatus = null;
        toolbar.setConStatus(conStatus);
    }

    /**
     * Only private chats with a peer that AccountIdUtils does not recognise show a subtitle.
     * Example: with a status stamped at time t, a call at t+3000 sends nothing while one at t+5000
     * queries the server.
     */
    private void refreshOnlineStatus() {
        if (conversationType == Conversation.ConversationType.PRIVATE && !AccountIdUtils.isValidAccount(targetId)) {
            long current = System.currentTimeMillis();
            //当对话或返回对话界面，只有距离上次获取数据时间在5000毫秒后才重新获取
            if (conStatus == null || current - conStatus.getTimestamp() >= 5000) {
                toolbar.showSubTitle();
                List<String> targetList = new ArrayList<>();
                targetList.add(targetId);
                CheckOnlineRequest onlineRequest = new CheckOnlineRequest(targetList);
                onlineRequest.addResultCallback(new IResponseCtrl.ResultCallback<IdListHolder>() {
                    @Override
                    public void onResult(IdListHolder holder) {
                        // Each reply replaces conStatus: ONLINE if targetId is among the returned
                        // ids, OFFLINE if not, and UNKNOWN when the holder or its id list is null.
                        conStatus = new ConversationStatus();
                        conStatus.setTimestamp(System.currentTimeMillis());
                        boolean isOnline = false;
                        if (holder != null && holder.getIds() != null) {
                            Iterator<String> iterator = holder.getIds().iterator();
                            while (iterator.hasNext()) {
                                String userId = iterator.next();
                                if (userId.equals(targetId)) {
                                    isOnline = true;
                                    break;
                                }
                            }
                        }
                        conStatus.setLoginStatus(isOnline ? ConversationStatus.LoginStatus.ONLINE : ConversationStatus.LoginStatus.OFFLINE);
                        if (holder == null || holder.getIds() == null) {
                            conStatus.setLoginStatus(ConversationStatus.LoginStatus.UNKNOWN);
                        }
                        toolbar.setConStatus(conStatus);
                        getSupportActionBar().setTitle(title);
                    }
                });
                RequestLoader2.getInstance().addRequest(onlineRequest);
            }
        } else {
            toolbar.hideSubTitle();
        }
    }

    private void initStatusHandler() {
        // 10001: 定时刷新在线状态, 10002: 取消定时刷新
        if (timerHandler != null) {
            // Pending ticks of the previous handler are removed first, so restarting after
            // onNewIntent does not leave two refresh loops running.
            timerHandler.removeCallbacksAndMessages(null);
        }
        // Each 10001 tick refreshes and schedules the next one, giving a self-repeating loop;
        // 10002 drops every pending tick.
        timerHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (msg.what == 10001) {
                    refreshOnlineStatus();
                    scheduleStatusRefresh();
                } else if (msg.what == 10002) {
                    timerHandler.removeCallbacksAndMessages(null);
                }
            }
        };
    }

    private void scheduleStatusRefresh() {
        // 300000 ms, one refresh every five minutes.
        timerHandler.sendEmptyMessageDelayed(10001, 300000L);
    }

    /**
     * Cancellation is itself a queued message and takes effect when the handler processes 10002.
     */
    private void cancelStatusRefresh() {
        timerHandler.sendEmptyMessage(10002);
    }


    @Override
    public void finish() {
        super.finish();
    }
}
