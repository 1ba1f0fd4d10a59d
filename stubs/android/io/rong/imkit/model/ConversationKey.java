package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

/** Stand-in for the RongCloud IM kit's conversation key: "targetId_typeValue". */
public class ConversationKey {
    private final String targetId;
    private final Conversation.ConversationType type;

    private ConversationKey(String targetId, Conversation.ConversationType type) {
        this.targetId = targetId;
        this.type = type;
    }

    public static ConversationKey obtain(String targetId, Conversation.ConversationType type) {
        return new ConversationKey(targetId, type);
    }

    public String getKey() {
        return targetId + "_" + type.getValue();
    }

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getType() {
        return type;
    }
}
