package io.rong.imkit;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.ConversationInfo;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.DefaultConversationProvider;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imkit.widget.provider.LocationInputProvider;
import io.rong.imkit.widget.provider.RecallNotificationMessageItemProvider;
import io.rong.imkit.widget.provider.TextInputProvider;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imkit.widget.provider.VoiceMessageItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

/**
 * Stand-in for the RongCloud IM kit's context: the kit's event bus, the message and conversation
 * templates, the input providers per conversation type, user and group info (from the app's
 * providers, cached), the open conversations, the gathered-list state, and the notice raised for
 * a message that arrives while its conversation notifies.
 */
public class RongContext extends ContextWrapper {
    private static RongContext instance;

    /** The kit's bus is the default one, where the app also posts its team and group events. */
    private final EventBus eventBus = EventBus.getDefault();
    private final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider> messageTemplates = new HashMap<>();
    private final Map<String, IContainerItemProvider.ConversationProvider> conversationTemplates = new HashMap<>();
    private final Map<Conversation.ConversationType, List<InputProvider.ExtendProvider>> extendProviders = new HashMap<>();
    private final Map<String, Boolean> gatherStates = new HashMap<>();
    private final Map<String, UserInfo> users = new ConcurrentHashMap<>();
    private final Map<String, Group> groups = new ConcurrentHashMap<>();
    private final List<ConversationInfo> currentConversations = new ArrayList<>();
    private List<Conversation.ConversationType> readReceiptTypes = new ArrayList<>();
    private InputProvider.MainInputProvider primaryInputProvider;
    private InputProvider.MainInputProvider secondaryInputProvider;
    private InputProvider.MainInputProvider menuInputProvider;
    private RongIM.UserInfoProvider userInfoProvider;
    private RongIM.GroupInfoProvider groupInfoProvider;
    private RongIM.ConversationBehaviorListener conversationBehaviorListener;
    private RongIM.ConversationListBehaviorListener conversationListBehaviorListener;
    private RongIM.OnSendMessageListener onSendMessageListener;
    private boolean briefMode;
    private boolean userPortraitLongClick;

    private RongContext(Context base) {
        super(base);
    }

