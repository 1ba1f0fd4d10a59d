/*
 * Holds a favourites response. Gson fills users and groups from the users and groups keys.
 * teamNodes and userNodes have no annotation, so Gson only fills them from keys spelled like the
 * field; otherwise they come from their setters.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result;

import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroup;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerUser;
import cn.norvavio.work.base.contacts.addressbook.model.ui.TeamNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.UserNode;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FavoriteListResult extends ResultBase {

    @SerializedName(value = "users")
    private List<ServerUser> users;

    @SerializedName(value = "groups")
    private List<ServerGroup> groups;

    private List<TeamNode> teamNodes;

    private List<UserNode> userNodes;

    public FavoriteListResult() {
    }

    /**
     * Builds a result with status code 200 through the inherited setStatusCode. All four lists in
     * it are still null, so callers must set them or check for null before use.
     */
    public static FavoriteListResult success() {
        FavoriteListResult result = new FavoriteListResult();
        result.setStatusCode(200);
        return result;
    }

    public List<ServerUser> getUsers() {
        return users;
    }

    public void setUsers(List<ServerUser> users) {
        this.users = users;
    }

    public List<UserNode> getUserNodes() {
        return userNodes;
    }

    public void setUserNodes(List<UserNode> userNodes) {
        this.userNodes = userNodes;
    }

    public List<TeamNode> getTeamNodes() {
        return teamNodes;
    }

    public void setTeamNodes(List<TeamNode> teamNodes) {
        this.teamNodes = teamNodes;
    }

    public List<ServerGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<ServerGroup> groups) {
        this.groups = groups;
    }
}
