/*
 * Pairs the ResultBase fields with a list of chatroom users. The setter stores the given list
 * reference itself, and the list is null until set.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result;

import cn.norvavio.work.impub.network.bean.ChatroomUser;

import java.util.List;

public class ChatroomUserListResult extends ResultBase {
    private List<ChatroomUser> chatroomUsers;

    public List<ChatroomUser> getChatroomUsers() {
        return chatroomUsers;
    }

    public void setChatroomUsers(List<ChatroomUser> chatroomUsers) {
        this.chatroomUsers = chatroomUsers;
    }
}
