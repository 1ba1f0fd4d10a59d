/*
 * Holds one outgoing chat message: the sender, whether it goes to a group or a single user, the
 * receiving id and its content. The nested builder collects the four values in any order, and
 * build() constructs the message and validates it, so any message it returns has all four fields
 * non-null. The public constructor does no checking.
 */
package cn.norvavio.work.impub.chat.message;

public class ChatMessage {
    String sender;
    IMChatType chatType;
    String target;
    MessageContent2 content;
    public ChatMessage(String sender, IMChatType chatType, String target, MessageContent2 content) {
        this.sender = sender;
        this.chatType = chatType;
        this.target = target;
        this.content = content;
    }

    public String getSender() {
        return sender;
    }

    public IMChatType getChatType() {
        return chatType;
    }

    public String getTarget() {
        return target;
    }

    public MessageContent2 getContent() {
        return content;
    }

    /**
     * Checks the fields in the order sender, chat type, target, content and throws
     * IllegalArgumentException for the first null one; empty strings pass.
     */
    public void validate() {
        if (sender == null) {
            throw new IllegalArgumentException("Not specified from user!");
        }
        if (chatType == null) {
            throw new IllegalArgumentException("Not specified chat type!");
        }
        if (target == null) {
            throw new IllegalArgumentException("Not specified target user!");
        }
        if (content == null) {
            throw new IllegalArgumentException("No MessageContent!");
        }
    }

    public static class ChatMessageBuilder {
        private String sender;
        private IMChatType chatType;
        private String target;
        private MessageContent2 content;

        public ChatMessageBuilder() {
        }

        public ChatMessageBuilder setChatType(IMChatType chatType) {
            this.chatType = chatType;
            return this;
        }

        public ChatMessageBuilder setContent(MessageContent2 content) {
            this.content = content;
            return this;
        }

        public ChatMessageBuilder setSender(String sender) {
            this.sender = sender;
            return this;
        }

        /**
         * Throws IllegalArgumentException through validate() if any setter was skipped or given
         * null, so no partly filled message leaves the builder.
         */
        public ChatMessage build() {
            ChatMessage message = new ChatMessage(sender, chatType, target, content);
            message.validate();
            return message;
        }

        public ChatMessageBuilder setTarget(String target) {
            this.target = target;
            return this;
        }
    }
}
