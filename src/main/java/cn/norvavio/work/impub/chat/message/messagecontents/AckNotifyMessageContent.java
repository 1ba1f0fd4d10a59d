/*
 * Payload of type ackNotify that announces a change to an acknowledgement to its group.
 * loadAckDetails fills it from a fetched acknowledgement: the chat room, the affected user, the
 * list of users, the extended text, the ack type, and the current user as extra. Its status
 * decides whether the record is deleted or the user state is updated before the message is sent.
 */
package cn.norvavio.work.impub.chat.message.messagecontents;

import cn.norvavio.work.impub.chat.message.MessageContent2;
import cn.norvavio.work.impub.chat.message.MessageType;

public class AckNotifyMessageContent extends MessageContent2 {
    private String chatroomId;
    protected String[] userIds;
    private String userId;
    /**
     * No setter is declared, so getContent returns null unless the field is assigned within this
     * class.
     */
    private String content;
    private String extented;
    private String ackId;
    private String extra;
    private int ackType = 0;
    /**
     * Read by notifyAckGroup: a value of 3 is sent as user state 4, and any other value as 2.
     */
    private int status;

    public AckNotifyMessageContent() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setChatroomId(String chatroomId) {
        this.chatroomId = chatroomId;
    }

    public void setAckType(int ackType) {
        this.ackType = ackType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setAckId(String ackId) {
        this.ackId = ackId;
    }

    public String getAckId() {
        return ackId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtented(String extented) {
        this.extented = extented;
    }

    public String[] getUserIds() {
        return userIds;
    }

    public String getContent() {
        return content;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.ackNotify;
    }

    public String getExtented() {
        return extented;
    }

    public int getAckType() {
        return ackType;
    }

    public void setUserIds(String[] userIds) {
        this.userIds = userIds;
    }

    public String getChatroomId() {
        return chatroomId;
    }
}
