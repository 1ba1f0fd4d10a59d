package io.rong.imkit.mention;

import io.rong.imlib.model.Conversation;

/** Stand-in for the RongCloud IM kit's mention hook: told when '@' is typed; true when the app picks the member itself. */
public interface IMentionedInputListener {
    boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId);
}
