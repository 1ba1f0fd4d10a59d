package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import io.rong.imkit.model.Draft;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MsgTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.message.RecallNotificationMessage;

/**
 * Stand-in for the RongCloud IM kit's facade: the client calls of RongIMClient, each also telling
 * the kit's screens through RongContext's event bus (received, sent, recalled and deleted messages,
 * unread, top and draft changes, connection state), and the entry points that open the chat
 * screens through rong://&lt;package&gt;/... uris.
 */
public class RongIM {

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);

        boolean onMessageReference(Context context, View view, Message message);
    }

    public interface ConversationListBehaviorListener {
        boolean onConversationClick(Context context, View view, UIConversation conversation);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);
    }

    public enum SentMessageErrorCode {
        UNKNOWN, NOT_IN_DISCUSSION, NOT_IN_GROUP, NOT_IN_CHATROOM, REJECTED_BY_BLACKLIST
    }

    public interface OnSendMessageListener {
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode code);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    private static final RongIM INSTANCE = new RongIM();
    private static boolean initialized;

    /** Messages received while no chat is open (kept by this SDK for the home screen's badge). */
    public int pastMessageCount;
    /** When the last of those arrived. */
    public long tempTime;

    private boolean chatOpen;
    private boolean attachUserInfo;
    private UserInfo currentUserInfo;
    private OnReceiveUnreadCountChangedListener unreadListener;
    private Conversation.ConversationType[] unreadTypes;
    private RongIMClient.OnReceiveMessageListener receiveListener;

    /** Null until init, as callers check. */
    public static RongIM getInstance() {
        return initialized ? INSTANCE : null;
    }

    public static void initContext(Context context) {
        if (RongContext.getInstance() != null && RongContext.getInstance().getBaseContext() != context.getApplicationContext()) {
            // another application (a new process): the last one's connection, with a connect still
            // on its way, ends untold, and the kit waits for this one's init
            RongIMClient.setConnectionStatusListener(null);
            RongIMClient.getInstance().disconnect();
            initialized = false;
        }
        RongContext.init(context);
    }

    public static void init(Context context, String appKey) {
        RongContext.init(context);
        RongIMClient.init(context, appKey);
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                INSTANCE.onReceived(message, left);
                return true;
            }
        });
        RongIMClient.getInstance().setReadReceiptListener(new RongIMClient.ReadReceiptListener() {
            @Override
            public void onReadReceiptReceived(Message message) {
                bus(new Event.ReadReceiptEvent(message));
            }
        });
        RongIMClient.setConnectionStatusListener(null);
        initialized = true;
    }

    public static void setServerInfo(String naviServer, String fileServer) {
        RongIMClient.setServerInfo(naviServer, fileServer);
    }

    public static void setCookie(String cookie) {
        RongIMClient.setCookie(cookie);
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (!initialized) {
            return; // the kit is not set up in this application (init not called): nothing connects
        }
        RongIMClient.connect(token, callback);
    }

    public static void setConnectionStatusListener(final RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus status) {
                if (listener != null) {
                    listener.onChanged(status);
                }
                bus(status);
            }
        });
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        RongContext.getInstance().registerMessageTemplate(provider);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean cache) {
        RongContext.getInstance().setUserInfoProvider(provider);
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean cache) {
        RongContext.getInstance().setGroupInfoProvider(provider);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        RongContext.getInstance().setConversationBehaviorListener(listener);
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        RongContext.getInstance().setConversationListBehaviorListener(listener);
    }

    public static void setPrimaryInputProvider(InputProvider.MainInputProvider provider) {
        RongContext.getInstance().setPrimaryInputProvider(provider);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        INSTANCE.receiveListener = listener;
    }

    private static void bus(Object event) {
        if (RongContext.getInstance() != null) {
            RongContext.getInstance().getEventBus().post(event);
        }
    }

    /**
     * The lists show only what the conversations keep: a type that is not persisted (a call, a
     * handshake, or what the app's listener swapped in) stays off them.
     */
    private static boolean kept(Message message) {
        return message.getContent() != null && (message.getContent().flag() & MsgTag.ISPERSISTED) != 0;
    }

    private void onReceived(Message message, int left) {
        if (!chatOpen) {
            pastMessageCount++;
            tempTime = message.getSentTime();
        }
        boolean handled = receiveListener != null && receiveListener.onReceived(message, left);
        if (kept(message)) {
            bus(new Event.OnReceiveMessageEvent(message, left));
        }
        if (unreadListener != null && (message.getContent().flag() & 3) == 3) {
            unreadListener.onMessageIncreased(getRongIMClient().getUnreadCount(unreadTypes));
        }
        if (!handled) {
            RongContext.getInstance().notifyArrival(message);
        }
    }

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    public void setChatFlag(boolean open) {
        chatOpen = open;
        if (open) {
            pastMessageCount = 0;
        }
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    public String getCurrentUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public long getDeltaTime() {
        return RongIMClient.getInstance().getDeltaTime();
    }

    public void setMessageAttachedUserInfo(boolean attach) {
        attachUserInfo = attach;
    }

    public void setCurrentUserInfo(UserInfo info) {
        currentUserInfo = info;
        if (info != null) {
            RongContext.getInstance().putUserInfo(info);
        }
    }

    public void refreshUserInfoCache(UserInfo info) {
        RongContext.getInstance().putUserInfo(info);
        bus(info);
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        RongContext.getInstance().setOnSendMessageListener(listener);
    }

    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener, Conversation.ConversationType... types) {
        unreadListener = listener;
        unreadTypes = types;
    }

    public void setReadReceiptConversationTypeList(Conversation.ConversationType... types) {
        RongContext.getInstance().setReadReceiptConversationTypes(types);
    }

    public void enableNewComingMessageIcon(boolean enable) {
    }

    public void enableUnreadMessageIcon(boolean enable) {
    }

    // ---- sending

    private Message beforeSend(Message message) {
        if (attachUserInfo && currentUserInfo != null && message.getContent() != null && message.getContent().getUserInfo() == null) {
            message.getContent().setUserInfo(currentUserInfo);
        }
        OnSendMessageListener l = RongContext.getInstance().getOnSendMessageListener();
        return l == null ? message : l.onSend(message);
    }

    private void afterSend(Message message, boolean ok) {
        OnSendMessageListener l = RongContext.getInstance().getOnSendMessageListener();
        if (l != null) {
            l.onSent(message, ok ? null : SentMessageErrorCode.UNKNOWN);
        }
        if (!kept(message)) {
            return;
        }
        bus(message);
        if (!ok) {
            bus(new Event.OnMessageSendErrorEvent(message, RongIMClient.ErrorCode.RC_MSG_SEND_FAIL));
        }
    }

    public void sendMessage(Message message, String pushContent, String pushData, final IRongCallback.ISendMessageCallback callback) {
        final Message m = beforeSend(message);
        if (m == null) {
            return;
        }
        RongIMClient.getInstance().sendMessage(m, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                if (kept(message)) {
                    bus(message);
                }
                if (callback != null) {
                    callback.onAttached(message);
                }
            }

            @Override
            public void onSuccess(Message message) {
                afterSend(message, true);
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                afterSend(message, false);
                if (callback != null) {
                    callback.onError(message, errorCode);
                }
            }
        });
    }

    public Message sendMessage(Message message, String pushContent, String pushData, final RongIMClient.SendMessageCallback callback,
                               final RongIMClient.ResultCallback<Message> resultCallback) {
        final Message m = beforeSend(message);
        if (m == null) {
            return null;
        }
        return RongIMClient.getInstance().sendMessage(m, pushContent, pushData, new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer id) {
                afterSend(m, true);
                if (callback != null) {
                    callback.onSuccess(id);
                }
            }

            @Override
            public void onError(Integer id, RongIMClient.ErrorCode e) {
                afterSend(m, false);
                if (callback != null) {
                    callback.onError(id, e);
                }
            }
        }, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                if (kept(message)) {
                    bus(message);
                }
                if (resultCallback != null) {
                    resultCallback.onSuccess(message);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                if (resultCallback != null) {
                    resultCallback.onError(e);
                }
            }
        });
    }

    public void sendImageMessage(Message message, String pushContent, String pushData,
                                 final RongIMClient.SendImageMessageWithUploadListenerCallback callback) {
        final Message m = beforeSend(message);
        if (m == null) {
            return;
        }
        RongIMClient.getInstance().sendImageMessage(m, pushContent, pushData, new RongIMClient.SendImageMessageWithUploadListenerCallback() {
            @Override
            public void onAttached(Message message, RongIMClient.UploadImageStatusListener listener) {
                bus(message);
                callback.onAttached(message, listener);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode code) {
                callback.onError(message, code);
                afterSend(message, false);
            }

            @Override
            public void onSuccess(Message message) {
                callback.onSuccess(message);
                afterSend(message, true);
            }

            @Override
            public void onProgress(Message message, int progress) {
                callback.onProgress(message, progress);
            }
        });
    }

    public void sendImageMessage(Message message, String pushContent, String pushData, final RongIMClient.SendImageMessageCallback callback) {
        final Message m = beforeSend(message);
        if (m == null) {
            return;
        }
        RongIMClient.getInstance().sendImageMessage(m, pushContent, pushData, new RongIMClient.SendImageMessageCallback() {
            @Override
            public void onAttached(Message message) {
                bus(message);
                callback.onAttached(message);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode code) {
                callback.onError(message, code);
                afterSend(message, false);
            }

            @Override
            public void onSuccess(Message message) {
                callback.onSuccess(message);
                afterSend(message, true);
            }

            @Override
            public void onProgress(Message message, int progress) {
                callback.onProgress(message, progress);
            }
        });
    }

    public void recallMessage(final Message message, String pushContent) {
        RongIMClient.getInstance().recallMessage(message, pushContent, new RongIMClient.ResultCallback<RecallNotificationMessage>() {
            @Override
            public void onSuccess(RecallNotificationMessage notice) {
                bus(new Event.MessageRecallEvent(message.getMessageId(), notice, true));
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
    }

    public Message insertMessage(Conversation.ConversationType type, String targetId, String senderUserId, MessageContent content,
                                 RongIMClient.ResultCallback<Message> callback) {
        Message m = RongIMClient.getInstance().insertMessage(type, targetId, senderUserId, content);
        bus(m);
        if (callback != null) {
            callback.onSuccess(m);
        }
        return m;
    }

    // ---- store

    public Conversation getConversation(Conversation.ConversationType type, String targetId) {
        return titled(RongIMClient.getInstance().getConversation(type, targetId));
    }

    public void getConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Conversation> callback) {
        callback.onSuccess(getConversation(type, targetId));
    }

    public List<Conversation> getConversationList() {
        return getConversationList(new Conversation.ConversationType[0]);
    }

    public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        callback.onSuccess(getConversationList(types));
    }

    private List<Conversation> getConversationList(Conversation.ConversationType[] types) {
        List<Conversation> list = RongIMClient.getInstance().getConversationList(types);
        for (Conversation c : list) {
            titled(c);
        }
        return list;
    }

    /**
     * A group's or private conversation as the kit hands it out: titled by its type's template (the
     * app's team names, the other user's name), as UIConversation.obtain titles it.
     */
    private static Conversation titled(Conversation c) {
        IContainerItemProvider.ConversationProvider template = c == null || c.getConversationType() != Conversation.ConversationType.GROUP
                && c.getConversationType() != Conversation.ConversationType.PRIVATE
                || !TextUtils.isEmpty(c.getConversationTitle()) ? null : RongContext.getInstance().getConversationTemplate(c.getConversationType().getName());
        if (template != null) {
            c.setConversationTitle(template.getTitle(c.getTargetId()));
        }
        return c;
    }

    public void getUnreadCount(RongIMClient.ResultCallback<Integer> callback, Conversation.ConversationType... types) {
        callback.onSuccess(RongIMClient.getInstance().getUnreadCount(types));
    }

    public int getUnreadCount(Conversation.ConversationType... types) {
        return RongIMClient.getInstance().getUnreadCount(types);
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Integer> callback) {
        callback.onSuccess(RongIMClient.getInstance().getUnreadCount(type, targetId));
    }

    public int getUnreadCount(Conversation.ConversationType type, String targetId) {
        return RongIMClient.getInstance().getUnreadCount(type, targetId);
    }

    public boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        boolean done = RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId);
        bus(new Event.ConversationUnreadEvent(type, targetId));
        return done;
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean top,
                                     RongIMClient.ResultCallback<Boolean> callback) {
        boolean done = type != null && RongIMClient.getInstance().setConversationToTop(type, targetId, top);
        if (done) {
            bus(new Event.ConversationTopEvent(type, targetId, top));
        }
        if (callback != null) {
            callback.onSuccess(done);
        }
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        RongIMClient.getInstance().getConversationNotificationStatus(type, targetId, callback);
    }

    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        boolean done = RongIMClient.getInstance().removeConversation(type, targetId);
        bus(new Event.ConversationRemoveEvent(type, targetId));
        return done;
    }

    public boolean clearMessages(Conversation.ConversationType type, String targetId) {
        boolean done = RongIMClient.getInstance().clearMessages(type, targetId);
        bus(new Event.MessagesClearEvent(type, targetId));
        return done;
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        boolean done = clearMessages(type, targetId);
        if (callback != null) {
            callback.onSuccess(done);
        }
    }

    public boolean deleteMessages(int[] messageIds) {
        boolean done = RongIMClient.getInstance().deleteMessages(messageIds);
        bus(new Event.MessageDeleteEvent(messageIds));
        return done;
    }

    public void deleteMessages(int[] messageIds, RongIMClient.ResultCallback<Boolean> callback) {
        boolean done = deleteMessages(messageIds);
        if (callback != null) {
            callback.onSuccess(done);
        }
    }

    public void clearTextMessageDraft(Conversation.ConversationType type, String targetId) {
        saveTextMessageDraft(type, targetId, null);
    }

    public void saveTextMessageDraft(Conversation.ConversationType type, String targetId, String content) {
        RongIMClient.getInstance().saveTextMessageDraft(type, targetId, content);
        bus(new Draft(targetId, type.getValue(), content));
    }

    public boolean setMessageReceivedStatus(int messageId, Message.ReceivedStatus status) {
        return RongIMClient.getInstance().setMessageReceivedStatus(messageId, status);
    }

    public List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
        return RongIMClient.getInstance().getLatestMessages(type, targetId, count);
    }

    public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count) {
        return RongIMClient.getInstance().getHistoryMessages(type, targetId, oldestMessageId, count);
    }

    public List<Message> getRemoteHistoryMessages(Conversation.ConversationType type, String targetId, long dateTime, int count) {
        return RongIMClient.getInstance().getRemoteHistoryMessages(type, targetId, dateTime, count);
    }

    // ---- screens

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon().appendPath("conversation")
                .appendPath(type.getName().toLowerCase()).appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title).build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName()));
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    public void startGroupChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, targetId, title);
    }

    public void startSubConversationList(Context context, Conversation.ConversationType type) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon().appendPath("subconversationlist")
                .appendQueryParameter("type", type.getName()).build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName()));
    }
}
