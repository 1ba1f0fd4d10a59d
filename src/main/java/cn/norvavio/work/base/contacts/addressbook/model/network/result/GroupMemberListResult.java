/*
 * Carries ServerGroupMember records with the ResultBase fields. setMembers stores the given list
 * itself, so later changes to that list show through getMembers.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result;

import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroupMember;

import java.util.List;

public class GroupMemberListResult extends ResultBase {
    private List<ServerGroupMember> members;

    public List<ServerGroupMember> getMembers() {
        return members;
    }

    public void setMembers(List<ServerGroupMember> members) {
        this.members = members;
    }
}
