package cn.norvavio.work.echat.chatsetting;

import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.impub.network.bean.Chatroom;

import java.util.ArrayList;

/**
 * View contract for chat settings. The owner pushes in the listener, chatroom, selection, admin
 * flag and users, and queries positions for sections and editing.
 */
public interface ChatSettingView {
    public void setListener(ChatSettingListener paramChatSettingListener);

    public void setChatroom(Chatroom paramChatRoom);


    public void setSelectedIds(ArrayList<String> paramList);

    public void setAdmin(boolean paramBoolean);

    public boolean isSectionPosition(int paramInt);

    public void setUsers(ArrayList<UserInfo> paramArrayList);

    public boolean canEditPosition(int paramInt);

    public ArrayList<UserInfo> getUsers();
}
