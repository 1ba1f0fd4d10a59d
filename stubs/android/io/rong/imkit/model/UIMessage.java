package io.rong.imkit.model;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

/** Stand-in for the RongCloud IM kit's list row of a message: the message itself, with its sender's info and upload progress. */
public class UIMessage extends Message {
    private UserInfo userInfo;
    private int progress;
    private boolean listening;

    public static UIMessage obtain(Message message) {
        UIMessage ui = new UIMessage();
        ui.copy(message);
        return ui;
    }

    private void copy(Message m) {
        setConversationType(m.getConversationType());
        setTargetId(m.getTargetId());
        setMessageId(m.getMessageId());
        setMessageDirection(m.getMessageDirection());
        setSenderUserId(m.getSenderUserId());
        setReceivedStatus(m.getReceivedStatus());
        setSentStatus(m.getSentStatus());
        setReceivedTime(m.getReceivedTime());
        setSentTime(m.getSentTime());
        setObjectName(m.getObjectName());
        setContent(m.getContent());
        setExtra(m.getExtra());
        setUId(m.getUId());
    }

    /** A row of the same message, sharing its content. */
    public UIMessage shallowClone() {
        UIMessage ui = obtain(this);
        ui.userInfo = userInfo;
        ui.progress = progress;
        return ui;
    }

    public Message getMessage() {
        return this;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isListening() {
        return listening;
    }

    public void setListening(boolean listening) {
        this.listening = listening;
    }
}
