package cn.norvavio.work.echat.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.callback.SelectionListener;
import cn.norvavio.work.base.contacts.addressbook.util.AvatarUrls;
import cn.norvavio.work.base.contacts.addressbook.team.TeamInfoData;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.contacts.util.UiThreadExecutor;
import cn.norvavio.work.base.eventcenter.EventBus2;
import cn.norvavio.work.base.eventcenter.EventName;
import cn.norvavio.work.base.eventcenter.EventSubscriber;
import cn.norvavio.work.base.message.MessageNotifier;
import cn.norvavio.work.base.message.MessageTask;
import cn.norvavio.work.base.message.MessageUtils;
import cn.norvavio.work.base.stats.EventTracker;
import cn.norvavio.work.base.util.NetworkUtils;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.easteregg.EasterEggHelper;
import cn.norvavio.work.echat.holder.TextHolder;
import cn.norvavio.work.echat.message.groupmessage.GroupBaseMessage;
import cn.norvavio.work.echat.message.groupmessage.UserLeaveGroupMessage;
import cn.norvavio.work.echat.message2.ConversationUtils;
import cn.norvavio.work.echat.message2.ReceiptUtils;
import cn.norvavio.work.echat.portal.PortalManager;
import cn.norvavio.work.echat.portal.PortalMessage;
import cn.norvavio.work.echat.widgets.list.ConversationAdapter;
import cn.norvavio.work.impub.utils.AccountIdUtils;
import cn.norvavio.work.impub.utils.ConversationPrefs;
import cn.norvavio.work.impub.common.persistent.ConversationSettings;
import cn.norvavio.work.impub.team.bean.TeamBean;
import cn.norvavio.work.impub.team.message.TeamEvent;
import cn.norvavio.work.impub.team.storage.ContactStorage;
import cn.norvavio.work.impub.team.storage.UserStorageKey;
import cn.norvavio.work.impub.team.f.TeamUpdater;

import io.rong.common.RLog;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.UriFragment;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.Draft;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.utils.ConversationListUtils;
import io.rong.imkit.utils.EChatSettingUtils;
import io.rong.imkit.utils.ReadReceiptUtils;
import io.rong.imlib.ConnectChangeReceiver;
import io.rong.imlib.MsgTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.ReceiptMessage;
import io.rong.message.VoiceMessage;
import io.rong.push.RongPushClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <消息列表/>
 */
