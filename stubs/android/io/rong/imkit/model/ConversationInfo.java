package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

/** Stand-in for the RongCloud IM kit's record of an open conversation screen. */
public class ConversationInfo {
    private final Conversation.ConversationType conversationType;
    private final String targetId;

    private ConversationInfo(Conversation.ConversationType type, String targetId) {
        this.conversationType = type;
        this.targetId = targetId;
    }

    public static ConversationInfo obtain(Conversation.ConversationType type, String targetId) {
        return new ConversationInfo(type, targetId);
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }
}
