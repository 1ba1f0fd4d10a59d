/*
 * Wraps a single Chatroom with the ResultBase fields; the chatroom stays null until setChatroom is
 * called.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result;

import cn.norvavio.work.impub.network.bean.Chatroom;

public class ChatroomResult extends ResultBase {

    private Chatroom chatroom;

    public Chatroom getChatroom() {
        return chatroom;
    }

    public void setChatroom(Chatroom chatroom) {
        this.chatroom = chatroom;
    }
}
