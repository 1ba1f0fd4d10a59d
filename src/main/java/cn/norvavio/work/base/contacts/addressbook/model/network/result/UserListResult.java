/*
 * Carries users in two forms, raw ServerUser records and UserNode entries, with the ResultBase
 * fields. The lists are set separately, and nothing here keeps them the same length or order.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result;

import cn.norvavio.work.base.contacts.addressbook.model.network.ServerUser;
import cn.norvavio.work.base.contacts.addressbook.model.ui.UserNode;

import java.util.List;

public class UserListResult extends ResultBase {
    private List<ServerUser> users;
    private List<UserNode> userNodes;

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
}
