/*
 * Payload of type ack for a group acknowledgement request. sendAckGroupMessage fills in the chat
 * room, the sender, the user list, the extended text, the status and the timestamp. sendAckMessage
 * passes the extended text, status, extra and user list to the server, then stores the returned
 * ack id here before the message is sent. Setters store values by plain assignment.
 */
package cn.norvavio.work.impub.chat.message.messagecontents;

import cn.norvavio.work.impub.chat.message.MessageContent2;
import cn.norvavio.work.impub.chat.message.MessageType;

public class AckMessageContent extends MessageContent2 {
    protected String ackId;
    /**
     * Stored and returned by reference, so later changes to the caller's array show through here.
     */
    protected String userIds[];
    protected String userId;
    protected String chatroomId;
    protected String extented;
    /**
     * Zero until setStatus is called.
     */
    protected int status = 0;
    protected long timestamp;
    protected String extra;

    public AckMessageContent() {
    }

    public String getAckId() {
        return ackId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAckId(String ackId) {
        this.ackId = ackId;
    }

    public void setUserIds(String[] userIds) {
        this.userIds = userIds;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtented(String extented) {
        this.extented = extented;
    }

    public int getStatus() {
        return status;
    }

    public void setChatroomId(String chatroomId) {
        this.chatroomId = chatroomId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getExtented() {
        return extented;
    }

    public String[] getUserIds() {
        return userIds;
    }

    public String getChatroomId() {
        return chatroomId;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.ack;
    }

    public String getUserId() {
        return userId;
    }
}
