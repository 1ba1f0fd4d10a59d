/*
 * Result holder for a single Chatroom; it has data once a non-null room is set.
 */
package cn.norvavio.work.impub.network.request;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.impub.network.bean.Chatroom;

public class ChatroomHolder extends ResultBase2 {
    private Chatroom chatroom;

    public void setChatroom(Chatroom chatroom) {
        this.chatroom = chatroom;
    }

    @Override
    public boolean hasData() {
        return chatroom != null;
    }

    /**
     * copyFieldsTo fills the base fields; the room is shared, not copied, so changes to it show in
     * both holders.
     */
    public ChatroomHolder copy() {
        ChatroomHolder tmp = copyFieldsTo(new ChatroomHolder());
        tmp.chatroom = chatroom;
        return tmp;
    }

    @Override
    protected void clear() {
        chatroom = null;
    }

    public Chatroom getChatroom() {
        return chatroom;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ResultBase2 duplicate() {
        return copy();
    }
}
