/*
 * Pairs a MessageType tag with an untyped payload; nothing here checks that the payload's class
 * matches the tag.
 */
package cn.norvavio.cloud.model.comment;

public class Message {
    public enum MessageType {
        COMMENT,
        EVENT
    }

    private MessageType type;

    private Object payload;

    public Message(MessageType type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public MessageType getType() {
        return type;
    }

    public Object getPayload() {
        return payload;
    }
}
