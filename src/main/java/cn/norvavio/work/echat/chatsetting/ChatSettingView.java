/*
 * Contract for a chat settings view: it takes a listener, chatroom, selected ids, admin flag and
 * users, returns the users, and answers per position whether a row is a section and whether it is
 * editable.
 */
package cn.norvavio.work.echat.chatsetting;

import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.impub.network.bean.Chatroom;

import java.util.ArrayList;

public interface ChatSettingView {
    public void setListener(ChatSettingListener listener);

    public void setChatroom(Chatroom chatroom);


    public void setSelectedIds(ArrayList<String> ids);

    public void setAdmin(boolean isAdmin);

    public boolean isSectionPosition(int position);

    public void setUsers(ArrayList<UserInfo> users);

    public boolean canEditPosition(int position);

    public ArrayList<UserInfo> getUsers();
}
