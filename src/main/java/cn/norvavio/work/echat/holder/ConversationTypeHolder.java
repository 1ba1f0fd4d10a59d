/*
 * Wraps one Rong IM conversation type in an object, set by the constructor or the static factory
 * and read back through the getter; the constructor always replaces the NONE initializer.
 */
package cn.norvavio.work.echat.holder;

import io.rong.imlib.model.Conversation;

public class ConversationTypeHolder {
    protected Conversation.ConversationType conversationType = Conversation.ConversationType.NONE;

    public ConversationTypeHolder(Conversation.ConversationType aType) {
        conversationType = aType;
    }

    static public ConversationTypeHolder of(Conversation.ConversationType aType) {
        return new ConversationTypeHolder(aType);
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }
}
