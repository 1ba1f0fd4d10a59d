package io.rong.imkit.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/** Stand-in for the RongCloud IM kit's row of the conversation list. */
public class UIConversation implements Parcelable {
    private String conversationTitle;
    private Uri portrait;
    private Spannable conversationContent;
    private MessageContent messageContent;
    private long conversationTime;
    private int unReadMessageCount;
    private boolean isTop;
    private Conversation.ConversationType conversationType;
    private Message.SentStatus sentStatus;
    private String targetId;
    private String senderId;
    private boolean gatherState;
    private String draft;
    private int latestMessageId;
    private boolean mentioned;
    private boolean extraFlag;
    private final Set<String> nicknameIds = new HashSet<>();
    /** Whether the conversation is set not to disturb. */
    public boolean isNotInterrupt;

    public UIConversation() {
    }

    /** A row from a stored conversation: title and portrait from it, else from the sender of its latest message, else from its template. */
    public static UIConversation obtain(Conversation conversation, boolean gathered) {
        UIConversation ui = new UIConversation();
        String title = conversation.getConversationTitle();
        Uri portrait = TextUtils.isEmpty(conversation.getPortraitUrl()) ? null : Uri.parse(conversation.getPortraitUrl());
        MessageContent latest = conversation.getLatestMessage();
        if (TextUtils.isEmpty(title) && latest != null && latest.getUserInfo() != null
                && conversation.getTargetId().equals(latest.getUserInfo().getUserId())) {
            title = latest.getUserInfo().getName();
            portrait = latest.getUserInfo().getPortraitUri();
        }
        IContainerItemProvider.ConversationProvider template = RongContext.getInstance() == null ? null
                : RongContext.getInstance().getConversationTemplate(conversation.getConversationType().getName());
        if (TextUtils.isEmpty(title) && template != null) {
            title = template.getTitle(conversation.getTargetId());
            portrait = portrait == null ? template.getPortraitUri(conversation.getTargetId()) : portrait;
        }
        ui.conversationTitle = gathered ? RongContext.getInstance().getGatheredConversationTitle(conversation.getConversationType()) : title;
        ui.portrait = gathered ? null : portrait;
        ui.messageContent = latest;
        ui.unReadMessageCount = conversation.getUnreadMessageCount();
        ui.conversationTime = conversation.getSentTime();
        ui.gatherState = gathered;
        ui.conversationType = conversation.getConversationType();
        ui.isTop = conversation.isTop();
        ui.sentStatus = TextUtils.isEmpty(conversation.getDraft()) ? conversation.getSentStatus() : null;
        ui.targetId = conversation.getTargetId();
        ui.senderId = conversation.getSenderUserId();
        ui.latestMessageId = conversation.getLatestMessageId();
        ui.draft = conversation.getDraft();
        ui.mentioned = conversation.getMentionedCount() > 0;
        ui.isNotInterrupt = conversation.getNotificationStatus() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
        ui.conversationContent = ui.buildConversationContent(ui);
        return ui;
    }

    /** The summary line: the template's summary of the latest content, after the sender's name in group chats. */
    public Spannable buildConversationContent(UIConversation ui) {
        SpannableStringBuilder out = new SpannableStringBuilder();
        MessageContent content = ui.getMessageContent();
        if (content == null || RongContext.getInstance() == null) {
            return out;
        }
        IContainerItemProvider.MessageProvider template = RongContext.getInstance().getMessageTemplate(content.getClass());
        Spannable summary = template == null ? null : template.getContentSummary(content);
        if (summary == null) {
            return out;
        }
        boolean group = ui.getConversationType() == Conversation.ConversationType.GROUP
                || ui.getConversationType() == Conversation.ConversationType.DISCUSSION;
        if (group && template.showSummaryWithName() && ui.getConversationSenderId() != null) {
            UserInfo sender = RongContext.getInstance().getUserInfoFromCache(ui.getConversationSenderId());
            if (sender != null && sender.getName() != null) {
                out.append(sender.getName()).append(": ");
                ui.addNickname(sender.getUserId());
            }
        }
        return out.append(summary);
    }

    public void addNickname(String userId) {
        nicknameIds.add(userId);
    }

    public boolean hasNickname(String userId) {
        return nicknameIds.contains(userId);
    }

    public String getUIConversationTitle() {
        return conversationTitle;
    }

    public void setUIConversationTitle(String title) {
        conversationTitle = title;
    }

    public Uri getIconUrl() {
        return portrait;
    }

    public void setIconUrl(Uri uri) {
        portrait = uri;
    }

    /** The summary line; built from the latest content when none was set. */
    public Spannable getConversationContent() {
        if (conversationContent == null && messageContent != null) {
            conversationContent = buildConversationContent(this);
        }
        return conversationContent;
    }

    public void setConversationContent(Spannable content) {
        conversationContent = content;
    }

    public MessageContent getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(MessageContent content) {
        messageContent = content;
    }

    public long getUIConversationTime() {
        return conversationTime;
    }

    public void setUIConversationTime(long time) {
        conversationTime = time;
    }

    public int getUnReadMessageCount() {
        return unReadMessageCount;
    }

    /** A conversation read to the end has no unread mention left either. */
    public void setUnReadMessageCount(int count) {
        unReadMessageCount = count;
        if (count == 0) {
            mentioned = false;
        }
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(Conversation.ConversationType type) {
        conversationType = type;
    }

    public Message.SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(Message.SentStatus status) {
        sentStatus = status;
    }

    public String getConversationTargetId() {
        return targetId;
    }

    public void setConversationTargetId(String id) {
        targetId = id;
    }

    public String getConversationSenderId() {
        return senderId;
    }

    public void setConversationSenderId(String id) {
        senderId = id;
    }

    public boolean getConversationGatherState() {
        return gatherState;
    }

    public void setConversationGatherState(boolean state) {
        gatherState = state;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public int getLatestMessageId() {
        return latestMessageId;
    }

    public void setLatestMessageId(int id) {
        latestMessageId = id;
    }

    public boolean getMentionedFlag() {
        return mentioned;
    }

    public void setMentionedFlag(boolean flag) {
        mentioned = flag;
    }

    public boolean getExtraFlag() {
        return extraFlag;
    }

    public void setExtraFlag(boolean flag) {
        extraFlag = flag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Parcels carry the conversation's key; the reader gets the stored conversation back. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(conversationType.getValue());
        dest.writeString(targetId);
        dest.writeInt(gatherState ? 1 : 0);
    }

    public static final Creator<UIConversation> CREATOR = new Creator<UIConversation>() {
        @Override
        public UIConversation createFromParcel(Parcel in) {
            Conversation.ConversationType type = Conversation.ConversationType.setValue(in.readInt());
            String target = in.readString();
            boolean gathered = in.readInt() == 1;
            Conversation c = io.rong.imlib.RongIMClient.getInstance().getConversation(type, target);
            return obtain(c == null ? Conversation.obtain(type, target, null) : c, gathered);
        }

        @Override
        public UIConversation[] newArray(int size) {
            return new UIConversation[size];
        }
    };
}
