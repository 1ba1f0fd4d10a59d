/*
 * Read-only record of one user's role entry, parsed by Gson from the type, team_role and user
 * keys. It has no setters, so its values come from parsing, and user stays null when that key is
 * absent.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result;

import cn.norvavio.work.base.contacts.addressbook.model.network.ServerUser;

import com.google.gson.annotations.SerializedName;

public class UserRoleItem {
    @SerializedName(value = "type")
    private int type;

    @SerializedName(value = "team_role")
    private int teamRole;

    @SerializedName(value = "user")
    private ServerUser user;

    public ServerUser getUser() {
        return user;
    }

    public int getTeamRole() {
        return teamRole;
    }

    public int getType() {
        return type;
    }
}
