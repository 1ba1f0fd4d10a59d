package io.rong.imkit.model;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.message.RecallNotificationMessage;

/** Stand-in for the RongCloud IM kit's events, posted on RongContext's event bus. */
public class Event {

    /** A conversation's key: its type and target. */
    private abstract static class Target {
        private final Conversation.ConversationType type;
        private final String targetId;

        Target(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }

        public Conversation.ConversationType getType() {
            return type;
        }

        public Conversation.ConversationType getConversationType() {
            return type;
        }

        public String getTargetId() {
            return targetId;
        }
    }

    public static class OnReceiveMessageEvent {
        private final Message message;
        private final int left;

        public OnReceiveMessageEvent(Message message, int left) {
            this.message = message;
            this.left = left;
        }

        public Message getMessage() {
            return message;
        }

        public int getLeft() {
            return left;
        }
    }

    public static class OnMessageSendErrorEvent {
        private final Message message;
        private final RongIMClient.ErrorCode errorCode;

        public OnMessageSendErrorEvent(Message message, RongIMClient.ErrorCode errorCode) {
            this.message = message;
            this.errorCode = errorCode;
        }

        public Message getMessage() {
            return message;
        }

        public RongIMClient.ErrorCode getErrorCode() {
            return errorCode;
        }
    }

    public static class ReadReceiptEvent {
        private final Message message;

        public ReadReceiptEvent(Message message) {
            this.message = message;
        }

        public Message getMessage() {
            return message;
        }
    }

    public static class SyncReadStatusEvent extends Target {
        public SyncReadStatusEvent(Conversation.ConversationType type, String targetId) {
            super(type, targetId);
        }
    }

    public static class MessageRecallEvent {
        private final int messageId;
        private final RecallNotificationMessage recallNotificationMessage;
        private final boolean recallSuccess;

        public MessageRecallEvent(int messageId, RecallNotificationMessage message, boolean recallSuccess) {
            this.messageId = messageId;
            this.recallNotificationMessage = message;
            this.recallSuccess = recallSuccess;
        }

        public int getMessageId() {
            return messageId;
        }

        public RecallNotificationMessage getRecallNotificationMessage() {
            return recallNotificationMessage;
        }

        public boolean isRecallSuccess() {
            return recallSuccess;
        }
    }

    public static class RemoteMessageRecallEvent {
        private final int messageId;
        private final RecallNotificationMessage recallNotificationMessage;

        public RemoteMessageRecallEvent(int messageId, RecallNotificationMessage message) {
            this.messageId = messageId;
            this.recallNotificationMessage = message;
        }

        public int getMessageId() {
            return messageId;
        }

        public RecallNotificationMessage getRecallNotificationMessage() {
            return recallNotificationMessage;
        }
    }

    /** Asks the open message list to show a message, given itself or by its id. */
    public static class JumpSpecialPositionEvent {
        /** The id of the message to go to. */
        public final int msgId;

        public JumpSpecialPositionEvent(Message message) {
            this.msgId = message.getMessageId();
        }

        public JumpSpecialPositionEvent(int msgId) {
            this.msgId = msgId;
        }
    }

    public static class ConversationTopEvent extends Target {
        private final boolean top;

        public ConversationTopEvent(Conversation.ConversationType type, String targetId, boolean top) {
            super(type, targetId);
            this.top = top;
        }

        public boolean isTop() {
            return top;
        }
    }

    public static class ConversationRemoveEvent extends Target {
        public ConversationRemoveEvent(Conversation.ConversationType type, String targetId) {
            super(type, targetId);
        }
    }

    public static class ConversationUnreadEvent extends Target {
        public ConversationUnreadEvent(Conversation.ConversationType type, String targetId) {
            super(type, targetId);
        }
    }

    public static class MessagesClearEvent extends Target {
        public MessagesClearEvent(Conversation.ConversationType type, String targetId) {
            super(type, targetId);
        }
    }

