/*
 * Wraps a list of ServerDepartmentMember records with the ResultBase fields. The list is held by
 * reference and is null until setMembers runs.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result;

import cn.norvavio.work.base.contacts.addressbook.model.network.ServerDepartmentMember;

import java.util.List;

public class DepartmentMemberListResult extends ResultBase {
    private List<ServerDepartmentMember> members;

    public List<ServerDepartmentMember> getMembers() {
        return members;
    }

    public void setMembers(List<ServerDepartmentMember> members) {
        this.members = members;
    }
}
