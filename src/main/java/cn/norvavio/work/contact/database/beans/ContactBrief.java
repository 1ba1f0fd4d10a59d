/*
 * Small Contact2 that holds only an avatar, a name and a user id, each set through its setter. The
 * user id serves as the contact id, the avatar as the portrait and the name as the nickname.
 * Contact type is fixed at 4, team role at 3 and UI type at 6, and it is never starred.
 */
package cn.norvavio.work.contact.database.beans;

import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.common.widgets.Contact2;

@NeededForReflection
public class ContactBrief implements Contact2 {
    private String avatar;
    private String name;
    private String userId;

    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getContactId() {
        return userId;
    }

    @Override
    public int getContactType() {
        return 4;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNickname() {
        return name;
    }

    @Override
    public String getPortrait() {
        return avatar;
    }

    @Override
    public int getTeamRole() {
        return 3;
    }

    @Override
    public int getUIContactType() {
        return 6;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public boolean isStarred() {
        return false;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
