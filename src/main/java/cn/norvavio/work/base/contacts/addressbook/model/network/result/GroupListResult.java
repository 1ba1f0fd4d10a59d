/*
 * Wraps a list of ServerGroup records with the ResultBase fields. The list is held by reference
 * and is null until set.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result;

import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroup;

import java.util.List;

public class GroupListResult extends ResultBase {
    private List<ServerGroup> groups;

    public List<ServerGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<ServerGroup> groups) {
        this.groups = groups;
    }
}
