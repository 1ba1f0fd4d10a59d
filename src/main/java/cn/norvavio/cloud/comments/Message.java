/*
 * Pairs an untyped payload with a comment-or-event tag; the tag is the only hint to what
 * getPayload holds.
 */
package cn.norvavio.cloud.comments;

public class Message {

    enum MessageType {COMMENT, EVENT}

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