    public static class ConversationNotificationEvent extends Target {
        private final Conversation.ConversationNotificationStatus status;

        public ConversationNotificationEvent(String targetId, Conversation.ConversationType type, Conversation.ConversationNotificationStatus status) {
            super(type, targetId);
            this.status = status;
        }

        public Conversation.ConversationNotificationStatus getStatus() {
            return status;
        }
    }

    public static class AudioListenedEvent extends Target {
        private final int latestMessageId;

        public AudioListenedEvent(Conversation.ConversationType type, String targetId, int latestMessageId) {
            super(type, targetId);
            this.latestMessageId = latestMessageId;
        }

        public int getLatestMessageId() {
            return latestMessageId;
        }
    }

    public static class MessageDeleteEvent {
        private final List<Integer> messageIds = new ArrayList<>();

        public MessageDeleteEvent(int... messageIds) {
            for (int id : messageIds) {
                this.messageIds.add(id);
            }
        }

        public List<Integer> getMessageIds() {
            return messageIds;
        }
    }

    public static class RefreshAllEvent {
        public enum RefreshAllStatus {
            START, REFRESHING, END
        }

        private final RefreshAllStatus status;

        public RefreshAllEvent(RefreshAllStatus status) {
            this.status = status;
        }

        public RefreshAllStatus getStatus() {
            return status;
        }
    }

    public static class ConnectEvent {
        private final boolean connected;

        public ConnectEvent(boolean connected) {
            this.connected = connected;
        }

        public boolean getConnectStatus() {
            return connected;
        }
    }

    public static class RefreshGroupEvent {
        private final String groupId;

        public RefreshGroupEvent(String groupId) {
            this.groupId = groupId;
        }

        public String getGroupId() {
            return groupId;
        }
    }

    public static class QuitGroupEvent {
        private final String groupId;

        public QuitGroupEvent(String groupId) {
            this.groupId = groupId;
        }

        public String getGroupId() {
            return groupId;
        }
    }

    public static class QuitDiscussionEvent {
        private final String discussionId;

        public QuitDiscussionEvent(String discussionId) {
            this.discussionId = discussionId;
        }

        public String getDiscussionId() {
            return discussionId;
        }
    }

    public static class CreateDiscussionEvent {
        private final String discussionId;
        private final String discussionName;

        public CreateDiscussionEvent(String discussionId, String discussionName) {
            this.discussionId = discussionId;
            this.discussionName = discussionName;
        }

        public String getDiscussionId() {
            return discussionId;
        }

        public String getDiscussionName() {
            return discussionName;
        }
    }

    public static class GroupUserInfoEvent {
        private final GroupUserInfo userInfo;

        public GroupUserInfoEvent(GroupUserInfo userInfo) {
            this.userInfo = userInfo;
        }

        public GroupUserInfo getUserInfo() {
            return userInfo;
        }
    }

    public static class PublicServiceFollowableEvent {
        private final PublicServiceProfile profile;
        private final boolean follow;

        public PublicServiceFollowableEvent(PublicServiceProfile profile, boolean follow) {
            this.profile = profile;
            this.follow = follow;
        }

        public Conversation.ConversationType getConversationType() {
            return profile.getConversationType();
        }

        public String getTargetId() {
            return profile.getTargetId();
        }

        public boolean isFollow() {
            return follow;
        }
    }

    public static class PlayAudioEvent {
        private final int messageId;

        public PlayAudioEvent(int messageId) {
            this.messageId = messageId;
        }

        public int getMessageId() {
            return messageId;
        }
    }

    /** Tells the input view to show (true) or hide (false) its keyboard. */
    public static class InputViewEvent {
        private final boolean input;

        private InputViewEvent(boolean input) {
            this.input = input;
        }

        public static InputViewEvent obtain(boolean input) {
            return new InputViewEvent(input);
        }

        public boolean isInput() {
            return input;
        }
    }
}
