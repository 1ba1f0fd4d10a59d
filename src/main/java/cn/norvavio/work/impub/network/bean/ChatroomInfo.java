/*
 * Exposes a chatroom's base fields, plus its member list, through the Contact2 interface so a
 * chatroom can be handled as a contact. getName gives the raw subject and getNickname the
 * normalized display one.
 */
package cn.norvavio.work.impub.network.bean;

import android.text.TextUtils;

import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.util.AvatarUtils;

import java.util.List;

@NeededForReflection
public class ChatroomInfo extends ChatroomBaseInfo implements Contact2 {

    List<ChatroomUser> chatroomUsers;

    public List<ChatroomUser> getChatroomUsers() {
        return chatroomUsers;
    }

    @Override
    public String getContactId() {
        return id;
    }

    @Override
    public int getContactType() {
        return type;
    }

    @Override
    public String getName() {
        return getSrcSubject();
    }

    @Override
    public String getNickname() {
        return getSubject();
    }

    /**
     * Gives the default avatar key when the avatar is null or empty, as Chatroom.getAvatar does.
     */
    @Override
    public String getPortrait() {
        if (TextUtils.isEmpty(avatar)) {
            return AvatarUtils.getDefaultAvatarKey();
        }
        return avatar;
    }

    /**
     * Team role, UI contact type and starred are constants here, not stored fields: 0, 10 and
     * false.
     */
    @Override
    public int getTeamRole() {
        return 0;
    }

    @Override
    public int getUIContactType() {
        return 10;
    }

    @Override
    public boolean isStarred() {
        return false;
    }

    public void setChatroomUsers(List<ChatroomUser> chatroomUsers) {
        this.chatroomUsers = chatroomUsers;
    }
}