@NeededForReflection
public class EChatConversationListFragment extends UriFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, SelectionListener, ConversationSettings.UpdateListener {
    static boolean isRefreshingList = false;
    private static String TAG = "EChatConversationListFr";
    /**
     * 没有连接上融云，消息列表空白
     */
    private boolean isShowWithoutConnected = false;
    private LinearLayout mNotificationBar;
    private TextView mNotificationBarText;
    private ImageView mNotificationBarImage;
    private ListView mList;
    private MessageUpdateListener mMessageEvent = new MessageUpdateListener();
    private ProgressBar mUpdateMsgProgress;
    private ArrayList<Message> mMessageCache = new ArrayList<Message>();
    private ArrayList<Conversation.ConversationType> mSupportConversationList = new ArrayList<>();
    /** The gathered list (rong://.../subconversationlist): the service accounts one by one. */
    private boolean mIsSubList;
    private RongIMClient.ResultCallback<List<Conversation>> mCallback = new RongIMClient.ResultCallback<List<Conversation>>() {
        public void onListLoaded(List<Conversation> list) {
            if (list == null) {
                clearList();
            } else {
                if (isRefreshingList) {
                    LogHelper.logDebug(FliedDef.TEAMUPDATE, TAG + " updateConversationListByNet");
                    checkLocalData();
                    ConversationSettings.updateAllParameter(EChatConversationListFragment.this);
                }
                updateConversationList(list);
            }
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorcode) {
            if (errorcode.equals(RongIMClient.ErrorCode.IPC_DISCONNECT))
                isShowWithoutConnected = true;
        }

        @Override
        public void onSuccess(List<Conversation> list) {
            onListLoaded(list);
        }

        private void updateConversationList(List<Conversation> list) {
            LogHelper.logDebug(FliedDef.NORMAL, "EChatConversationListFragment getList:" + list.size());
            // 添加门户消息
            addPortalMessage(list);

            if (mAdapter != null && mAdapter.getCount() != 0)
                mAdapter.clear();
            if (list == null || list.size() == 0) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                return;
            }
            makeUiConversationList(list);
            if (mList != null && mList.getAdapter() != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };
    private ConversationAdapter mAdapter;
    private ConnectChangeReceiver mChangeReceiver = new ConnectChangeReceiver();

    private RongIMClient.OnRecallMessageListener mOnRecallMessageListener = new RongIMClient.OnRecallMessageListener() {
        @Override
        public boolean onMessageRecalled(Message message, RecallNotificationMessage recallNotificationMessage) {
            List<UIConversation> mConversationList = mAdapter.getList();
            for (final UIConversation item : mConversationList) {
                if (item.getConversationTargetId().equals(message.getTargetId())) {
                    if (item.getConversationGatherState()) {
                        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback
                                <List<Conversation>>() {
                            @Override
                            public void onSuccess(List<Conversation> conversations) {
                                if (conversations == null || conversations.size() == 0)
                                    return;

                                UIConversation uiConversation = makeUIConversationFromList(conversations);
                                int index = mAdapter.lastIndexOfTarget(uiConversation.getConversationType(), uiConversation.getConversationTargetId());
                                if (index >= 0) {
                                    mAdapter.remove(index);
                                }
                                index = ConversationListUtils.findPositionForNewConversation(uiConversation, mAdapter);
                                mAdapter.add(uiConversation, index);
                                mAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                            }
                        }, item.getConversationType());
                    } else {
                        RongIM.getInstance().getConversation(
                                item.getConversationType(),
                                item.getConversationTargetId(),
                                new RongIMClient.ResultCallback<Conversation>() {
                                    @Override
                                    public void onSuccess(Conversation conversation) {
                                        if (conversation != null) {
                                            UIConversation uiConversation = UIConversation.obtain(conversation, false);
                                            if (item.getLatestMessageId() != message.getMessageId()) {
                                                uiConversation.setLatestMessageId(item.getLatestMessageId());
                                                uiConversation.setMessageContent(item.getMessageContent());
                                            }

                                            if (item.getUnReadMessageCount() == 1) {
                                                ConversationPrefs.unmarkConversation(item.getConversationTargetId());
                                            }

                                            int index = mAdapter.lastIndexOfTarget(conversation.getConversationType(),
                                                    conversation.getTargetId());
                                            if (index >= 0) {
                                                mAdapter.remove(index);
                                            }
                                            index = ConversationListUtils.findPositionForNewConversation(uiConversation, mAdapter);
                                            mAdapter.add(uiConversation, index);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {

                                    }
                                }
                        );
                    }
                    break;
                }
            }
            return true;
        }
    };

    private boolean mIsVisibleToUser = true;

    private HashMap<String, ConversationSetting> conversation_settings = new HashMap<>();

    public static EChatConversationListFragment getInstance() {
        return new EChatConversationListFragment();
    }

    private void addPortalMessage(List<Conversation> list) {
        List<MessageTask> messageTasks = PortalManager.getInstance()
                .getPortals();
        for (int i = 0; i < messageTasks.size(); ++i) {
            MessageTask task = messageTasks.get(i);
            if ("INNER_IM".equals(task.message.getExt())) {
                continue; // skip INNER_IM portals
            }
            Conversation conversation = PortalMessage.createConversation(task);
            int j = 0;
            while (j < list.size()) {
                Conversation c = list.get(j);
                if ((!c.isTop() || task.message.isConfirmed())
                        && (!c.isTop() && task.message.isConfirmed() || c.getReceivedTime() < task.message.getTimestamp())) {
                    break;
                }
                ++j;
            }
            list.add(j, conversation);
        }
    }

    /**
     * 检查本地数据源是否全部加载
     */
    private void checkLocalData() {
        if (!ContactStorage.getInstance().getBoolean(new UserStorageKey("is_update"),
                false)) {
            TeamUpdater.getInstance().addListener(new TeamUpdater.UpdateListener() {
                @Override
                public void onUpdateDone() {
                    LogHelper.logDebug(FliedDef.TEAMUPDATE, TAG + ":checkLocalData onLoadSuccess");
                    TeamUpdater.getInstance().removeListener(this);
                    updateUIConversations();
                }

                @Override
                public void onUpdateError() {
                    TeamUpdater.getInstance().removeListener(this);
                }
            });
        } else {
            LogHelper.logDebug(FliedDef.TEAMUPDATE, TAG + ":checkLocalData is updated");
            updateUIConversations();
        }
    }

    private void checkTopStatus() {
        if (conversation_settings.isEmpty()) {
            return;
        }
        List<UIConversation> conversations = mAdapter.getList();
        if (conversations == null) {
            return;
        }
        for (UIConversation conversation : conversations) {
            if (conversation_settings.containsKey(conversation.getConversationTargetId())) {
                RLog.d(TAG, "checkTopStatus targetId = " + conversation.getConversationTargetId() + " conversationType" + null);
                ConversationSetting setting = conversation_settings.get(conversation.getConversationTargetId());
                switch (setting.action) {
                    case 0:
                        boolean isTop = setting.flag == 1;
                        if (conversation.isTop() != isTop) {
                            RongIM.getInstance().setConversationToTop(null, conversation.getConversationTargetId(), setting.flag == 1, null);
                            RongContext.getInstance().getEventBus().post(new TextHolder(conversation.getConversationTargetId()));
                        }
                        break;
                }
            }
        }
    }

    private void clearList() {
        if (mAdapter == null)
            return;
        if (mAdapter.getCount() == 0)
            return;
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    private void consumeEventMsg(final Object event) {
        if (event instanceof Event.OnReceiveMessageEvent) {
            //有新消息，停掉转圈圈的进度条
            if (mUpdateMsgProgress.getVisibility() == View.VISIBLE) {
                mUpdateMsgProgress.setVisibility(View.GONE);
                isRefreshingList = true;
                forceRefreshAll();
            }
            updateOnReceiveEvent((Event.OnReceiveMessageEvent) event);
        }
        if (event instanceof Event.RefreshAllEvent) {
            updateRefreshAllEvent((Event.RefreshAllEvent) event);
        } else if (event instanceof Event.ConnectEvent) {
            updateConnectEvent((Event.ConnectEvent) event);
        } else if (event instanceof Event.ReadReceiptEvent) {
            updateReadReceiptEvent((Event.ReadReceiptEvent) event);
        } else if (event instanceof Message) {
            updateMessage((Message) event);
        } else if (event instanceof GroupBaseMessage) {
            updateGroupBaseMessage((GroupBaseMessage) event);
        } else if (event instanceof MessageContent) {
            updateMsgContent((MessageContent) event);
        } else if (event instanceof TextHolder) {
            refreshEvent((TextHolder) event);
        } else if (event instanceof RongIMClient.ConnectionStatusListener.ConnectionStatus) {
            updateConnectStatus((RongIMClient.ConnectionStatusListener.ConnectionStatus) event);
        } else if (event instanceof Event.CreateDiscussionEvent) {
            createDiscussionEvent((Event.CreateDiscussionEvent) event);
        } else if (event instanceof Draft) {
            updateDraft((Draft) event);
        } else if (event instanceof Group) {
            updateGroup((Group) event);
        } else if (event instanceof Discussion) {
            updateDiscussion((Discussion) event);
        } else if (event instanceof Event.GroupUserInfoEvent) {
            updateGroupUser(((Event.GroupUserInfoEvent) event));
        } else if (event instanceof UserInfo) {
            updateUserInfo((UserInfo) event);
        } else if (event instanceof PublicServiceProfile) {
            publicServiceProfile((PublicServiceProfile) event);
        } else if (event instanceof Event.PublicServiceFollowableEvent) {
            publicServiceFollowEvent((Event.PublicServiceFollowableEvent) event);
        } else if (event instanceof Event.ConversationUnreadEvent) {
            updateUnreadEvent((Event.ConversationUnreadEvent) event);
        } else if (event instanceof Event.ConversationTopEvent) {
            updateTopEvent((Event.ConversationTopEvent) event);
        } else if (event instanceof Event.ConversationRemoveEvent) {
            Event.ConversationRemoveEvent conversationRemoveEvent = (Event.ConversationRemoveEvent) event;
            removeConversationEvent(conversationRemoveEvent);
            RongIM.getInstance().clearMessages(conversationRemoveEvent.getType(), conversationRemoveEvent.getTargetId());
        } else if (event instanceof Event.MessageDeleteEvent) {
            deleteMessageEvent((Event.MessageDeleteEvent) event);
        } else if (event instanceof Event.ConversationNotificationEvent) {
            notifyConversationEvent((Event.ConversationNotificationEvent) event);
        } else if (event instanceof Event.MessagesClearEvent) {
            clearMessageEvent((Event.MessagesClearEvent) event);
        } else if (event instanceof Event.OnMessageSendErrorEvent) {
            sendMsgErrorEvent((Event.OnMessageSendErrorEvent) event);
        } else if (event instanceof Event.QuitDiscussionEvent) {
            quitDiscussionEvent((Event.QuitDiscussionEvent) event);
        } else if (event instanceof Event.QuitGroupEvent) {
            quitGroupEvent((Event.QuitGroupEvent) event);
        } else if (event instanceof Event.AudioListenedEvent) {
            listenedMsgEvent((Event.AudioListenedEvent) event);
        } else if (event instanceof Event.SyncReadStatusEvent) {
            syncReadStatus((Event.SyncReadStatusEvent) event);
        } else if (event instanceof TeamEvent) {
            updateTeam((TeamEvent) event);
        } else if (event instanceof Event.MessageRecallEvent) {
            updateRecallEvent((Event.MessageRecallEvent) event);
        }
    }

    private void countUnreadMsg() {
        int totalUnreadNum = 0;
        for (int i = 0, count = mAdapter.getCount(); i < count; i++) {
            UIConversation item = (UIConversation) mAdapter.getItem(i);
            totalUnreadNum += item.isNotInterrupt ? 0 : item.getUnReadMessageCount();
        }
        MessageUtils.postUnreadMessages(totalUnreadNum);
        EventBus2.getInstance().sendEvent(EventName.MESSAGE_UPDATE, new Object());
    }

    /**
     * 重新拉取会话列表
     */
    private void forceRefreshAll() {
        Log.d(TAG, "forceRefreshAll on RefreshAllEvent");
        if (RongIM.getInstance() != null) {
            if (mSupportConversationList.isEmpty()) {
                RongIM.getInstance().getConversationList(mCallback);
            } else {
                RongIM.getInstance().getConversationList(mCallback, mSupportConversationList.toArray(new Conversation.ConversationType[mSupportConversationList.size()]));
            }
        } else {
            Log.d(TAG, "RongCloud haven't been connected yet, so the conversation list display blank !!!");
            isShowWithoutConnected = true;
        }
    }

    /**
     * 判断RCMessage是否需要被排除，不在列表中显示
     */
    private boolean isExcludeMessage(Message message) {
        boolean isExclude = false;
        if (ReceiptUtils.isReceiptMessage(message)) {
            ReceiptMessage receiptMessage = (ReceiptMessage) message.getContent();
            isExclude |= (!ReceiptUtils.isSentByMe(receiptMessage) && !ReceiptUtils.isReceivedByMe(receiptMessage));
        }
        isExclude |= message.getTargetId().equals("0");
        isExclude |= mIsSubList && !AccountIdUtils.isValidAccount(message.getTargetId());
        return isExclude;
    }

    /**
     * 判断MessageContent是否需要被排除，不在列表中显示
     */
    private boolean isExcludeMessage(MessageContent messageContent) {
        boolean isExclude = false;
        if (ReceiptUtils.isReceiptContent(messageContent)) {
            ReceiptMessage receiptMessage = (ReceiptMessage) messageContent;
            isExclude |= (!ReceiptUtils.isSentByMe(receiptMessage) && !ReceiptUtils.isReceivedByMe(receiptMessage));
        }
        return isExclude;
    }

    /**
     * 构建官方相关消息到UIConversation
     */
    private UIConversation makeOfficialUIConversationFromList(List<Conversation> list) {
        Conversation conversation = null;
        for (Conversation c : list) {
            if (!AccountIdUtils.isMainAccount(c.getTargetId()) && AccountIdUtils.isValidAccount(c.getTargetId())) {
                conversation = c;
                break;
            }
        }
        if (conversation == null) {
            return null;
        }

        return UIConversation.obtain(conversation, true);
    }

    /**
     * 构建群组，讨论组相关消息到UIConversation
     */
    private UIConversation makeUIConversationFromList(List<Conversation> list) {
        Conversation conversation = list.get(0);
        int unreadMentionedCount = 0;
        boolean isTop = false;
        boolean containsMentioned = false;
        for (Conversation c : list) {
            if (!AccountIdUtils.isMainAccount(c.getTargetId())) {
                if (conversation.isTop()) {
                    if (c.isTop() && c.getSentTime() > conversation.getSentTime()) {
                        conversation = c;
                    }
                } else {
                    if (c.isTop() || c.getSentTime() > conversation.getSentTime()) {
                        conversation = c;
                    }
                }
                if (c.isTop()) {
                    isTop = true;
                }

                if (c.getMentionedCount() > 0) {
                    containsMentioned = true;
                }
            }
            unreadMentionedCount += c.getUnreadMessageCount();
        }

        UIConversation mUiConversation = UIConversation.obtain(conversation,
                RongContext.getInstance().getConversationGatherState(conversation.getConversationType().getName())
        );
        mUiConversation.setUnReadMessageCount(unreadMentionedCount);
        mUiConversation.setTop(isTop);
        mUiConversation.setMentionedFlag(containsMentioned);
        return mUiConversation;
    }

    /**
     * 更新收到新消息的UI
     */
    private UIConversation makeUiConversation(Message message, int position) {
        RLog.d(TAG, "makeUiConversation pos = " + position);
        UIConversation uiConversation;
        if (position >= 0) {
            uiConversation = (UIConversation) mAdapter.getItem(position);
            if (uiConversation != null) {
                uiConversation.setMessageContent(message.getContent());
                if ((message.getMessageDirection()) == Message.MessageDirection.SEND) {
                    uiConversation.setUIConversationTime(message.getSentTime());
                    if (RongIM.getInstance() != null) {
                        uiConversation.setConversationSenderId(RongIM.getInstance().getCurrentUserId());
                    }
                } else {
                    uiConversation.setUIConversationTime(message.getSentTime());
                    uiConversation.setConversationSenderId(message.getSenderUserId());
                }
                uiConversation.setConversationGatherState(!mIsSubList && AccountIdUtils.isValidAccount(message.getTargetId()));
                uiConversation.setConversationTargetId(message.getTargetId());
                uiConversation.setConversationContent(uiConversation.buildConversationContent(uiConversation));
                uiConversation.setSentStatus(message.getSentStatus());
                uiConversation.setLatestMessageId(message.getMessageId());
                if (!uiConversation.getMentionedFlag() && RongMentionManager.getInstance().isMentioned(message)) {
                    uiConversation.setMentionedFlag(true);
                }
            }
        } else {
            Conversation conversation = RongIM.getInstance().getConversation(message.getConversationType(), message.getTargetId());
            if (conversation != null) {
                uiConversation = ConversationUtils.fromConversation(conversation, !mIsSubList && AccountIdUtils.isValidAccountOf(message.getConversationType().getName(), message.getTargetId()));
            } else {
                uiConversation = ConversationUtils.fromMessage(message, !mIsSubList && AccountIdUtils.isValidAccountOf(message.getConversationType().getName(), message.getTargetId()));
            }
            if (conversation_settings.containsKey(uiConversation.getConversationTargetId())) {
                ConversationSetting setting = conversation_settings.get(uiConversation.getConversationTargetId());
                switch (setting.action) {
                    case 0:
                        RongIM.getInstance().setConversationToTop(uiConversation.getConversationType(), uiConversation.getConversationTargetId(), setting.flag == 1, null);
                        uiConversation.setTop(setting.flag == 1);
                        break;
                }
            }
        }
        return uiConversation;
    }

    /**
     * 将集合中的消息更新到UI列表中
     */
    private void makeUiConversationList(List<Conversation> list) {

        for (Conversation conversation : list) {
            Conversation.ConversationType conversationType = conversation.getConversationType();
            boolean conversationGatherState = !mIsSubList && AccountIdUtils.isValidAccountOf(conversationType.getName(), conversation.getTargetId());
            int index = mAdapter.lastIndexOfTarget(conversationType, conversation.getTargetId());
            UIConversation uiConversation = ConversationUtils.fromConversation(conversation, conversationGatherState);
            if (conversation.getTargetId().equals("0")) {
                conversation.setUnreadMessageCount(0);
            } else if (!AccountIdUtils.isMainAccount(conversation.getTargetId()) && (!mIsSubList || AccountIdUtils.isValidAccount(conversation.getTargetId()))) {
                if (index >= 0) {
                    uiConversation = (UIConversation) mAdapter.getItem(index);
                    if (conversation.isTop()) {
                        uiConversation.setTop(true);
                    }
                    if (!uiConversation.getMentionedFlag()) {
                        uiConversation.setMentionedFlag(conversation.getMentionedCount() > 0);
                    }
                } else {
                    mAdapter.add(uiConversation);
                }
            }
            refreshUnreadCount(uiConversation.getConversationType(), uiConversation.getConversationTargetId());
        }
    }

    /**
     * 移除某公共服务的Item
     */
    private void publicServiceFollowEvent(Event.PublicServiceFollowableEvent event) {
        if (event != null && !event.isFollow()) {
            int index = mAdapter.lastIndexOfTarget(event.getConversationType(), event.getTargetId());
            if (index >= 0) {
                mAdapter.remove(index);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 更新服务信息
     */
    private void publicServiceProfile(PublicServiceProfile publicServiceProfile) {
        int count = mAdapter.getCount();

        boolean gatherState = RongContext.getInstance().getConversationGatherState(publicServiceProfile.getConversationType().getName());
        for (int i = 0; i < count; i++) {
            if (((UIConversation) mAdapter.getItem(i)).getConversationType().equals(publicServiceProfile.getConversationType())
                    && ((UIConversation) mAdapter.getItem(i)).getConversationTargetId().equals(publicServiceProfile.getTargetId())) {
                if (!gatherState) {
                    ((UIConversation) mAdapter.getItem(i)).setUIConversationTitle(publicServiceProfile.getName());
                    ((UIConversation) mAdapter.getItem(i)).setIconUrl(publicServiceProfile.getPortraitUri());
                    mAdapter.getView(i, mList.getChildAt(i - mList.getFirstVisiblePosition()), this.mList);
                }
                break;
            }

        }
    }

    private void refreshEvent(TextHolder event) {
        if (event == null) {
            RLog.e(TAG, "JustRefreshEvent is null");
            return;
        }

        RLog.d(TAG, "JustRefreshEvent event.getTargetId() = " + event.getText() + " this.mAdapter.getCount() = " + mAdapter.getCount());
        for (int i = 0; i < mAdapter.getCount(); i++) {
            UIConversation tempUIConversation = (UIConversation) mAdapter.getItem(i);
            if (TextUtils.equals(event.getText(), tempUIConversation.getConversationTargetId())) {
                RLog.d(TAG, "JustRefreshEvent find tempUIConversation = " + event.getText() + "this.mList.getFirstVisiblePosition() = " + mList.getFirstVisiblePosition());
                if (i >= mList.getFirstVisiblePosition() && i <= mList.getLastVisiblePosition()) {
                    mAdapter.getView(i, mList.getChildAt(i - mList.getFirstVisiblePosition()), mList);
                }
            }
        }
    }


    /**
     * 拉取UI更新未读数
     */
    private void refreshUnreadCount(Conversation.ConversationType conversationType, String targetId) {
        if (RongIM.getInstance() != null) {
            if (RongContext.getInstance().getConversationGatherState(conversationType.getName())) {
                RongIM.getInstance().getUnreadCount(new RongIMClient.ResultCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer integer) {
                        int index = mAdapter.lastIndexOfTarget(conversationType, targetId);
                        if (index >= 0) {
                            ((UIConversation) mAdapter.getItem(index)).setUnReadMessageCount(integer);
                            mAdapter.getView(index, mList.getChildAt(index - mList.getFirstVisiblePosition()), mList);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        System.err.print("Throw exception when get unread message count from ipc remote side!");
                    }
                }, conversationType);
            } else if (!mIsSubList && AccountIdUtils.isValidAccount(targetId)) {
                // the gathered row: what the service accounts hold unread
                RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                    @Override
                    public void onSuccess(List<Conversation> conversations) {
                        int unread = 0;
                        for (Conversation c : conversations) {
                            unread += AccountIdUtils.isValidAccount(c.getTargetId()) ? c.getUnreadMessageCount() : 0;
                        }
                        int index = mAdapter.lastIndexOfTarget(conversationType, targetId);
                        if (index >= 0) {
                            ((UIConversation) mAdapter.getItem(index)).setUnReadMessageCount(unread);
                            mAdapter.getView(index, mList.getChildAt(index - mList.getFirstVisiblePosition()), mList);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                }, conversationType);
            } else {
                RongIM.getInstance().getUnreadCount(conversationType, targetId, new RongIMClient.ResultCallback<Integer>() {
                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }

                    @Override
                    public void onSuccess(Integer integer) {
                        int index = mAdapter.lastIndexOfTarget(conversationType, targetId);
                        if (index >= 0) {
                            UIConversation uiConversation = (UIConversation) mAdapter.getItem(index);
                            uiConversation.setUnReadMessageCount(integer);
                            mAdapter.updateConversationView(mList.getChildAt(index - mList.getFirstVisiblePosition()), index, uiConversation);
                        }
                    }
                });
            }
        }
    }

    private void removeINNERAPPPUBSERVICE() {
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if (conversations == null) {
                    return;
                }

                for (Conversation item : conversations) {
                    if (AccountIdUtils.isValidAccount(item.getTargetId())) {
                        RongIM.getInstance().removeConversation(item.getConversationType(), item.getTargetId());
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        }, Conversation.ConversationType.PRIVATE);
    }

    private void setNotificationBarVisibility
            (RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        if (!mIsVisibleToUser)
            return;

        if (!getResources().getBoolean(R.bool.rc_is_show_warning_notification)) {
            RLog.e(TAG, "rc_is_show_warning_notification is disabled.");
            return;
        }

        String title = null;
        if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE)) {
            title = getResources().getString(R.string.public_rc_network_invalid);
        } else if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT)) {
            title = getResources().getString(R.string.rc_notice_tick);
        } else if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            mNotificationBar.setVisibility(View.GONE);
        } else if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
            title = getResources().getString(R.string.rc_notice_disconnect);
        } else if (status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING)) {
            title = getResources().getString(R.string.rc_notice_connecting);
        }
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            title = getResources().getString(R.string.public_network_invalid);
        }
        if (title != null) {
            if (mNotificationBar.getVisibility() == View.GONE) {
                final String barText = title;
                //延迟16秒显示连接状态
                getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!RongIMClient.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                            mNotificationBar.setVisibility(View.VISIBLE);
                            mNotificationBarText.setText(barText);
                            if (RongIMClient.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING)) {
                                mNotificationBarImage.setImageDrawable(getResources().getDrawable(R.drawable.rc_notification_connecting_animated));
                            } else {
                                mNotificationBarImage.setImageDrawable(getResources().getDrawable(R.drawable.rc_notification_network_available));
                            }
                        }
                    }
                }, 1000 * 16);
            } else {
                mNotificationBarText.setText(title);
                if (RongIMClient.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING)) {
                    mNotificationBarImage.setImageDrawable(getResources().getDrawable(R.drawable.rc_notification_connecting_animated));
                } else {
                    mNotificationBarImage.setImageDrawable(getResources().getDrawable(R.drawable.rc_notification_network_available));
                }
            }
        }
    }

    private void showEasterEggIfNeed() {
        if (EasterEggHelper.isEventActive()) {
            UiThreadExecutor.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EasterEggHelper.show(getContext());
                }
            }, 2000L);
        }
    }

    /**
     * 自已通过电脑端时，处理消息的红点更新
     */
    private void syncReadStatus(Event.SyncReadStatusEvent event) {
        refreshUnreadCount(event.getConversationType(), event.getTargetId());
        int index = mAdapter.lastIndexOfTarget(event.getConversationType(), event.getTargetId());
        if (index != -1) {
            UIConversation mUiConversation = (UIConversation) mAdapter.getItem(index);
            if (index >= mList.getFirstVisiblePosition() && index <= mList.getLastVisiblePosition()) {
                mAdapter.getView(index, mList.getChildAt(index - mList.getFirstVisiblePosition()), mList);
            }
        }
    }

    private void updateConnectEvent(Event.ConnectEvent event) {
        if (isShowWithoutConnected) {
            forceRefreshAll();
            LinearLayout layout = (LinearLayout) mList.getEmptyView();
            TextView textView = (TextView) findViewById(layout, R.id.rc_empty_tv);
            textView.setText(RongContext.getInstance().getResources().getString(R.string.rc_conversation_list_empty_prompt));
            isShowWithoutConnected = false;
        }
    }

    private void updateConnectStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        RLog.d(TAG, "ConnectionStatus, " + connectionStatus.toString());
        setNotificationBarVisibility(connectionStatus);
        if (isShowWithoutConnected && connectionStatus.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            forceRefreshAll();
            isShowWithoutConnected = false;
        }
    }

    private void updateDiscussion(Discussion discussion) {
        RLog.d(TAG, "updateDiscussion: name=" + discussion.getName() + ", id=" + discussion.getId());
        for (int index = 0, count = mAdapter.getCount(); index < count; index++) {
            UIConversation mUiConversation = (UIConversation) mAdapter.getItem(index);
            if (mUiConversation != null && mUiConversation.getConversationType().equals(Conversation.ConversationType.DISCUSSION) && mUiConversation.getConversationTargetId().equals(discussion.getId())) {
                if (RongContext.getInstance().getConversationGatherState(mUiConversation.getConversationType().getName())) {
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    Spannable data = RongContext.getInstance().getMessageTemplate(mUiConversation.getMessageContent().getClass()).getContentSummary(mUiConversation.getMessageContent());
                    if (data != null) {
                        if (mUiConversation.getMessageContent() instanceof VoiceMessage) {
                            Conversation conversation = RongIM.getInstance().getConversation(mUiConversation.getConversationType(), mUiConversation.getConversationTargetId());
                            if (conversation.getReceivedStatus().isListened()) {
                                data.setSpan(new ForegroundColorSpan(RongContext.getInstance().getResources().getColor(R.color.rc_text_color_secondary)), 0, data.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                data.setSpan(new ForegroundColorSpan(RongContext.getInstance().getResources().getColor(R.color.rc_voice_color)), 0, data.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        builder.append(discussion.getName()).append(" : ").append(data);
                    } else {
                        builder.append(discussion.getName());

                    }
                    mUiConversation.setConversationContent(builder);
                } else {
                    mUiConversation.setUIConversationTitle(discussion.getName());
                }
                if (index >= mList.getFirstVisiblePosition() && index <= mList.getLastVisiblePosition()) {
                    mAdapter.getView(index, mList.getChildAt(index - mList.getFirstVisiblePosition()), mList);
                }
            }
        }
    }

    private void updateDraft(Draft draft) {
        if (draft == null) {
            return;
        }

        Conversation.ConversationType type = Conversation.ConversationType.setValue(draft.getType());
        if (type == null || !mSupportConversationList.contains(type)) {
            RLog.w(TAG, type + " should not show in conversation list.");
            return;
        }

        RLog.i(TAG, "Draft ConversationType : " + type.getName());

        int index = mAdapter.lastIndexOfTarget(type, draft.getId());

        UIConversation conversation = null;

        if (index >= 0) {
            conversation = (UIConversation) mAdapter.getItem(index);
            if (conversation.getConversationTargetId().equals(draft.getId())) {
                conversation.setDraft(draft.getContent());
                if (!TextUtils.isEmpty(draft.getContent())) {
                    conversation.setSentStatus(null);
                }
            } else {
                return;
            }
            if (index >= mList.getFirstVisiblePosition() && index <= mList.getLastVisiblePosition()) {
                mAdapter.getView(index, mList.getChildAt(index - mList.getFirstVisiblePosition()), mList);
            }

        } else {
            if (TextUtils.isEmpty(draft.getContent())) {
                return;
            }
        }
    }

    private void updateGroup(Group group) {
        RLog.d(TAG, "updateGroup Group: name=" + group.getName() + ", id=" + group.getId() + " count = " + mAdapter.getCount());

        if (!TextUtils.isEmpty(group.getName())) {

            int count = mAdapter.getCount();
            for (int index = 0; index < count; index++) {
                UIConversation mUiConversation = (UIConversation) mAdapter.getItem(index);
                if (mUiConversation != null && mUiConversation.getConversationType().equals(Conversation.ConversationType.GROUP) && mUiConversation.getConversationTargetId().equals(group.getId())) {
                    if (RongContext.getInstance().getConversationGatherState(mUiConversation.getConversationType().getName())) {
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        Spannable data = RongContext.getInstance().getMessageTemplate(mUiConversation.getMessageContent().getClass()).getContentSummary(mUiConversation.getMessageContent());
                        if (mUiConversation.getMessageContent() instanceof VoiceMessage) {
                            Conversation conversation = RongIM.getInstance().getConversation(mUiConversation.getConversationType(), mUiConversation.getConversationTargetId());
                            if (conversation.getReceivedStatus().isListened()) {
                                data.setSpan(new ForegroundColorSpan(RongContext.getInstance().getResources().getColor(R.color.rc_text_color_secondary)), 0, data.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                data.setSpan(new ForegroundColorSpan(RongContext.getInstance().getResources().getColor(R.color.rc_voice_color)), 0, data.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        builder.append(group.getName()).append(" : ").append(data);
                        mUiConversation.setConversationContent(builder);
                        if (group.getPortraitUri() != null) {
                            mUiConversation.setIconUrl(group.getPortraitUri());
                        }
                    } else {
                        mUiConversation.setUIConversationTitle(group.getName());
                        if (group.getPortraitUri() != null) {
                            mUiConversation.setIconUrl(group.getPortraitUri());
                        }
                    }

                    RLog.d(TAG, "updateGroupView Group: name=" + group.getName() + ", id=" + group.getId() + ", i = " + index + ", this.mList.getLastVisiblePosition()" + mList.getLastVisiblePosition());
                    if (index >= mList.getFirstVisiblePosition() && index <= mList.getLastVisiblePosition()) {
                        mAdapter.getView(index, mList.getChildAt(index - mList.getFirstVisiblePosition()), mList);
                    }
                }
            }
        }
    }

    /*
     * 当前用户退群后，从会话列表移除该群会话
     */
    private void updateGroupBaseMessage(final GroupBaseMessage message) {
        if (message instanceof UserLeaveGroupMessage) {
            UserLeaveGroupMessage userLeaveGroupMessage = (UserLeaveGroupMessage) message;
            int[] ids = userLeaveGroupMessage.getUser_ids();
            if (ids != null) {
                int currentId = Integer.valueOf(SessionHolder.getUserId());
                for (int id : ids) {
                    if (id == currentId) {
                        RongIMClient.getInstance().removeConversation(
                                Conversation.ConversationType.GROUP,
                                ContactIdCodec.encodeId(message.getExt_info().getGroup_Type(),
                                        String.valueOf(message.getId())),
                                new RongIMClient.ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean bool) {
                                        if (bool.equals(Boolean.TRUE)) {
                                            int index = mAdapter.lastIndexOfTarget
                                                    (Conversation.ConversationType.GROUP,
                                                            ContactIdCodec.encodeId(
                                                                    message.getExt_info()
                                                                            .getGroup_Type(),
                                                                    String.valueOf(message
                                                                            .getId())));
                                            if (index >= 0) {
                                                mAdapter.remove(index);
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                    }
                                });
                    }
                }
            }
        }

    }

    private void updateGroupUser(Event.GroupUserInfoEvent event) {
        GroupUserInfo groupUserInfo = event.getUserInfo();
        Log.d(TAG, "updateGroupUser: " + (groupUserInfo != null ? groupUserInfo.getUserId() : null));

        if (groupUserInfo != null && !TextUtils.isEmpty(groupUserInfo.getNickname())) {
            for (int i = 0, count = mAdapter.getCount(); i < count; i++) {
                UIConversation mUiConversation = (UIConversation) mAdapter.getItem(i);
                Conversation.ConversationType conversationType = mUiConversation.getConversationType();
                boolean state = RongContext.getInstance().getConversationGatherState(mUiConversation.getConversationType().getName());
                boolean isShowNameFromContent;
                if (mUiConversation.getMessageContent() == null)
                    isShowNameFromContent = false;
                else
                    isShowNameFromContent = RongContext.getInstance().getMessageProviderTag(mUiConversation.getMessageContent().getClass()).showSummaryWithName();
                if (!state && isShowNameFromContent && conversationType.equals(Conversation.ConversationType.GROUP) && mUiConversation.getConversationSenderId().equals(groupUserInfo.getUserId())) {
                    Spannable data = RongContext.getInstance().getMessageTemplate(mUiConversation.getMessageContent().getClass()).getContentSummary(mUiConversation.getMessageContent());
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    if (mUiConversation.getMessageContent() instanceof VoiceMessage) {
                        Conversation conversation = RongIM.getInstance().getConversation(mUiConversation.getConversationType(), mUiConversation.getConversationTargetId());
                        if (conversation.getReceivedStatus().isListened()) {
                            data.setSpan(new ForegroundColorSpan(RongContext.getInstance().getResources().getColor(R.color.rc_text_color_secondary)), 0, data.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            data.setSpan(new ForegroundColorSpan(RongContext.getInstance().getResources().getColor(R.color.rc_voice_color)), 0, data.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    if (mUiConversation.getConversationTargetId().equals(groupUserInfo.getGroupId())) {
                        mUiConversation.addNickname(groupUserInfo.getUserId());
                        builder.append(groupUserInfo.getNickname()).append(" : ").append(data);
                        mUiConversation.setConversationContent(builder);
                    }
                    if (i >= mList.getFirstVisiblePosition() && i <= mList.getLastVisiblePosition()) {
                        mAdapter.getView(i, mList.getChildAt(i - mList.getFirstVisiblePosition()), mList);
                    }
                }
            }
        }
    }

    private void updateMessage(Message message) {
        if (isExcludeMessage(message)) {
            return;
        }

        RLog.d(TAG, "updateMessage Receive Message: name=" + message.getObjectName() + ", type=" + message.getConversationType());

        if ((mSupportConversationList.size() != 0 && !mSupportConversationList.contains(message.getConversationType())) || (mSupportConversationList.size() == 0 && (message.getConversationType() == Conversation.ConversationType.CHATROOM || message.getConversationType() == Conversation.ConversationType.CUSTOMER_SERVICE))) {
            RLog.d(TAG, "updateMessage, Not included in conversation list. Return directly!");
            return;
        }

        int index = mAdapter.lastIndexOfTarget(message.getConversationType(), message.getTargetId());
        UIConversation uiConversation;

        uiConversation = makeUiConversation(message, index);
        int newIndex = ConversationListUtils.findPositionForNewConversation(uiConversation, mAdapter);
        if (index >= 0) {
            if (newIndex == index) {
                mAdapter.getView(newIndex, mList.getChildAt(newIndex - mList.getFirstVisiblePosition()), mList);
            } else {
                mAdapter.remove(index);
                mAdapter.add(uiConversation, newIndex);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            mAdapter.add(uiConversation, newIndex);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void updateMsgContent(MessageContent messageContent) {
        RLog.d(TAG, "updateMsgContent");
        if (messageContent == null) {
            RLog.d(TAG, "MessageContent is null");
            return;
        }

        if (isExcludeMessage(messageContent)) {
            return;
        }

        for (int i = 0; i < mAdapter.getCount(); i++) {
            UIConversation newItem = (UIConversation) mAdapter.getItem(i);
            if (newItem.getMessageContent() == messageContent) {
                newItem.setMessageContent(messageContent);
                newItem.setConversationContent(newItem.buildConversationContent(newItem));
                if (i >= mList.getFirstVisiblePosition() && i <= mList.getLastVisiblePosition()) {
                    mAdapter.getView(i, mList.getChildAt(i - mList.getFirstVisiblePosition()), mList);
                }
            }

        }
    }

    /**
     * 收到新的融云消息事件，根据新消息的内容更新列表状态
     */
    private void updateOnReceiveEvent(final Event.OnReceiveMessageEvent event) {
        Message message = event.getMessage();
        if (message == null || isExcludeMessage(message)) {
            return;
        }
        final String targetId = message.getTargetId();
        final Conversation.ConversationType conversationType = message.getConversationType();
        int index;
        UIConversation uiConversation;

        if ((mSupportConversationList.size() != 0 && !mSupportConversationList.contains(conversationType)) || (mSupportConversationList.size() == 0 && (conversationType == Conversation.ConversationType.CHATROOM || conversationType == Conversation.ConversationType.CUSTOMER_SERVICE))) {
            Log.e(TAG, "Not included in conversation list. Return directly!");
            return;
        } else if (message.getTargetId().equals("0")) {
            Log.e(TAG, "Server send message, do not display int the ConversationList!");
            index = mAdapter.lastIndexOfTarget(message.getConversationType(), message.getTargetId());
            if (index != -1) {
                mAdapter.remove(index);
            }
            if (message.getContent() instanceof UserLeaveGroupMessage) {
                UserLeaveGroupMessage userLeaveGroupMessage = (UserLeaveGroupMessage) message.getContent();
                index = mAdapter.lastIndexOfTarget(Conversation.ConversationType.GROUP,
                        ContactIdCodec.encodeId(userLeaveGroupMessage.getExt_info().getGroup_Type(),
                                String.valueOf(userLeaveGroupMessage.getId())));
                if (index != -1) {
                    mAdapter.remove(index);
                }
            }
            return;
        } else if (mAdapter == null) {
            Log.d(TAG, "the conversation list adapter is null. Cache the received message firstly!!!");
            mMessageCache.add(message);
            return;
        } else {
            index = mAdapter.lastIndexOfTarget(conversationType, targetId);
            uiConversation = makeUiConversation(message, index);
            int newIndex = ConversationListUtils.findPositionForNewConversation(uiConversation, mAdapter);
            if (AccountIdUtils.isValidAccount(targetId)) {
                ConversationPrefs.markConversation(targetId);
            }
            if (index < 0) {
                mAdapter.add(uiConversation, newIndex);
            } else if (index != newIndex) {
                mAdapter.remove(index);
                mAdapter.add(uiConversation, newIndex);
            }
            mAdapter.notifyDataSetChanged();
        }

        //本地消息或计数消息，拉取UI更新未读数
        MsgTag msgTag = message.getContent();
        if (msgTag != null && (msgTag.flag() & 0x3) == 0x3) {
            refreshUnreadCount(conversationType, targetId);
        }

        if (RongContext.getInstance().getConversationGatherState(conversationType.getName())) {
            RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                @Override
                public void onSuccess(List<Conversation> conversations) {
                    for (Conversation c : conversations) {
                        if (conversations == null || conversations.size() == 0)
                            break;
                        if (c.getConversationType().equals(conversationType) && c.getTargetId().equals(targetId)) {
                            int index = mAdapter.lastIndexOfTarget(c.getConversationType(), c.getTargetId());
                            if (index >= 0) {
                                UIConversation item = (UIConversation) mAdapter.getItem(index);
                                item.setDraft(c.getDraft());
                                if (TextUtils.isEmpty(c.getDraft())) {
                                    item.setSentStatus(null);
                                } else {
                                    item.setSentStatus(c.getSentStatus());
                                }

                                if (index >= mList.getFirstVisiblePosition() && index <= mList.getLastVisiblePosition()) {
                                    mAdapter.getView(index, mList.getChildAt(index - mList.getFirstVisiblePosition()), mList);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            }, conversationType);
        }
    }

    private void updateReadReceiptEvent(Event.ReadReceiptEvent event) {
        if (mAdapter == null) {
            Log.d(TAG, "the conversation list adapter is null.");
            return;
        }

        int index = mAdapter.lastIndexOfTarget(event.getMessage().getConversationType(), event.getMessage().getTargetId());
        if (!RongContext.getInstance().getConversationGatherState(event.getMessage().getConversationType().getName()) && index >= 0) {
            UIConversation targetUIConversation = (UIConversation) mAdapter.getItem(index);
            if (ReadReceiptUtils.getReadReceiptMsgSentTIme(event) >= targetUIConversation.getUIConversationTime() && targetUIConversation.getConversationSenderId().equals(RongIMClient.getInstance().getCurrentUserId())) {
                targetUIConversation.setSentStatus(Message.SentStatus.READ);
                if (index >= mList.getFirstVisiblePosition() && index <= mList.getLastVisiblePosition()) {
                    mAdapter.getView(index, mList.getChildAt(index - mList.getFirstVisiblePosition()), mList);
                }
            }
        }
    }

    private void updateRecallEvent(Event.MessageRecallEvent event) {
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            final UIConversation item = (UIConversation) mAdapter.getItem(i);
            if (event.getMessageId() == item.getLatestMessageId()) {
                if (item.getConversationGatherState()) {
                    RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback
                            <List<Conversation>>() {
                        @Override
                        public void onSuccess(List<Conversation> conversations) {
                            if (conversations == null || conversations.size() == 0)
                                return;

                            UIConversation uiConversation = makeUIConversationFromList(conversations);
                            int index = mAdapter.lastIndexOfTarget(uiConversation.getConversationType(), uiConversation.getConversationTargetId());
                            if (index >= 0) {
                                mAdapter.remove(index);
                            }
                            uiConversation.setIconUrl(item.getIconUrl());
                            index = ConversationListUtils.findPositionForNewConversation(uiConversation, mAdapter);
                            mAdapter.add(uiConversation, index);
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                        }
                    }, item.getConversationType());
                } else {
                    RongIM.getInstance().getConversation(
                            item.getConversationType(),
                            item.getConversationTargetId(),
                            new RongIMClient.ResultCallback<Conversation>() {
                                @Override
                                public void onSuccess(Conversation conversation) {
                                    if (conversation != null) {
                                        UIConversation uiConversation = UIConversation.obtain(conversation, false);
                                        int index = mAdapter.lastIndexOfTarget(conversation.getConversationType(), conversation.getTargetId());
                                        if (index >= 0) {
                                            mAdapter.remove(index);
                                        }
                                        index = ConversationListUtils.findPositionForNewConversation(uiConversation, mAdapter);
                                        mAdapter.add(uiConversation, index);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {

                                }
                            }
                    );
                }
                break;
            }
        }
    }

    private void updateRedIconState() {
        List<UIConversation> list = mAdapter.getList();
        for (int i = 0; i < list.size(); i++) {
            final boolean lastFlag = (i == list.size() - 1);
            UIConversation uiConversation = list.get(i);
            final UIConversation item = uiConversation;
            EChatSettingUtils.isNotInterrupt(uiConversation.getConversationType(),
                    uiConversation.getConversationTargetId(),
                    new EChatSettingUtils.Callback() {
                        @Override
                        public void isNotInterrupt(boolean flag) {
                            item.isNotInterrupt = flag;
                            if (lastFlag && mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
    }

    /**
     * 当接收到融云的刷新通知时，更新进度条状态并重新拉取会话列表
     */
    private void updateRefreshAllEvent(Event.RefreshAllEvent event) {
        if (Event.RefreshAllEvent.RefreshAllStatus.START.equals(event.getStatus()) || Event.RefreshAllEvent.RefreshAllStatus.REFRESHING.equals(event.getStatus())) {
            mUpdateMsgProgress.setVisibility(View.VISIBLE);
        } else if (Event.RefreshAllEvent.RefreshAllStatus.END.equals(event.getStatus())) {
            if (mUpdateMsgProgress.getVisibility() != View.VISIBLE) {
                return;
            }
            mUpdateMsgProgress.setVisibility(View.GONE);
            isRefreshingList = true;
            countUnreadMsg();
        }
        forceRefreshAll();
    }

    private void updateUIConversations() {
        if (mList == null) {
            return;
        }
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            UIConversation conversation = (UIConversation) mAdapter.getItem(i);
            if (!TextUtils.isEmpty(conversation.getUIConversationTitle())) {
                continue;
            }
            TeamBean teamBean = TeamInfoData.getInstance().getCachedTeam(conversation.getConversationTargetId());
            if (teamBean != null) {
                conversation.setUIConversationTitle(teamBean.getName());
                if (teamBean.getAvatar() == null) {
                    teamBean.setAvatar(AvatarUrls.getAvatarUrl(teamBean.isSupportedType()));
                }
                conversation.setIconUrl(Uri.parse(teamBean.getAvatar()));
            }
        }
        if (isAdded()) {
            LogHelper.logDebug(FliedDef.TEAMUPDATE, TAG + " updateConversations");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        } else {
            LogHelper.logDebug(FliedDef.TEAMUPDATE, TAG + " updateConversations not added");
        }
    }

    private void updateUserInfo(UserInfo info) {
        if (info.getName() != null) {
            for (int i = 0, count = mAdapter.getCount(); i < count; i++) {
                UIConversation item = (UIConversation) mAdapter.getItem(i);
                String name = item.getConversationType().getName();
                // a gathered row (the service accounts') keeps its label
                boolean state = item.getConversationGatherState() || RongContext.getInstance().getConversationGatherState(item.getConversationType().getName());
                boolean isShowNameFromContent = false;
                if (item.hasNickname(info.getUserId()) && (!item.getConversationSenderId().equals(info.getUserId()))) {
                    continue;
                } else {
                    if (item.getMessageContent() == null) {
                        isShowNameFromContent = false;
                    } else {
                        isShowNameFromContent = RongContext.getInstance().getMessageProviderTag(item.getMessageContent().getClass()).showSummaryWithName();
                    }
                    if (!state && isShowNameFromContent && (name.equals("group") || name.equals("discussion")) && item.getConversationSenderId().equals(info.getUserId())) {
                        Spannable data = RongContext.getInstance().getMessageTemplate(item.getMessageContent().getClass()).getContentSummary(item.getMessageContent());
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        if (item.getMessageContent() instanceof VoiceMessage) {
                            Conversation conversation = RongIM.getInstance().getConversation(item.getConversationType(), item.getConversationTargetId());
                            if (conversation.getReceivedStatus().isListened()) {
                                data.setSpan(new ForegroundColorSpan(RongContext.getInstance().getResources().getColor(R.color.rc_text_color_secondary)), 0, data.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                data.setSpan(new ForegroundColorSpan(RongContext.getInstance().getResources().getColor(R.color.rc_voice_color)), 0, data.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        builder.append(info.getName()).append(" : ").append(data);
                        item.setConversationContent(builder);
                        mAdapter.updateConversationView(this.mList.getChildAt(i - this.mList.getFirstVisiblePosition()), i, item);
                    } else if (item.getConversationTargetId().equals(info.getUserId())) {
                        if (state || (name != "private" && name != "system")) {
                            if (isShowNameFromContent) {
                                Spannable data = RongContext.getInstance().getMessageTemplate(item.getMessageContent().getClass()).getContentSummary(item.getMessageContent());
                                SpannableStringBuilder builder = new SpannableStringBuilder();
                                if (data != null) {
                                    if (item.getMessageContent() instanceof VoiceMessage) {
                                        Conversation conversation = RongIM.getInstance().getConversation(item.getConversationType(), item.getConversationTargetId());
                                        if (conversation.getReceivedStatus().isListened()) {
                                            data.setSpan(new ForegroundColorSpan(RongContext.getInstance().getResources().getColor(R.color.rc_text_color_secondary)), 0, data.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        } else {
                                            data.setSpan(new ForegroundColorSpan(RongContext.getInstance().getResources().getColor(R.color.rc_voice_color)), 0, data.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }
                                    }
                                    builder.append(info.getName()).append(" : ").append(data);
                                } else {
                                    builder.append(info.getName());
                                }
                                item.setConversationContent(builder);
                                item.setIconUrl(info.getPortraitUri());
                            }
                        } else {
                            item.setUIConversationTitle(info.getName());
                            item.setIconUrl(info.getPortraitUri());
                        }
                        mAdapter.updateConversationView(this.mList.getChildAt(i - this.mList.getFirstVisiblePosition()), i, item);
                    }
                }
            }
        }
    }

    public void clearMessageEvent(Event.MessagesClearEvent event) {
        int index;
        index = mAdapter.lastIndexOfTarget(event.getType(), event.getTargetId());
        if (index >= 0) {
            if (RongContext.getInstance().getConversationGatherState(event.getType().getName())) {
                RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                    @Override
                    public void onSuccess(List<Conversation> conversations) {

                        if (conversations == null || conversations.size() == 0)
                            return;

                        UIConversation uiConversation = makeUIConversationFromList(conversations);
                        int index = mAdapter.lastIndexOfTarget(uiConversation.getConversationType(), uiConversation.getConversationTargetId());
                        if (index >= 0) {
                            mAdapter.remove(index);
                        }
                        index = ConversationListUtils.findPositionForNewConversation(uiConversation, mAdapter);
                        mAdapter.add(uiConversation, index);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                }, Conversation.ConversationType.GROUP);
            } else {
                RongIMClient.getInstance().getConversation(event.getType(), event.getTargetId(), new RongIMClient.ResultCallback<Conversation>() {
                    @Override
                    public void onSuccess(Conversation conversation) {
                        if (conversation != null) {
                            UIConversation uiConversation = UIConversation.obtain(conversation, false);
                            int index = mAdapter.lastIndexOfTarget(conversation.getConversationType(), conversation.getTargetId());
                            if (index >= 0) {
                                mAdapter.remove(index);
                            }
                            index = ConversationListUtils.findPositionForNewConversation(uiConversation, mAdapter);
                            mAdapter.add(uiConversation, index);
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
            }
        }
    }

    public void createDiscussionEvent(Event.CreateDiscussionEvent event) {
        RLog.d(TAG, "createDiscussionEvent");

        UIConversation uiConversation = new UIConversation();
        uiConversation.setConversationType(Conversation.ConversationType.DISCUSSION);
        if (event.getDiscussionName() != null) {
            uiConversation.setUIConversationTitle(event.getDiscussionName());
        } else {
            uiConversation.setUIConversationTitle("");
        }
        uiConversation.setConversationTargetId(event.getDiscussionId());
        uiConversation.setUIConversationTime(System.currentTimeMillis());

        boolean state = RongContext.getInstance().getConversationGatherState(Conversation.ConversationType.DISCUSSION.getName());
        uiConversation.setConversationGatherState(state);

        if (state) {
            uiConversation.setUIConversationTitle(RongContext.getInstance().getGatheredConversationTitle(uiConversation.getConversationType()));
        }

        if (mAdapter.lastIndexOfType(Conversation.ConversationType.DISCUSSION) == -1) {
            mAdapter.add(uiConversation, ConversationListUtils.findPositionForNewConversation(uiConversation, mAdapter));
            mAdapter.notifyDataSetChanged();
        }
    }

    public void deleteMessageEvent(Event.MessageDeleteEvent event) {
        for (int i = 0, count = mAdapter.getCount(); i < count; i++) {
            if (!event.getMessageIds().contains(((UIConversation) mAdapter.getItem(i)).getLatestMessageId())) {
                continue;
            }
            if (((UIConversation) mAdapter.getItem(i)).getConversationGatherState()) {
                RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                    @Override
                    public void onSuccess(List<Conversation> conversations) {

                        if (conversations == null || conversations.size() == 0)
                            return;

                        UIConversation uiConversation = makeUIConversationFromList(conversations);
                        int index = mAdapter.lastIndexOfTarget(uiConversation.getConversationType(), uiConversation.getConversationTargetId());
                        if (index >= 0) {
                            mAdapter.remove(index);
                        }
                        index = ConversationListUtils.findPositionForNewConversation(uiConversation, mAdapter);
                        mAdapter.add(uiConversation, index);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                }, ((UIConversation) mAdapter.getItem(i)).getConversationType());
            } else {
                RongIM.getInstance().getConversation(((UIConversation) mAdapter.getItem(i)).getConversationType(), ((UIConversation) mAdapter.getItem(i)).getConversationTargetId(), new RongIMClient.ResultCallback<Conversation>() {
                    @Override
                    public void onSuccess(Conversation conversation) {
                        if (conversation == null) {
                            RLog.d("onEventMainThread", "getConversation : onSuccess, conversation = null");
                        } else {
                            UIConversation uiConversation = UIConversation.obtain(conversation, false);
                            int index = mAdapter.lastIndexOfTarget(conversation.getConversationType(), conversation.getTargetId());
                            if (index >= 0) {
                                mAdapter.remove(index);
                            }
                            index = ConversationListUtils.findPositionForNewConversation(uiConversation, mAdapter);
                            mAdapter.add(uiConversation, index);
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
            }
            break;
        }
    }

    public void doInit() {
        setUri(Uri.parse("rong://" + BaseApplication.getInstance().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true")
                .build()
        );
        RongIMClient.getInstance().setOnRecallMessageListener(mOnRecallMessageListener);
    }

    @Override
    protected void initFragment(Uri uri) {
        Conversation.ConversationType[] conversationTypes = {
                Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.GROUP,
                Conversation.ConversationType.DISCUSSION,
                Conversation.ConversationType.SYSTEM,
                Conversation.ConversationType.CUSTOMER_SERVICE,
                Conversation.ConversationType.CHATROOM,
                Conversation.ConversationType.PUBLIC_SERVICE,
                Conversation.ConversationType.APP_PUBLIC_SERVICE,
        };

        RLog.d(TAG, "initFragment");
        if (uri == null) {
            RongIM.getInstance().getConversationList(mCallback);
        } else {
            mIsSubList = "subconversationlist".equals(uri.getLastPathSegment());
            mSupportConversationList.clear();
            for (Conversation.ConversationType conversationType : conversationTypes) {
                if (uri.getQueryParameter(conversationType.getName()) != null) {
                    mSupportConversationList.add(conversationType);
                    if ("true".equals(uri.getQueryParameter(conversationType.getName()))) {
                        RongContext.getInstance().setConversationGatherState(conversationType.getName(), true);
                    } else if ("false".equals(uri.getQueryParameter(conversationType.getName()))) {
                        RongContext.getInstance().setConversationGatherState(conversationType.getName(), false);
                    }
                }
            }
            forceRefreshAll();
        }
    }

    public void listenedMsgEvent(Event.AudioListenedEvent event) {
        int index = mAdapter.lastIndexOfTarget(event.getConversationType(), event.getTargetId());
        if (index >= 0) {
            UIConversation uiConversation = (UIConversation) mAdapter.getItem(index);
            if (uiConversation.getLatestMessageId() == event.getLatestMessageId()) {
                uiConversation.setConversationContent(uiConversation.buildConversationContent(uiConversation));
            }
            mAdapter.getView(index, mList.getChildAt(index - mList.getFirstVisiblePosition()), mList);
        }
    }

    public void notifyConversationEvent(Event.ConversationNotificationEvent ev) {
        int index = mAdapter.lastIndexOfTarget(ev.getConversationType(), ev.getTargetId());
        if (index >= 0) {
            UIConversation uiConversation = (UIConversation) mAdapter.getItem(index);
            mAdapter.updateConversationView(mList.getChildAt(index - mList.getFirstVisiblePosition()), index, uiConversation);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        RLog.d(TAG, "onAttach");
        super.onAttach(activity);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        RLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        mSupportConversationList.clear();
        doInit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RLog.d(TAG, "onCreateView");
        RongContext.getInstance().getEventBus().register(this);
        View view = inflater.inflate(R.layout.rc_fr_conversationlist, container, false);

        mNotificationBar = (LinearLayout) findViewById(view, R.id.rc_status_bar);
        mNotificationBar.setVisibility(View.GONE);
        mNotificationBarImage = (ImageView) findViewById(view, R.id.rc_status_bar_image);
        mNotificationBarText = (TextView) findViewById(view, R.id.rc_status_bar_text);
        mList = (ListView) findViewById(view, R.id.rc_list);
        mUpdateMsgProgress = (ProgressBar) getActivity().findViewById(R.id.pull_refresh_progress);

        //Empty Conversation List View
        LinearLayout emptyView = (LinearLayout) findViewById(view, R.id.rc_conversation_list_empty_layout);
        TextView textView = (TextView) findViewById(view, R.id.rc_empty_tv);
        RongIMClient.ConnectionStatusListener.ConnectionStatus status = RongIM.getInstance().getCurrentConnectionStatus();
        if (RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED.equals(status)) {
            textView.setText(RongContext.getInstance().getResources().getString(R.string.rc_conversation_list_not_connected));
        } else {
            textView.setText(RongContext.getInstance().getResources().getString(R.string.rc_conversation_list_empty_prompt));
        }

        setNotificationBarVisibility(status);
        mList.setEmptyView(emptyView);
        return view;
    }

    @Override
    public void onDestroy() {
        RLog.d(TAG, "onDestroy");
        getHandler().removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RongContext.getInstance().getEventBus().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus2.getInstance().removeListener(mMessageEvent);
    }

    @NeededForReflection
    public void onEventMainThread(Object object) {
        consumeEventMsg(object);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        showEasterEggIfNeed();
        UIConversation uiConversation = (UIConversation) adapterView.getAdapter().getItem(position);
        if (uiConversation.getMessageContent() instanceof PortalMessage) {
            PortalMessage portalMessage = (PortalMessage) uiConversation.getMessageContent();
            portalMessage.getData().run();
        } else {
            Conversation.ConversationType conversationType = uiConversation.getConversationType();
            if (!mIsSubList && AccountIdUtils.isValidAccountOf(uiConversation.getConversationType().getName(), uiConversation.getConversationTargetId())) {
                RongIM.getInstance().startSubConversationList(getActivity(), conversationType);
            } else if (RongContext.getInstance().getConversationListBehaviorListener() == null
                    || !RongContext.getInstance().getConversationListBehaviorListener().onConversationClick(getActivity(), view, uiConversation)) {
                uiConversation.setUnReadMessageCount(0);
                RongIM.getInstance().startConversation(getActivity(), conversationType, uiConversation.getConversationTargetId(), uiConversation.getUIConversationTitle());
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        UIConversation uiConversation = (UIConversation) mAdapter.getItem(position);
        if (uiConversation.getMessageContent() instanceof PortalMessage) {
            PortalMessage portalMessage = (PortalMessage) uiConversation.getMessageContent();
            PortalManager.getInstance().openMessage(getActivity(), portalMessage);
        } else {
            String conversationType = uiConversation.getConversationType().getName();
            if (RongContext.getInstance().getConversationListBehaviorListener() == null || !RongContext.getInstance().getConversationListBehaviorListener().onConversationLongClick(getActivity(), view, uiConversation)) {
                Dialog dialog = ConversationDialogs.showConversationDialog(getActivity(), uiConversation);
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        updateRedIconState();
                    }
                });
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        RLog.d(TAG, "onPause");
        super.onPause();
    }

    public void onPortalEventMainThread() {
        for (int i = mAdapter.getCount() - 1; i >= 0; --i) {
            if (((UIConversation) mAdapter.getItem(i))
                    .getMessageContent() instanceof PortalMessage) {
                mAdapter.remove(i);
            }
        }
        PortalManager.getInstance().refresh();
        List<MessageTask> messageTasks = PortalManager.getInstance()
                .getPortals();
        for (int i = 0; i < messageTasks.size(); ++i) {
            MessageTask task = messageTasks.get(i);
            if ("INNER_IM".equals(task.message.getExt())) {
                continue; // skip INNER_IM portals
            }
            Conversation conversation = PortalMessage
                    .createConversation(task);
            UIConversation uiConversation = ConversationUtils.fromConversation(conversation,
                    RongContext.getInstance().getConversationGatherState(conversation.getConversationType().getName()));

            int j = 0;
            while (j < mAdapter.getCount()) {
                UIConversation c = (UIConversation) mAdapter.getItem(j);
                if ((!c.isTop() || task.message.isConfirmed())
                        && (!c.isTop() && task.message.isConfirmed() || c.getUIConversationTime() < task.message.getTimestamp())) {
                    break;
                }
                ++j;
            }
            mAdapter.add(uiConversation, j);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        MessageNotifier.getInstance().dismissAll();
        //是否已连接上融云
        if (!RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED.equals(RongIMClient.getInstance().getCurrentConnectionStatus())) {
            RLog.d(TAG, "onResume RongCloud haven't been connected yet, so the conversation list display blank !!!");
            isShowWithoutConnected = true;
        } else {
            RLog.d(TAG, "onResume current connect status is:" + RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
            RongPushClient.clearAllPushNotifications(getActivity());
            setNotificationBarVisibility(RongIM.getInstance().getCurrentConnectionStatus());
        }
        this.mChangeReceiver.onReceive(getActivity(), new Intent("android.intent.action.USER_PRESENT"));

        updateRedIconState();

        ConversationSettings.refreshSettings(this);

        RongIM.getInstance().setChatFlag(false);
    }

    /**
     * 消息列表页面选中状态变化时调用
     */
    @Override
    public void onSelected(boolean selected) {
        this.mIsVisibleToUser = selected;
        if (selected) {
            EventTracker.trackEvent(new String[]{"message_list_clickmessage"});
            updateRedIconState();

            ConversationSettings.refreshSettings(this);
        } else {
            if (mUpdateMsgProgress != null) {
                mUpdateMsgProgress.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventTracker.trackEvent(new String[]{"message_list_enter"});
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (mAdapter == null) {
            mAdapter = new ConversationAdapter(RongContext.getInstance());
        }
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mList.setOnItemLongClickListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    public void quitDiscussionEvent(Event.QuitDiscussionEvent event) {
        int index = mAdapter.lastIndexOfTarget(Conversation.ConversationType.DISCUSSION, event.getDiscussionId());
        if (index >= 0) {
            mAdapter.remove(index);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 退出群组的处理
     */
    public void quitGroupEvent(Event.QuitGroupEvent event) {
        int index = mAdapter.lastIndexOfTarget(Conversation.ConversationType.GROUP, event.getGroupId());
        final int position = index;
        boolean state = RongContext.getInstance().getConversationGatherState(Conversation.ConversationType.GROUP.getName());

        if (index >= 0 && state) {
            RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                @Override
                public void onSuccess(List<Conversation> conversations) {
                    if (conversations == null || conversations.size() == 0) {

                        if (position >= 0) {
                            mAdapter.remove(position);
                        }
                        mAdapter.notifyDataSetChanged();

                        return;
                    }

                    UIConversation uiConversation = makeUIConversationFromList(conversations);
                    int index = mAdapter.lastIndexOfTarget(uiConversation.getConversationType(), uiConversation.getConversationTargetId());
                    if (index >= 0) {
                        mAdapter.remove(index);
                    }
                    index = ConversationListUtils.findPositionForNewConversation(uiConversation, mAdapter);
                    mAdapter.add(uiConversation, index);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            }, Conversation.ConversationType.GROUP);
        } else if (index >= 0) {
            mAdapter.remove(index);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @param conversationRemoveEvent 移除某一会话的处理
     */
    public void removeConversationEvent(final Event.ConversationRemoveEvent conversationRemoveEvent) {
        if (AccountIdUtils.isMainAccount(conversationRemoveEvent.getTargetId())) {
            removeINNERAPPPUBSERVICE();

            return;
        }

        final int index = mAdapter.lastIndexOfTarget(conversationRemoveEvent.getType(), conversationRemoveEvent.getTargetId());
        final boolean state = RongContext.getInstance().getConversationGatherState(conversationRemoveEvent.getType().getName());
        final boolean isOfficial = AccountIdUtils.isValidAccount(conversationRemoveEvent.getTargetId());

        if (!state && !isOfficial) {

            if (index >= 0) {
                mAdapter.remove(index);
                mAdapter.notifyDataSetChanged();
            }

            return;

        } else if (index >= 0) {
            RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                @Override
                public void onSuccess(List<Conversation> conversations) {
                    int position = mAdapter.lastIndexOfTarget(conversationRemoveEvent.getType(), conversationRemoveEvent.getTargetId());

                    if (conversations == null || conversations.size() == 0) {

                        if (position >= 0) {
                            mAdapter.remove(position);
                        }
                        mAdapter.notifyDataSetChanged();

                        return;
                    }

                    UIConversation temp = null;
                    UIConversation uiConversation = null;
                    if (AccountIdUtils.isValidAccount(conversationRemoveEvent.getTargetId())) {
                        uiConversation = makeOfficialUIConversationFromList(conversations);
                    } else {
                        uiConversation = makeUIConversationFromList(conversations);
                    }
                    if (position >= 0) {
                        temp = (UIConversation) mAdapter.getItem(position);
                        mAdapter.remove(position);
                    }
                    if (uiConversation != null) {
                        if (isOfficial) {
                            if (temp != null) {
                                uiConversation.setTop(temp.isTop());
                            }
                        } else {
                            position = ConversationListUtils.findPositionForNewConversation(uiConversation, mAdapter);
                        }
                        mAdapter.add(uiConversation, position);
                    }
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            }, conversationRemoveEvent.getType());
        }
    }

    public void sendMsgErrorEvent(Event.OnMessageSendErrorEvent event) {
        int index = mAdapter.lastIndexOfTarget(event.getMessage().getConversationType(), event.getMessage().getTargetId());

        if (index >= 0) {
            UIConversation uiConversation = (UIConversation) mAdapter.getItem(index);
            uiConversation.setUIConversationTime(event.getMessage().getSentTime());
            uiConversation.setMessageContent(event.getMessage().getContent());
            uiConversation.setConversationContent(uiConversation.buildConversationContent(uiConversation));
            uiConversation.setSentStatus(Message.SentStatus.FAILED);

            mAdapter.remove(index);
            index = ConversationListUtils.findPositionForNewConversation(uiConversation, mAdapter);
            mAdapter.add(uiConversation, index);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setAdapter(ConversationAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.clear();
        }
        mAdapter = adapter;
        if (mList != null && getUri() != null) {
            mList.setAdapter(adapter);
            initFragment(getUri());
        }
    }

    @Override
    public void updateFinish(String targetId, int action, int flag) {
        RLog.d(TAG, "updateFinish targetId = " + targetId);
        conversation_settings.put(targetId, new ConversationSetting(action, flag));
        if (RongIM.getInstance() == null) {
            return;
        }
        Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
        Conversation conversation = RongIM.getInstance().getConversation(conversationType, targetId);
        if (conversation == null) {
            conversationType = Conversation.ConversationType.GROUP;
            conversation = RongIM.getInstance().getConversation(conversationType, targetId);
        }
        if (conversation == null) {
            return;
        }
        RLog.d(TAG, "updateFinish targetId = " + targetId + " conversationType" + conversationType);
        if (conversationType != null) {
            switch (action) {
                case 0:
                    RongIM.getInstance().setConversationToTop(conversationType, targetId, flag == 1, null);
                    break;
            }
        } else if (AccountIdUtils.isValidAccount(targetId)) {
            RongContext.getInstance().getEventBus().post(new Event.ConversationTopEvent(Conversation.ConversationType.PRIVATE, targetId, flag == 1 ? true : false));
        }
        RongContext.getInstance().getEventBus().post(new TextHolder(targetId));
    }

    public void updateTeam(TeamEvent event) {
        if (event.getType() == 1) {
            RLog.d(TAG, "updateTeam Group: id=" + event.getName());
            TeamBean cachedTeam = TeamInfoData.getInstance().getCachedTeam(event.getName());
            if (cachedTeam != null) {
                Group group = new Group(cachedTeam.getId(), cachedTeam.getName(), Uri.parse(cachedTeam.getPortrait()), cachedTeam.getMemberCount(), cachedTeam.getContactType());
                updateGroup(group);
            }
        }
    }

    /**
     * 收到某会话的更新置顶事件的处理
     */
    public void updateTopEvent(final Event.ConversationTopEvent event) {
        final boolean isValid = AccountIdUtils.isValidAccount(event.getTargetId());
        if (isValid && !AccountIdUtils.isMainAccount(event.getTargetId())) {
            Log.d(TAG, "updateTopEvent Official sub Item");
            return;
        }
        final int index = mAdapter.lastIndexOfTarget(event.getConversationType(), event.getTargetId());

        if (index >= 0) {
            UIConversation uiConversation = (UIConversation) mAdapter.getItem(index);
            boolean isTop = uiConversation.isTop();
            if (isTop == event.isTop()) {
                return;
            }
            if (uiConversation.getConversationGatherState()) {
                RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                    @Override
                    public void onSuccess(List<Conversation> conversations) {
                        if (conversations == null || conversations.size() == 0) {
                            return;
                        }
                        UIConversation uiConversation1 = null;
                        if (isValid) {
                            uiConversation1 = makeOfficialUIConversationFromList(conversations);
                        } else {
                            uiConversation1 = makeUIConversationFromList(conversations);
                        }
                        int position = mAdapter.lastIndexOfTarget(event.getConversationType(), event.getTargetId());
                        if (position >= 0) {
                            mAdapter.remove(position);
                        }
                        if (uiConversation1 != null) {
                            uiConversation1.setTop(event.isTop());
                            position = ConversationListUtils.findPositionForNewConversation(uiConversation1, mAdapter);
                            mAdapter.add(uiConversation1, position);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                }, uiConversation.getConversationType());
            } else {
                int position;
                if (isTop) {
                    uiConversation.setTop(false);
                    position = ConversationListUtils.findPositionForCancleTop(index, mAdapter);
                } else {
                    uiConversation.setTop(true);
                    position = ConversationListUtils.findPositionForSetTop(uiConversation, mAdapter);
                }
                if (index == position) {
                    mAdapter.getView(position, mList.getChildAt(position - mList.getFirstVisiblePosition()), mList);
                } else {
                    mAdapter.remove(index);
                    mAdapter.add(uiConversation, position);
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else {
            Log.e(TAG, "the item has already been deleted!");
        }
    }

    public void updateUnreadEvent(final Event.ConversationUnreadEvent event) {
        ConversationPrefs.unmarkConversation(event.getTargetId());
        int index = mAdapter.lastIndexOfTarget(event.getType(), event.getTargetId());
        RLog.d(TAG, "updateUnreadEvent: name=");

        if (index >= 0) {
            UIConversation uiConversation = (UIConversation) mAdapter.getItem(index);
            // the type's total only where the type is gathered into one row (a service's row is its own)
            if (RongContext.getInstance().getConversationGatherState(event.getType().getName())) {
                RongIM.getInstance().getUnreadCount(new RongIMClient.ResultCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer integer) {
                        int index = mAdapter.lastIndexOfTarget(event.getType(), event.getTargetId());
                        if (index >= 0) {
                            ((UIConversation) mAdapter.getItem(index)).setUnReadMessageCount(integer);
                            mAdapter.getView(index, mList.getChildAt(index - mList.getFirstVisiblePosition()), mList);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        System.err.print("Throw exception when get unread message count from ipc remote side!");
                    }
                }, event.getType());
            } else if (uiConversation.getConversationGatherState()) {
                refreshUnreadCount(event.getType(), event.getTargetId());
            } else {
                uiConversation.setUnReadMessageCount(0);
                RLog.d("onEventMainThread", "ConversationUnreadEvent: set unRead count to be 0");
                mAdapter.getView(index, mList.getChildAt(index - mList.getFirstVisiblePosition()), mList);
            }
        }
    }

    class MessageUpdateListener extends EventSubscriber {
        @Override
        public EventName getEventName() {
            return EventName.MESSAGE_UPDATE;
        }

        @Override
        public void onEvent(Object[] args, Object[] extras) {
            onPortalEventMainThread();
        }
    }

    private class ConversationSetting {
        int action;
        int flag;

        ConversationSetting(int action, int flag) {
            this.action = action;
            this.flag = flag;
        }
    }

}
