/*
 * Holds one acknowledgement record for a chatroom: ids, sender, text, send and remind times, an
 * attachment link, a state flag and a type code. An instance can come from the no-argument
 * constructor plus setters, from the full constructor, or from the nested Builder, which gathers
 * some fields and passes all of them to the full constructor. The is-methods read state and type
 * as plain integer codes, so what they report depends only on those numbers.
 */
package cn.norvavio.work.impub.network.bean;

import cn.norvavio.work.base.NeededForReflection;

@NeededForReflection
public class AckBean {

    String ackId;
    String chatroomId;
    String userId;
    /**
     * Defaults to an empty string, so a bean made with the no-argument constructor starts with
     * non-null content; the setter can still put null back.
     */
    String content = "";
    long sendTime;
    long remindTime;
    String attachmentUrl;

    int state; // 是否生效
    int type; // ack类型，是已读还是提醒

    String extented;

    public AckBean() {
    }

    /**
     * Copies every argument as given, with no checks; a null content here replaces the empty
     * default.
     */
    public AckBean(String ackId, String chatroomId, String userId, String content, long sendTime, long remindTime, String attachmentUrl, int state, int type, String extented) {
        this.ackId = ackId;
        this.chatroomId = chatroomId;
        this.userId = userId;
        this.content = content;
        this.sendTime = sendTime;
        this.remindTime = remindTime;
        this.attachmentUrl = attachmentUrl;
        this.state = state;
        this.type = type;
        this.extented = extented;
    }

    /**
     * Fluent builder: each setter returns the same builder so calls can chain. Only type, ackId,
     * content, attachmentUrl, chatroomId and extented have setters, so userId, sendTime,
     * remindTime and state reach build with their defaults (null or 0).
     */
    public static class Builder {
        String ackId; // ack ID
        String chatroomId; // 群聊id
        String userId; // 发信人
        String content = ""; // 内容描述
        long sendTime; // 发送时间
        long remindTime; // 提醒时间
        String attachmentUrl; // 挂件url
        int state; // 是否有效
        int type;// ACK类型
        String extented;
        private AckBean cachedBean = null;

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setAckId(String ackId) {
            this.ackId = ackId;
            return this;
        }

        /**
         * Makes a new bean on every call from the builder's current fields; calling build twice
         * gives two separate beans with equal values.
         */
        public AckBean build() {
            return new AckBean(ackId, chatroomId, userId, content, sendTime, remindTime, attachmentUrl, state, type, extented);
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setAttachmentUrl(String attachmentUrl) {
            this.attachmentUrl = attachmentUrl;
            return this;
        }

        public Builder setChatroomId(String chatroomId) {
            this.chatroomId = chatroomId;
            return this;
        }

        public Builder setExtented(String extented) {
            this.extented = extented;
            return this;
        }
    }

    public String getAckId() {
        return ackId;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public String getChatroomId() {
        return chatroomId;
    }

    public String getContent() {
        return content;
    }

    public String getExtented() {
        return extented;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public long getSendTime() {
        return sendTime;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * True only for type 0; any other code, including 1, is not a receipt.
     */
    public boolean isReceipt() {
        return type == 0;
    }

    /**
     * True only for type 1; a type that is neither 0 nor 1 makes both isReceipt and isReminder
     * false.
     */
    public boolean isReminder() {
        return type == 1;
    }

    /**
     * Only state 1 counts as valid; the default 0 from the no-argument constructor does not.
     */
    public boolean isValidACKMessage() {
        return state == 1;
    }

    public void setAckId(String ackId) {
        this.ackId = ackId;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public void setChatroomId(String chatroomId) {
        this.chatroomId = chatroomId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtented(String extented) {
        this.extented = extented;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // The text leaves out chatroomId, type and extented.
        return "ID:" + ackId + " sender:" + userId + " conten:" + content + " sendTime:" + sendTime + " remindTime:" + remindTime + " attachmentUrl:" + attachmentUrl + " state:"
                + state;
    }
}
