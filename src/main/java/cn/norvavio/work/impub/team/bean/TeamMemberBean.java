/*
 * Describes one team member for contact lists through the Contact2 interface, with several
 * accessor pairs that alias the same field. The user id is reachable as getId, getUser_id and
 * getContactId, and the update time doubles as the extra value.
 */
package cn.norvavio.work.impub.team.bean;

import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.common.widgets.Contact2;

@NeededForReflection
public class TeamMemberBean implements Contact2 {
    private String avatar;
    private String updateTime;
    private String userId;
    private String realName;
    private String nickName;
    private int teamRole;
    /**
     * Package-private, unlike the other fields, so classes in this package can set it directly.
     */
    int memberType;

    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getContactId() {
        return userId;
    }

    @Override
    public int getContactType() {
        return 0;
    }

    /**
     * Returns updateTime; setExtra writes the same field, so extra and update time can never
     * differ.
     */
    public String getExtra() {
        return updateTime;
    }

    public String getId() {
        return userId;
    }

    public int getMemberType() {
        return memberType;
    }

    /**
     * The contact name is the real name, while getNickname returns the separate nick name.
     */
    @Override
    public String getName() {
        return realName;
    }

    public String getNickName() {
        return nickName;
    }

    @Override
    public String getNickname() {
        return nickName;
    }

    /**
     * Always null, with no default-avatar fallback as in TeamBean; the stored avatar is reachable
     * only through getAvatar.
     */
    @Override
    public String getPortrait() {
        return null;
    }

    public int getTeam_role() {
        return teamRole;
    }


    public String getUpdateTime() {
        return updateTime;
    }

    public String getUser_id() {
        return userId;
    }

    @Override
    public boolean isStarred() {
        return false;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setExtra(String extra) {
        this.updateTime = extra;
    }

    /**
     * Writes userId, exactly as setUser_id does.
     */
    public void setId(String id) {
        this.userId = id;
    }

    public void setMemberType(int member_type) {
        this.memberType = member_type;
    }

    public void setName(String name) {
        this.realName = name;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setTeam_role(int team_role) {
        this.teamRole = team_role;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUser_id(String user_id) {
        this.userId = user_id;
    }

    @Override
    public int getTeamRole() {
        return teamRole;
    }

    @Override
    public int getUIContactType() {
        return 0;
    }
}
