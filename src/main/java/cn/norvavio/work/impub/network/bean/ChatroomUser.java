/*
 * Holds one chatroom member as plain fields: two ids, real name, nickname, avatar, team role and
 * member type.
 */
package cn.norvavio.work.impub.network.bean;

import android.text.TextUtils;

import cn.norvavio.work.base.NeededForReflection;

@NeededForReflection
public class ChatroomUser {
    /**
     * id and userId are separate fields with their own getters and setters; nothing here links
     * them.
     */
    String id;
    String userId;
    String realName;
    String avatar;
    int teamRole; // Group role
    String nickName;
    int memberType;

    public String getAvatar() {
        return avatar;
    }

    public String getId() {
        return id;
    }

    public int getMemberType() {
        return memberType;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Falls back to the nickname when the real name is null or empty, so it still returns null if
     * both are missing. getNickName returns the raw nickname with no fallback.
     */
    public String getRealName() {
        return TextUtils.isEmpty(realName) ? nickName : realName;
    }

    public int getTeamRole() {
        return teamRole;
    }

    public String getUserId() {
        return userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setTeamRole(int teamRole) {
        this.teamRole = teamRole;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Shows the raw realName field, not the fallback from getRealName.
        return "ChatroomUser{" +
                "id='" + id + '\'' +
                ", userId='" + userId + '\'' +
                ", realName='" + realName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", teamRole='" + teamRole + '\'' +
                ", nickName='" + nickName + '\'' +
                ", memberType=" + memberType +
                '}';
    }
}
