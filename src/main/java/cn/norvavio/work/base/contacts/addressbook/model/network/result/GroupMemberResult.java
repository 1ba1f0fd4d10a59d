/*
 * Wraps a single ServerGroupMember with the ResultBase fields; getMember returns null until
 * setMember has stored one.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result;

import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroupMember;

public class GroupMemberResult extends ResultBase {
    private ServerGroupMember member;

    public ServerGroupMember getMember() {
        return member;
    }

    public void setMember(ServerGroupMember member) {
        this.member = member;
    }
}
