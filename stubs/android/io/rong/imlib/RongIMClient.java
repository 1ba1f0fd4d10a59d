package io.rong.imlib;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.message.ImageMessage;
import io.rong.message.ReadReceiptMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

/**
 * Stand-in for the RongCloud IM SDK's client: the message-type registry, the local store
 * (MessageStore) and the connection to the IM server, which here is the backend stand-in's
 * relay (/im/relay/*, on the navigation host given to RongIM.setServerInfo). Sent messages are
 * posted to the relay, which stores them for the receivers; a connected client long-polls its
 * inbox, stores what arrives and hands it to the receive listener.
 */
public class RongIMClient {

    public enum ErrorCode {
        UNKNOWN(-1, "unknown"), IPC_DISCONNECT(-2, "ipc disconnected"), NOT_IN_GROUP(22406, "not in group"),
        RC_NET_UNAVAILABLE(30002, "network unavailable"), RC_MSG_SEND_FAIL(30001, "send failed"),
        RC_CONN_USER_OR_PASSWD_ERROR(31004, "token incorrect"), PARAMETER_ERROR(33003, "parameter error");

        private final int code;
        private final String msg;

        ErrorCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return msg;
        }
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    public abstract static class OperationCallback extends ResultCallback<Object> {
        public abstract void onSuccess();

        @Override
        public final void onSuccess(Object o) {
            onSuccess();
        }
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public abstract static class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode e);
    }

    public abstract static class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode code);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    /** The app uploads the picture itself in onAttached and reports through the listener. */
    public abstract static class SendImageMessageWithUploadListenerCallback {
        public abstract void onAttached(Message message, UploadImageStatusListener listener);

        public abstract void onError(Message message, ErrorCode code);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public class UploadImageStatusListener {
        private final Message message;
        private final SendImageMessageWithUploadListenerCallback callback;

        UploadImageStatusListener(Message message, SendImageMessageWithUploadListenerCallback callback) {
            this.message = message;
            this.callback = callback;
        }

        public void update(int progress) {
            callback.onProgress(message, progress);
        }

        public void error() {
            setMessageSentStatus(message.getMessageId(), Message.SentStatus.FAILED, null);
            message.setSentStatus(Message.SentStatus.FAILED);
            callback.onError(message, ErrorCode.RC_MSG_SEND_FAIL);
        }

        public void success(Uri uri) {
            store.updateContent(message.getMessageId(), message.getContent());
            relay(message, new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(message);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    callback.onError(message, ErrorCode.RC_MSG_SEND_FAIL);
                }
            });
        }
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE, CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, TOKEN_INCORRECT, SERVER_INVALID
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface OnRecallMessageListener {
        boolean onMessageRecalled(Message message, RecallNotificationMessage recallNotificationMessage);
    }

    /** Told of read receipts that arrive, after the sent messages were marked read. */
    public interface ReadReceiptListener {
        void onReadReceiptReceived(Message message);
    }

    private static final String TAG = "RongIMClient";
    private static final RongIMClient INSTANCE = new RongIMClient();

    private final Map<String, Class<? extends MessageContent>> types = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService io = Executors.newCachedThreadPool();
    private Context context;
    private String navHost;
    private String appKey;
    private String cookie;
    private String token;
    private String userId;
    private MessageStore store;
    private volatile ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private volatile int session;
    private ConnectionStatusListener connectionStatusListener;
    private OnReceiveMessageListener receiveMessageListener;
    private OnRecallMessageListener recallMessageListener;
    private ReadReceiptListener readReceiptListener;
    private long deltaTime;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, String appKey) {
        if (INSTANCE.context != null && INSTANCE.context != context.getApplicationContext()) {
            // another application (a new process): the last one's connection and store end with it
            INSTANCE.disconnect();
            if (INSTANCE.store != null) {
                INSTANCE.store.close();
                INSTANCE.store = null;
            }
            INSTANCE.userId = null;
        }
        INSTANCE.context = context.getApplicationContext();
        INSTANCE.appKey = appKey;
        // the SDK's own message types
        registerMessageType(TextMessage.class);
        registerMessageType(ImageMessage.class);
        registerMessageType(VoiceMessage.class);
        registerMessageType(RecallNotificationMessage.class);
    }

    public static void setServerInfo(String naviServer, String fileServer) {
        INSTANCE.navHost = naviServer;
    }

    public static void setCookie(String cookie) {
        INSTANCE.cookie = cookie;
    }

    /**
     * The type's object name is its value(), read from a probe decoded from an empty body, or, for
     * the types whose decoders need their parts (the group operation messages), from one with them.
     */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        Exception failure = null;
        for (String body : new String[]{"{}", "{\"ext_info\": {}, \"group\": {}, \"members\": [], \"user_ids\": []}"}) {
            try {
                MessageContent probe = type.getConstructor(byte[].class).newInstance((Object) body.getBytes(StandardCharsets.UTF_8));
                if (probe.value() != null) {
                    INSTANCE.types.put(probe.value(), type);
                }
                return;
            } catch (ReflectiveOperationException | RuntimeException e) {
                failure = e;
            }
        }
        Log.e(TAG, "registerMessageType " + type, failure);
    }

    /** The content for a stored or received object name, through the type's (byte[]) constructor. */
    public MessageContent decode(String objectName, byte[] data) {
        Class<? extends MessageContent> type = objectName == null ? null : types.get(objectName);
        if (type == null) {
            return null;
        }
        try {
            return type.getConstructor(byte[].class).newInstance((Object) data);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.e(TAG, "decode " + objectName, e);
            return null;
        }
    }

    public static void connect(final String token, final ConnectCallback callback) {
        INSTANCE.doConnect(token, callback);
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        INSTANCE.connectionStatusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        INSTANCE.receiveMessageListener = listener;
    }

    public void setOnRecallMessageListener(OnRecallMessageListener listener) {
        recallMessageListener = listener;
    }

    public void setReadReceiptListener(ReadReceiptListener listener) {
        readReceiptListener = listener;
    }

    public Context getContext() {
        return context;
    }

    public String getCookie() {
        return cookie;
    }

    public String getCurrentUserId() {
        return userId;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public long getDeltaTime() {
        return deltaTime;
    }

    private void doConnect(final String token, final ConnectCallback callback) {
        final int mySession = ++session;
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        io.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject().put("token", token);
                    final JSONObject reply = post("/im/relay/connect", body);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mySession != session) {
                                return;
                            }
                            if (reply.optInt("errorCode", -1) != 0) {
                                setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
                                if (callback != null) {
                                    callback.onTokenIncorrect();
                                }
                                return;
                            }
                            String id = reply.optString("userId");
                            if (store == null || !id.equals(userId)) {
                                if (store != null) {
                                    store.close();
                                }
                                store = new MessageStore(context, id, new MessageStore.Decoder() {
                                    @Override
                                    public MessageContent decode(String objectName, byte[] data) {
                                        return RongIMClient.this.decode(objectName, data);
                                    }
                                });
                            }
                            RongIMClient.this.token = token;
                            userId = id;
                            deltaTime = reply.optLong("time", System.currentTimeMillis()) - System.currentTimeMillis();
                            setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                            if (callback != null) {
                                callback.onSuccess(id);
                            }
                            startPulling(mySession);
                        }
                    });
                } catch (final IOException | JSONException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mySession != session) {
                                return;
                            }
                            setStatus(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
                            if (callback != null) {
                                callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                            }
                        }
                    });
                }
            }
        });
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus s) {
        status = s;
        if (connectionStatusListener != null) {
            connectionStatusListener.onChanged(s);
        }
    }

    /** Ends the user's session: the next user's connect opens that user's own store. */
    public void logout() {
        disconnect();
        if (store != null) {
            store.close();
            store = null;
        }
        userId = null;
    }

    public void disconnect() {
        session++;
        token = null;
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    /** Long-polls the relay for this user's inbox while the connection lasts. */
    private void startPulling(final int mySession) {
        final String after = store.meta("last_seq");
        io.execute(new Runnable() {
            long seq = after == null ? 0 : Long.parseLong(after);

            @Override
            public void run() {
                while (mySession == session) {
                    try {
                        JSONObject reply = post("/im/relay/pull", new JSONObject().put("token", token).put("after", seq).put("wait", 10000));
                        final JSONArray list = reply.optJSONArray("messages");
                        if (list == null || list.length() == 0) {
                            continue;
                        }
                        seq = list.getJSONObject(list.length() - 1).getLong("seq");
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mySession == session) {
                                    deliver(list);
                                }
                            }
                        });
                    } catch (IOException | JSONException e) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException ie) {
                            return;
                        }
                    }
                }
            }
        });
    }

    private void deliver(JSONArray list) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject json = list.optJSONObject(i);
            store.setMeta("last_seq", String.valueOf(json.optLong("seq")));
            Message m = new Message();
            m.setUId(json.optString("uid"));
            m.setConversationType(Conversation.ConversationType.setValue(json.optInt("type")));
            m.setTargetId(json.optString("targetId"));
            m.setSenderUserId(json.optString("sender"));
            // what the user did elsewhere (a group change the server tells every member) counts as sent
            m.setMessageDirection(m.getSenderUserId().equals(userId) ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
            m.setSentStatus(Message.SentStatus.SENT);
            m.setSentTime(json.optLong("sentTime"));
            m.setReceivedTime(System.currentTimeMillis());
            m.setObjectName(json.optString("objectName"));
            MessageContent content = decode(m.getObjectName(), json.optString("content").getBytes(StandardCharsets.UTF_8));
            if (content == null) {
                Log.w(TAG, "unknown message type " + m.getObjectName());
                continue;
            }
            m.setContent(content);
            if (content instanceof RecallNotificationMessage) {
                onRecall(m, (RecallNotificationMessage) content);
                continue;
            }
            if (content instanceof ReadReceiptMessage) {
                onReadReceipt(m, (ReadReceiptMessage) content);
                continue;
            }
            if ((content.flag() & MsgTag.ISPERSISTED) != 0) {
                store.insert(m, searchText(content));
                if (mentionsMe(content.getMentionedInfo())) {
                    store.getWritableDatabase().execSQL("UPDATE conversations SET mentioned = mentioned + 1 WHERE type=? AND target=?",
                            new Object[]{m.getConversationType().getValue(), m.getTargetId()});
                }
            }
            if (receiveMessageListener != null) {
                receiveMessageListener.onReceived(m, list.length() - 1 - i);
            }
        }
    }

    /** A mention of everyone or of the signed-in user. */
    private boolean mentionsMe(MentionedInfo info) {
        return info != null && (info.getType() == MentionedInfo.MentionedType.ALL
                || (info.getMentionedUserIdList() != null && info.getMentionedUserIdList().contains(userId)));
    }

    private void onRecall(Message notice, RecallNotificationMessage recall) {
        Message original = store.messageByUid(recall.getMessageUId());
        if (original == null) {
            return;
        }
        store.updateContent(original.getMessageId(), recall);
        original.setContent(recall);
        if (recallMessageListener != null) {
            recallMessageListener.onMessageRecalled(original, recall);
        }
    }

    private void onReadReceipt(Message notice, ReadReceiptMessage receipt) {
        store.getWritableDatabase().execSQL("UPDATE messages SET sent_status=? WHERE type=? AND target=? AND direction=1 AND sent_time<=?",
                new Object[]{Message.SentStatus.READ.getValue(), notice.getConversationType().getValue(), notice.getTargetId(), receipt.getLastMessageSendTime()});
        if (readReceiptListener != null) {
            readReceiptListener.onReadReceiptReceived(notice);
        }
    }

    private static String searchText(MessageContent content) {
        List<String> words = content.getSearchableWord();
        return words == null ? null : TextUtils.join(" ", words);
    }

    // ---- sending

    /** Stores an outgoing message as SENDING (when its type is persisted) and gives it its id. */
    private Message prepare(Message message) {
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSenderUserId(userId);
        message.setSentStatus(Message.SentStatus.SENDING);
        message.setSentTime(System.currentTimeMillis() + deltaTime);
        message.setReceivedStatus(new Message.ReceivedStatus(1));
        if (message.getContent() != null && (message.getContent().flag() & MsgTag.ISPERSISTED) != 0 && store != null) {
            store.insert(message, searchText(message.getContent()));
        }
        return message;
    }

    /** Posts a stored message to the relay and records the outcome. */
    private void relay(final Message message, final Runnable onSent, final Runnable onFailed) {
        if (token == null || status != ConnectionStatusListener.ConnectionStatus.CONNECTED || message.getContent() == null) {
            setMessageSentStatus(message.getMessageId(), Message.SentStatus.FAILED, null);
            message.setSentStatus(Message.SentStatus.FAILED);
            onFailed.run();
            return;
        }
        final String sendToken = token;
        io.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                try {
                    reply = post("/im/relay/send", new JSONObject().put("token", sendToken)
                            .put("type", message.getConversationType().getValue()).put("targetId", message.getTargetId())
                            .put("objectName", message.getObjectName())
                            .put("content", new String(message.getContent().encode(), StandardCharsets.UTF_8)));
                } catch (IOException | JSONException e) {
                    Log.w(TAG, "send", e);
                }
                final JSONObject answer = reply;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer != null && answer.optInt("errorCode", -1) == 0) {
                            message.setUId(answer.optString("uid"));
                            message.setSentTime(answer.optLong("sentTime", message.getSentTime()));
                            message.setSentStatus(Message.SentStatus.SENT);
                            if (message.getMessageId() > 0 && store != null) {
                                ContentValues v = new ContentValues();
                                v.put("uid", message.getUId());
                                v.put("sent_time", message.getSentTime());
                                v.put("sent_status", Message.SentStatus.SENT.getValue());
                                store.update(message.getMessageId(), v);
                            }
                            onSent.run();
                        } else {
                            setMessageSentStatus(message.getMessageId(), Message.SentStatus.FAILED, null);
                            message.setSentStatus(Message.SentStatus.FAILED);
                            onFailed.run();
                        }
                    }
                });
            }
        });
    }

    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        prepare(message);
        if (callback != null) {
            callback.onAttached(message);
        }
        relay(message, new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(message, ErrorCode.RC_MSG_SEND_FAIL);
                }
            }
        });
    }

    public Message sendMessage(final Message message, String pushContent, String pushData,
                               final SendMessageCallback callback, final ResultCallback<Message> resultCallback) {
        prepare(message);
        if (resultCallback != null) {
            resultCallback.onSuccess(message);
        }
        relay(message, new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(message.getMessageId());
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(message.getMessageId(), ErrorCode.RC_MSG_SEND_FAIL);
                }
            }
        });
        return message;
    }

    public void sendImageMessage(final Message message, String pushContent, String pushData,
                                 final SendImageMessageWithUploadListenerCallback callback) {
        prepare(message);
        callback.onAttached(message, new UploadImageStatusListener(message, callback));
    }

    public void sendImageMessage(final Message message, String pushContent, String pushData,
                                 final SendImageMessageCallback callback) {
        prepare(message);
        callback.onAttached(message);
        relay(message, new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(message);
            }
        }, new Runnable() {
            @Override
            public void run() {
                callback.onError(message, ErrorCode.RC_MSG_SEND_FAIL);
            }
        });
    }

    /** Replaces the message by a recall notice here and, through the relay, for its receivers. */
    public void recallMessage(final Message message, String pushContent, final ResultCallback<RecallNotificationMessage> callback) {
        final RecallNotificationMessage recall = new RecallNotificationMessage(userId, message.getSentTime(),
                message.getObjectName(), message.getUId());
        Message notice = Message.obtain(message.getTargetId(), message.getConversationType(), recall);
        notice.setSenderUserId(userId);
        relay(notice, new Runnable() {
            @Override
            public void run() {
                store.updateContent(message.getMessageId(), recall);
                message.setContent(recall);
                if (callback != null) {
                    callback.onSuccess(recall);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(ErrorCode.RC_MSG_SEND_FAIL);
                }
            }
        });
    }

    public void sendReadReceiptMessage(Conversation.ConversationType type, String targetId, long timestamp) {
        Message m = Message.obtain(targetId, type, new ReadReceiptMessage(timestamp));
        relay(m, new Runnable() {
            @Override
            public void run() {
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void syncConversationReadStatus(Conversation.ConversationType type, String targetId, long timestamp, OperationCallback callback) {
        if (store != null) {
            store.getWritableDatabase().execSQL("UPDATE messages SET received_status = received_status | 1 WHERE type=? AND target=?"
                    + " AND direction=2 AND sent_time<=?", new Object[]{type.getValue(), targetId, timestamp});
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void updateMessageReceiptStatus(Message message) {
        if (store != null) {
            ContentValues v = new ContentValues();
            v.put("sent_status", message.getSentStatus().getValue());
            store.update(message.getMessageId(), v);
        }
    }

    // ---- store

    public Message insertMessage(Conversation.ConversationType type, String targetId, String senderUserId, MessageContent content) {
        Message m = Message.obtain(targetId, type, content);
        m.setSenderUserId(senderUserId == null ? userId : senderUserId);
        m.setMessageDirection(userId != null && userId.equals(m.getSenderUserId()) ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
        m.setSentStatus(Message.SentStatus.SENT);
        m.setReceivedStatus(new Message.ReceivedStatus(1));
        m.setSentTime(System.currentTimeMillis() + deltaTime);
        m.setReceivedTime(System.currentTimeMillis());
        if (store != null) {
            store.insert(m, searchText(content));
        }
        return m;
    }

    public Message getMessage(int messageId) {
        return store == null ? null : store.message(messageId);
    }

    public Message getMessageByUid(String uid) {
        return store == null || uid == null ? null : store.messageByUid(uid);
    }

    public boolean setMessageSentStatus(int messageId, Message.SentStatus sentStatus, ResultCallback<Boolean> callback) {
        boolean done = false;
        if (store != null && messageId > 0) {
            ContentValues v = new ContentValues();
            v.put("sent_status", sentStatus.getValue());
            done = store.update(messageId, v);
        }
        if (callback != null) {
            callback.onSuccess(done);
        }
        return done;
    }

    public boolean setMessageReceivedStatus(int messageId, Message.ReceivedStatus status) {
        ContentValues v = new ContentValues();
        v.put("received_status", status.getFlag());
        return store != null && store.update(messageId, v);
    }

    public boolean setMessageExtra(int messageId, String extra) {
        ContentValues v = new ContentValues();
        v.put("extra", extra);
        return store != null && store.update(messageId, v);
    }

    public List<Conversation> getConversationList(Conversation.ConversationType... types) {
        return store == null ? new ArrayList<Conversation>() : store.conversations(types);
    }

    public Conversation getConversation(Conversation.ConversationType type, String targetId) {
        return store == null || type == null || targetId == null ? null : store.conversation(type, targetId);
    }

    public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        callback.onSuccess(getConversation(type, targetId));
    }

    /** The target ids of all stored conversations. */
    public String[] getConversationIds() {
        List<String> ids = new ArrayList<>();
        for (Conversation c : getConversationList()) {
            ids.add(c.getTargetId());
        }
        return ids.toArray(new String[0]);
    }

    public boolean updateConversationInfo(Conversation.ConversationType type, String targetId, String title, String portrait, ResultCallback<Boolean> callback) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("portrait", portrait);
        boolean done = store != null && store.updateConversation(type, targetId, v);
        if (callback != null) {
            callback.onSuccess(done);
        }
        return done;
    }

    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        return store != null && store.removeConversation(type, targetId);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        boolean done = removeConversation(type, targetId);
        if (callback != null) {
            callback.onSuccess(done);
        }
    }

    public boolean setConversationToTop(Conversation.ConversationType type, String targetId, boolean top) {
        ContentValues v = new ContentValues();
        v.put("top", top ? 1 : 0);
        return store != null && store.updateConversation(type, targetId, v);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        ContentValues v = new ContentValues();
        v.put("notification", status.getValue());
        if (store != null) {
            store.updateConversation(type, targetId, v);
        }
        if (callback != null) {
            callback.onSuccess(status);
        }
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        Conversation c = getConversation(type, targetId);
        callback.onSuccess(c == null ? Conversation.ConversationNotificationStatus.NOTIFY : c.getNotificationStatus());
    }

    public boolean saveTextMessageDraft(Conversation.ConversationType type, String targetId, String content) {
        ContentValues v = new ContentValues();
        v.put("draft", content);
        return store != null && store.updateConversation(type, targetId, v);
    }

    public String getTextMessageDraft(Conversation.ConversationType type, String targetId) {
        Conversation c = getConversation(type, targetId);
        return c == null ? null : c.getDraft();
    }

    public boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        return store != null && store.clearUnread(type, targetId);
    }

    public int getUnreadCount(Conversation.ConversationType... types) {
        return store == null ? 0 : store.unreadCount(types);
    }

    public int getUnreadCount(Conversation.ConversationType type, String targetId) {
        Conversation c = getConversation(type, targetId);
        return c == null ? 0 : c.getUnreadMessageCount();
    }

    public boolean clearMessages(Conversation.ConversationType type, String targetId) {
        if (store != null) {
            store.deleteMessages(type, targetId);
        }
        return store != null;
    }

    public boolean deleteMessages(int[] messageIds) {
        return store != null && store.deleteMessages(messageIds);
    }

    /** The latest count messages, newest first. */
    public List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
        return getHistoryMessages(type, targetId, -1, count);
    }

    /** The count messages before oldestMessageId (from the latest when it is -1), newest first. */
    public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count) {
        if (store == null) {
            return new ArrayList<>();
        }
        return store.messages("type=? AND target=? AND (CAST(? AS INTEGER) < 0 OR id < CAST(? AS INTEGER))", new String[]{String.valueOf(type.getValue()), targetId,
                String.valueOf(oldestMessageId), String.valueOf(oldestMessageId)}, "id DESC", String.valueOf(count));
    }

    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   ResultCallback<List<Message>> callback) {
        callback.onSuccess(getHistoryMessages(type, targetId, oldestMessageId, count));
    }

    /**
     * Messages of one object name next to a message: FRONT gives the older ones, newest first;
     * BEHIND the newer ones, oldest first.
     */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, String objectName, int baseMessageId,
                                   int count, RongCommonDefine.GetMessageDirection direction, ResultCallback<List<Message>> callback) {
        if (store == null) {
            callback.onError(ErrorCode.IPC_DISCONNECT);
            return;
        }
        boolean front = direction == RongCommonDefine.GetMessageDirection.FRONT;
        callback.onSuccess(store.messages("type=? AND target=? AND object_name=? AND " + (front ? "(CAST(? AS INTEGER) < 0 OR id < CAST(? AS INTEGER))" : "id > CAST(? AS INTEGER) AND id > CAST(? AS INTEGER)"),
                new String[]{String.valueOf(type.getValue()), targetId, objectName, String.valueOf(baseMessageId), String.valueOf(baseMessageId)},
                front ? "id DESC" : "id ASC", String.valueOf(count)));
    }

    /** The messages sent before dateTime, newest first (the store holds all that reached this device). */
    public List<Message> getRemoteHistoryMessages(Conversation.ConversationType type, String targetId, long dateTime, int count) {
        if (store == null) {
            return new ArrayList<>();
        }
        return store.messages("type=? AND target=? AND (CAST(? AS INTEGER) = 0 OR sent_time < CAST(? AS INTEGER))", new String[]{String.valueOf(type.getValue()), targetId,
                String.valueOf(dateTime), String.valueOf(dateTime)}, "id DESC", String.valueOf(count));
    }

    /** Messages whose searchable words hold the keyword, sent before beginTime (any when 0), newest first. */
    public void searchMessages(Conversation.ConversationType type, String targetId, String keyword, int count, long beginTime,
                               ResultCallback<List<Message>> callback) {
        if (store == null) {
            callback.onError(ErrorCode.IPC_DISCONNECT);
            return;
        }
        callback.onSuccess(store.messages("type=? AND target=? AND search LIKE ? AND (CAST(? AS INTEGER) = 0 OR sent_time < CAST(? AS INTEGER))",
                new String[]{String.valueOf(type.getValue()), targetId, "%" + keyword + "%", String.valueOf(beginTime), String.valueOf(beginTime)},
                "id DESC", count > 0 ? String.valueOf(count) : null));
    }

    /** Conversations of these types with messages of these object names whose searchable words hold the keyword. */
    public void searchConversations(String keyword, Conversation.ConversationType[] types, String[] objectNames,
                                    ResultCallback<List<SearchConversationResult>> callback) {
        if (store == null) {
            callback.onError(ErrorCode.IPC_DISCONNECT);
            return;
        }
        List<SearchConversationResult> out = new ArrayList<>();
        List<String> names = objectNames == null ? null : java.util.Arrays.asList(objectNames);
        for (Conversation c : store.conversations(types)) {
            int matches = 0;
            Message latest = null;
            for (Message m : store.messages("type=? AND target=? AND search LIKE ?", new String[]{String.valueOf(c.getConversationType().getValue()),
                    c.getTargetId(), "%" + keyword + "%"}, "id DESC", null)) {
                if (names == null || names.contains(m.getObjectName())) {
                    matches++;
                    latest = latest == null ? m : latest;
                }
            }
            if (matches > 0) {
                c.setLatestMessage(latest.getContent());
                c.setLatestMessageId(latest.getMessageId());
                c.setSentTime(latest.getSentTime());
                out.add(new SearchConversationResult(c, matches));
            }
        }
        callback.onSuccess(out);
    }

    // ---- relay

    private JSONObject post(String path, JSONObject body) throws IOException, JSONException {
        String host = navHost == null ? "" : navHost;
        URL url = new URL((host.contains("://") ? host : "http://" + host) + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(30000);
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) {
            throw new IOException("relay " + path + ": " + c.getResponseCode());
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            return new JSONObject(buf.toString("UTF-8"));
        } finally {
            c.disconnect();
        }
    }
}
