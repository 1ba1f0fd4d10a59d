/*
 * Carries search hits as SearchUserNode entries plus a boolean flag, with the ResultBase fields.
 * The flag starts false and the list null until their setters run.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result;

import cn.norvavio.work.base.contacts.addressbook.model.ui.SearchUserNode;

import java.util.List;

public class SearchUserListResult extends ResultBase {
    private List<SearchUserNode> users;
    private boolean flag;

    public List<SearchUserNode> getUsers() {
        return users;
    }

    public void setUsers(List<SearchUserNode> users) {
        this.users = users;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }
}