    /** Once per application: a new one (a new process) starts the kit afresh. */
    static void init(Context context) {
        if (instance == null || instance.getBaseContext() != context.getApplicationContext()) {
            EventBus.getDefault().clear();
            instance = new RongContext(context.getApplicationContext());
            instance.primaryInputProvider = new TextInputProvider(instance);
            instance.registerMessageTemplate(new TextMessageItemProvider());
            instance.registerMessageTemplate(new RecallNotificationMessageItemProvider());
            instance.registerMessageTemplate(new VoiceMessageItemProvider());
            for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
                instance.registerConversationTemplate(new DefaultConversationProvider(type.getName()));
            }
            for (Conversation.ConversationType type : new Conversation.ConversationType[]{Conversation.ConversationType.PRIVATE,
                    Conversation.ConversationType.GROUP, Conversation.ConversationType.DISCUSSION}) {
                instance.addInputExtentionProvider(type, new InputProvider.ExtendProvider[]{new ImageInputProvider(instance),
                        new CameraInputProvider(instance), new LocationInputProvider(instance)});
            }
        }
    }

    public static RongContext getInstance() {
        return instance;
    }

    public static String getCookie() {
        return RongIMClient.getInstance().getCookie();
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    // ---- templates

    public void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        messageTemplates.put(provider.messageContent(), provider);
    }

    /** The template of this content type, or of its nearest registered super type. */
    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        for (Class<?> c = type; c != null && MessageContent.class.isAssignableFrom(c); c = c.getSuperclass()) {
            IContainerItemProvider.MessageProvider p = messageTemplates.get(c);
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    public ProviderTag getMessageProviderTag(Class<? extends MessageContent> type) {
        return getMessageTemplate(type);
    }

    public void registerConversationTemplate(IContainerItemProvider.ConversationProvider provider) {
        conversationTemplates.put(((io.rong.imkit.model.ConversationProviderTag) provider).conversationType(), provider);
    }

    public IContainerItemProvider.ConversationProvider getConversationTemplate(String type) {
        return conversationTemplates.get(type);
    }

    // ---- input

    public InputProvider.MainInputProvider getPrimaryInputProvider() {
        return primaryInputProvider;
    }

    void setPrimaryInputProvider(InputProvider.MainInputProvider provider) {
        primaryInputProvider = provider;
    }

    public InputProvider.MainInputProvider getSecondaryInputProvider() {
        return secondaryInputProvider;
    }

    public void setSecondaryInputProvider(InputProvider.MainInputProvider provider) {
        secondaryInputProvider = provider;
    }

    public InputProvider.MainInputProvider getMenuInputProvider() {
        return menuInputProvider;
    }

    public void setMenuInputProvider(InputProvider.MainInputProvider provider) {
        menuInputProvider = provider;
    }

    public void addInputExtentionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
        List<InputProvider.ExtendProvider> list = extendProviders.get(type);
        if (list == null) {
            list = new ArrayList<>();
            extendProviders.put(type, list);
        }
        list.addAll(Arrays.asList(providers));
    }

    /** The live list: callers add to and remove from it. */
    public List<InputProvider.ExtendProvider> getRegisteredExtendProviderList(Conversation.ConversationType type) {
        List<InputProvider.ExtendProvider> list = extendProviders.get(type);
        if (list == null) {
            list = new ArrayList<>();
            extendProviders.put(type, list);
        }
        return list;
    }

    // ---- people and groups

    void setUserInfoProvider(RongIM.UserInfoProvider provider) {
        userInfoProvider = provider;
    }

    void setGroupInfoProvider(RongIM.GroupInfoProvider provider) {
        groupInfoProvider = provider;
    }

    void putUserInfo(UserInfo info) {
        if (info != null && info.getUserId() != null) {
            users.put(info.getUserId(), info);
        }
    }

    public UserInfo getUserInfoFromCache(String userId) {
        if (userId == null) {
            return null;
        }
        UserInfo info = users.get(userId);
        if (info == null && userInfoProvider != null) {
            info = userInfoProvider.getUserInfo(userId);
            putUserInfo(info);
        }
        return info;
    }

    public Group getGroupInfoFromCache(String groupId) {
        if (groupId == null) {
            return null;
        }
        Group group = groups.get(groupId);
        if (group == null && groupInfoProvider != null) {
            group = groupInfoProvider.getGroupInfo(groupId);
            if (group != null) {
                groups.put(groupId, group);
            }
        }
        return group;
    }

    // ---- listeners

    void setConversationBehaviorListener(RongIM.ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    public RongIM.ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    void setConversationListBehaviorListener(RongIM.ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    public RongIM.ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    void setOnSendMessageListener(RongIM.OnSendMessageListener listener) {
        onSendMessageListener = listener;
    }

    public RongIM.OnSendMessageListener getOnSendMessageListener() {
        return onSendMessageListener;
    }

    void setReadReceiptConversationTypes(Conversation.ConversationType[] types) {
        readReceiptTypes = Arrays.asList(types);
    }

    public boolean isReadReceiptConversationType(Conversation.ConversationType type) {
        return readReceiptTypes.contains(type);
    }

    // ---- open conversations and the list's state

    public void registerConversationInfo(ConversationInfo info) {
        currentConversations.add(info);
    }

    public void unregisterConversationInfo(ConversationInfo info) {
        currentConversations.remove(info);
    }

    public List<ConversationInfo> getCurrentConversationList() {
        return new ArrayList<>(currentConversations);
    }

    public boolean getConversationGatherState(String type) {
        Boolean state = gatherStates.get(type);
        return state != null && state;
    }

    public void setConversationGatherState(String type, boolean state) {
        gatherStates.put(type, state);
    }

    public String getGatheredConversationTitle(Conversation.ConversationType type) {
        int id = getResources().getIdentifier("rc_conversation_list_" + type.getName(), "string", getPackageName());
        return id == 0 ? type.getName() : getString(id);
    }

    /** A mention is being put in by holding a portrait down: the '@' it adds picks no member. */
    public void setIsUserPortraitLongClick(boolean longClick) {
        userPortraitLongClick = longClick;
    }

    public boolean isUserPortraitLongClick() {
        return userPortraitLongClick;
    }

    public void setIsBriefMode(boolean brief) {
        briefMode = brief;
    }

    public boolean isBriefMode() {
        return briefMode;
    }

    // ---- notices

    /** Raises the notice of a message that arrived outside its open conversation. */
    void notifyArrival(Message message) {
        if ((message.getContent().flag() & 3) != 3) {
            return;
        }
        for (ConversationInfo info : currentConversations) {
            if (info.getConversationType() == message.getConversationType() && TextUtils.equals(info.getTargetId(), message.getTargetId())) {
                return;
            }
        }
        Conversation conversation = RongIMClient.getInstance().getConversation(message.getConversationType(), message.getTargetId());
        if (conversation != null && conversation.getNotificationStatus() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
            return;
        }
        UserInfo sender = getUserInfoFromCache(message.getSenderUserId());
        IContainerItemProvider.MessageProvider template = getMessageTemplate(message.getContent().getClass());
        CharSequence text = template == null ? null : template.getContentSummary(message.getContent());
        PushNotificationMessage push = new PushNotificationMessage(message.getConversationType().getValue(), message.getTargetId(),
                message.getSenderUserId(), sender == null ? message.getSenderUserId() : sender.getName(), text == null ? "" : text.toString());
        sendBroadcast(new Intent(PushMessageReceiver.ACTION_ARRIVED).setPackage(getPackageName()).putExtra(PushMessageReceiver.EXTRA_MESSAGE, push));
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel("rc_notification", "IM", NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent click = PendingIntent.getBroadcast(this, 0, new Intent(PushMessageReceiver.ACTION_CLICKED).setPackage(getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, push), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, "rc_notification") : new Notification.Builder(this);
        nm.notify(RongPushClient.NOTIFICATION_ID, b.setSmallIcon(getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(push.getSenderName()).setContentText(push.getPushContent()).setContentIntent(click).setAutoCancel(true).build());
    }
}
